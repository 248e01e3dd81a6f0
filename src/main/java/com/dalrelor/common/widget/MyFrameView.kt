/*
 * Lays children out on a grid of columns x rows equal cells. Each child is measured to exactly its
 * span's share of the view's size and placed at its cell's share of the offset. changeSize sets
 * the grid and asks for a new layout, and addItemView attaches the Cell that both passes read
 * back.
 */
package com.dalrelor.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 分屏预览: a grid of columns x rows cells; each item covers spanX x spanY cells from cell (x, y).
 */
class MyFrameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Position and span in cells. onMeasure sizes children from the spans, not from the 0, 0
     * passed to the base class.
     */
    private class Cell(val x: Int, val y: Int, val spanX: Int, val spanY: Int) : LayoutParams(0, 0)

    private var columns = 1
    private var rows = 1

    fun clearItem() = removeAllViews()

    fun changeSize(columns: Int, rows: Int) {
        // At least 1, so the divisions in onMeasure and onLayout never divide by zero.
        this.columns = columns.coerceAtLeast(1)
        this.rows = rows.coerceAtLeast(1)
        requestLayout()
    }

    fun addItemView(view: View, x: Int, y: Int, spanX: Int, spanY: Int) = addView(view, Cell(x, y, spanX, spanY))

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        for (i in 0 until childCount) {
            // Every child must come through addItemView, or this cast throws. The division is
            // integer: a width of 1000 with 3 columns and spanX 2 gives 666 px.
            val cell = getChildAt(i).layoutParams as Cell
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(width * cell.spanX / columns, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height * cell.spanY / rows, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val cell = child.layoutParams as Cell
            // With x = 1 of 3 columns in 1000 px, left is 333.
            val left = (r - l) * cell.x / columns
            val top = (b - t) * cell.y / rows
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }
}
