// Part of the stand-in for the CrystalRangeSeekbar library (not served by any registry): the track both seekbars draw
// their thumbs on, mapping values in minValue..maxValue to x positions and back.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class SeekbarTrack extends View {
    static final int BAR_COLOR = Color.parseColor("#C6C6C6");
    static final int HIGHLIGHT_COLOR = Color.parseColor("#0C6CE1");

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float minValue = 0f;
    float maxValue = 100f;

    SeekbarTrack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    float thumbRadius() {
        return getHeight() / 2f * 0.8f;
    }

    float valueToX(float value) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float width = getWidth() - getPaddingRight() - r - left;
        float span = maxValue - minValue;
        return left + (span <= 0 ? 0 : (value - minValue) / span * width);
    }

    float xToValue(float x) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float width = getWidth() - getPaddingRight() - r - left;
        if (width <= 0) {
            return minValue;
        }
        return clamp(minValue + (x - left) / width * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (200 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }
}
