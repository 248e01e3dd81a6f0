/*
 * A four-cornered outline whose corners are independent points. It is drawn as four edges and
 * edited by dragging one corner at a time, so the shape need not stay a true rectangle.
 * getMinDistance finds the nearest corner in reach and stores that same Point object.
 * refreshPosition then moves it, so the two calls must run in that order.
 */
package com.dalrelor.common.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point

import com.dalrelor.drawlineview.DrawData

/**
 *describe : DrawRectData
 * (点：左上  右上  左下  右下)
 */
class DrawRectData(
    tag: String,
    var leftTop: Point,
    var rightTop: Point,
    var leftBottom: Point,
    var rightBottom: Point,
    var color: Int,
    var editable: Boolean = false,
    var show: Boolean = true
) : DrawData(tag) {
    private val mLinePaint: Paint = Paint().also {
        it.style = Paint.Style.STROKE
        it.strokeWidth = 2f
        it.isAntiAlias = true
    }
    /**
     * Corners 100 or more units from the touch are ignored, so getMinDistance returns
     * Int.MAX_VALUE when none is in reach.
     */
    private val maxTouchDistance: Int = 100
    /**
     * Holds one of the four corner objects itself, so setting its fields moves that corner.
     */
    private var mDrawPoint: Point? = null

    /**
     * Equality and hashCode use only the tag.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is DrawRectData) {
            false
        } else {
            this.tag == other.tag
        }
    }

    override fun hashCode(): Int {
        return this.tag.hashCode()
    }

    /**
     * getMinDistance
     * 获取触点到矩形顶点的距离
     *
     * @param x 触点x
     * @param y 触点y
     * @return x,y到最近端点的距离
     */
    override fun getMinDistance(x: Int, y: Int): Int {
        var vMinDistance = Int.MAX_VALUE
        if (show && editable) {
            // Corners are checked in the order leftTop, rightTop, leftBottom, rightBottom, and the
            // strict comparison keeps the earlier corner on a tie. When none is in reach,
            // mDrawPoint keeps its previous value.
            listOf(leftTop, rightTop, leftBottom, rightBottom).forEach {
                val vDistance = getDistance(it, Point(x, y))
                if (vDistance < vMinDistance && vDistance < maxTouchDistance) {
                    vMinDistance = vDistance
                    mDrawPoint = it
                }
            }
        }
        return vMinDistance
    }

    /**
     * refreshPosition
     * 更新位置
     *
     * @param x 触点x
     * @param y 触点y
     */
    override fun refreshPosition(x: Int, y: Int) {
        // Both coordinates move freely, with no axis locks; nothing happens before a corner has
        // been picked.
        mDrawPoint?.x = x
        mDrawPoint?.y = y
    }

    /**
     * Also copies show and editable. The corner points become references shared with data.
     */
    override fun refreshData(data: DrawData) {
        if (data is DrawRectData) {
            this.tag = data.tag
            this.leftTop = data.leftTop
            this.rightTop = data.rightTop
            this.leftBottom = data.leftBottom
            this.rightBottom = data.rightBottom
            this.color = data.color
            this.show = data.show
            this.editable = data.editable
        }
    }

    /**
     * The edges are drawn top, right, bottom, left, each with coordinates scaled by xRotation and
     * yRotation.
     */
    override fun draw(canvas: Canvas, xRotation: Float, yRotation: Float) {
        if (show) {
            mLinePaint.color = color

            canvas.drawLine(
                leftTop.x * xRotation,
                leftTop.y.toFloat() * yRotation,
                rightTop.x * xRotation,
                rightTop.y.toFloat() * yRotation,
                mLinePaint
            )

            canvas.drawLine(
                rightBottom.x * xRotation,
                rightBottom.y.toFloat() * yRotation,
                rightTop.x * xRotation,
                rightTop.y.toFloat() * yRotation,
                mLinePaint
            )

            canvas.drawLine(
                rightBottom.x * xRotation,
                rightBottom.y.toFloat() * yRotation,
                leftBottom.x * xRotation,
                leftBottom.y.toFloat() * yRotation,
                mLinePaint
            )

            canvas.drawLine(
                leftTop.x * xRotation,
                leftTop.y.toFloat() * yRotation,
                leftBottom.x * xRotation,
                leftBottom.y.toFloat() * yRotation,
                mLinePaint
            )
        }
    }
}
