/*
 * Converts dp to pixels by display density, rounding half up, so 10 dp at density 1.75 gives 18
 * px.
 */
package cn.aigestudio.datepicker.utils;

import android.content.Context;

public final class MeasureUtil {
    private MeasureUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
