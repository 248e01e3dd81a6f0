// Stand-in for com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar (CrystalRangeSeekbar library, not served
// by any registry): a horizontal bar with a low and a high thumb over a whole-number range (default 0..100). Range and
// start values are staged by the setters and take effect on apply(); dragging a thumb reports both values.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends SeekbarTrack {
    private float stagedMinValue = minValue;
    private float stagedMaxValue = maxValue;
    private Float stagedMinStart;
    private Float stagedMaxStart;
    private float selectedMin = minValue;
    private float selectedMax = maxValue;
    /** Thumb being dragged: 0 none, 1 low, 2 high. */
    private int pressedThumb;
    private OnRangeSeekbarChangeListener changeListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        stagedMinValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        stagedMaxValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        stagedMinStart = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        stagedMaxStart = value;
        return this;
    }

    /** Applies the staged range and start values; a thumb without a staged start keeps its value, within the range. */
    public void apply() {
        minValue = stagedMinValue;
        maxValue = Math.max(stagedMinValue, stagedMaxValue);
        selectedMin = clamp(stagedMinStart != null ? stagedMinStart : selectedMin);
        selectedMax = clamp(stagedMaxStart != null ? stagedMaxStart : selectedMax);
        if (selectedMax < selectedMin) {
            selectedMax = selectedMin;
        }
        stagedMinStart = null;
        stagedMaxStart = null;
        invalidate();
        notifyChanged();
    }

    public Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        notifyChanged();
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float low = valueToX(selectedMin);
        float high = valueToX(selectedMax);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(getHeight() / 6f);
        paint.setColor(BAR_COLOR);
        canvas.drawLine(valueToX(minValue), cy, valueToX(maxValue), cy, paint);
        paint.setColor(isEnabled() ? HIGHLIGHT_COLOR : Color.GRAY);
        canvas.drawLine(low, cy, high, cy, paint);
        canvas.drawCircle(low, cy, thumbRadius(), paint);
        canvas.drawCircle(high, cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLow = Math.abs(x - valueToX(selectedMin));
                float toHigh = Math.abs(x - valueToX(selectedMax));
                // With both thumbs together, the side touched decides which one moves.
                pressedThumb = toLow < toHigh || (toLow == toHigh && x < valueToX(selectedMin)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                return true;
            // Release reports nothing beyond the change listener here, while the library's range
            // bar also offers a final-value listener that it calls when a thumb is let go.
            case MotionEvent.ACTION_UP:
                moveTo(x);
                pressedThumb = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        if (pressedThumb == 0) {
            return;
        }
        int oldMin = Math.round(selectedMin);
        int oldMax = Math.round(selectedMax);
        float value = xToValue(x);
        if (pressedThumb == 1) {
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        if (Math.round(selectedMin) != oldMin || Math.round(selectedMax) != oldMax) {
            notifyChanged();
        }
    }
}
