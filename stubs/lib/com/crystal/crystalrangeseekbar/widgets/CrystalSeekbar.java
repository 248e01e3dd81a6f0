// Stand-in for com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar (CrystalRangeSeekbar library, not served by any
// registry): a horizontal bar with one thumb over a whole-number range (default 0..100). Start values are staged by
// the setters and take effect on apply(); dragging reports each value, and the value where the drag ends.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener;

public class CrystalSeekbar extends SeekbarTrack {
    private float minStartValue = 0f;
    private float selectedValue = 0f;
    private OnSeekbarChangeListener changeListener;
    private OnSeekbarFinalValueListener finalValueListener;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stages the thumb's value; apply() moves the thumb there. Takes any number (callers pass Int or Float). */
    public CrystalSeekbar setMinStartValue(Number value) {
        minStartValue = value.floatValue();
        return this;
    }

    public void apply() {
        selectedValue = clamp(minStartValue);
        invalidate();
        notifyChanged();
    }

    public Number getSelectedMinValue() {
        return Math.round(selectedValue);
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        changeListener = listener;
        notifyChanged();
    }

    public void setOnSeekbarFinalValueListener(OnSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.valueChanged(getSelectedMinValue());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float barHeight = getHeight() / 6f;
        float start = valueToX(minValue);
        float thumb = valueToX(selectedValue);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(barHeight);
        paint.setColor(BAR_COLOR);
        canvas.drawLine(start, cy, valueToX(maxValue), cy, paint);
        paint.setColor(isEnabled() ? HIGHLIGHT_COLOR : Color.GRAY);
        canvas.drawLine(start, cy, thumb, cy, paint);
        canvas.drawCircle(thumb, cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the thumb jumps to the touch point
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                if (finalValueListener != null) {
                    finalValueListener.finalValue(getSelectedMinValue());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        int old = Math.round(selectedValue);
        selectedValue = xToValue(x);
        invalidate();
        if (Math.round(selectedValue) != old) {
            notifyChanged();
        }
    }
}
