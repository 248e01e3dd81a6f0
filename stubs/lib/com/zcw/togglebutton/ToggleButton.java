// Stand-in for com.zcw.togglebutton.ToggleButton (ToggleButton switch widget, not served by any registry):
// an on/off switch drawn as a rounded track and a round knob; a click flips it and reports the new state.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
    private static final int ON_COLOR = Color.parseColor("#4EBB7F");
    private static final int OFF_COLOR = Color.parseColor("#DADBDA");

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /** Flips the state and tells the listener. */
    public void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    /** Sets the state without telling the listener. */
    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    /** Sets the state without telling the listener. */
    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        paint.setColor(isEnabled() ? (toggleOn ? ON_COLOR : OFF_COLOR) : Color.LTGRAY);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float inset = h * 0.08f;
        // The knob jumps straight to its end position here, while the library animates the switch
        // with a spring.
        float cx = toggleOn ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
