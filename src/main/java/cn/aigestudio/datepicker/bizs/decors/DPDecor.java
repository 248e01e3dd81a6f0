package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws extra marks on a day cell; the picker calls it for every cell with the cell's date "yyyy-M-d".
 */
public class DPDecor {
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String data) {
    }
}
