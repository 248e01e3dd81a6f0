/*
 * A draggable rectangle for the DrawData system, defined by two corner points and drawn as an
 * axis-aligned box with round dots at those corners. getMinDistance stores the nearer corner in
 * mDrawPoint, and refreshPosition then moves that corner, so the two calls must come in that
 * order.
 */
package com.dalrelor.common.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import com.dalrelor.drawlineview.DrawData

class WheelDrawData(
    tag: String,
    var point1: Point,
    var point2: Point,
    var color: Int,
    var show: Boolean = false
): DrawData(tag) {

    /**
     * Holds the same Point object as one corner, so writing its x and y moves that corner.
     */
    var mDrawPoint: Point = point1

    private val mPointPaint = Paint()
    private val mLinePaint = Paint()

    init {
        mPointPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = 20F
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }

        mLinePaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = 10F
            isAntiAlias = true
        }
    }

    override fun getMinDistance(x: Int, y: Int): Int {

        if (!show) return Int.MAX_VALUE
        val disPoint1 = getDistance(point1, Point(x, y))
        val disPoint2 = getDistance(point2, Point(x, y))

        // On a tie, point2 is chosen.
        return if (disPoint1 < disPoint2) {
            mDrawPoint = point1
            disPoint1
        } else {
            mDrawPoint = point2
            disPoint2
        }
    }

    override fun refreshPosition(x: Int, y: Int) {
        mDrawPoint.x = x
        mDrawPoint.y = y
    }

    /**
     * Takes the other object's Point references, not copies; mDrawPoint keeps its old Point until
     * getMinDistance runs again.
     */
    override fun refreshData(data: DrawData) {
        if (data is WheelDrawData) {
            point1 = data.point1
            point2 = data.point2
            color = data.color
            show = data.show
        }
    }

    override fun draw(canvas: Canvas, xRotation: Float, yRotation: Float) {
        if (!show) return

        mLinePaint.color = color
        mPointPaint.color = color

        // Coordinates are multiplied by the scale factors: with point1 (10, 20), point2 (50, 60)
        // and xRotation 2, the vertical edges sit at x 20 and 100.
        canvas.drawLine(point1.x * xRotation, point1.y * yRotation, point1.x * xRotation, point2.y * yRotation, mLinePaint)
        canvas.drawLine(point1.x * xRotation, point1.y * yRotation, point2.x * xRotation, point1.y * yRotation, mLinePaint)
        canvas.drawLine(point1.x * xRotation, point2.y * yRotation, point2.x * xRotation, point2.y * yRotation, mLinePaint)
        canvas.drawLine(point2.x * xRotation, point1.y * yRotation, point2.x * xRotation, point2.y * yRotation, mLinePaint)

        canvas.drawPoint(point1.x * xRotation, point1.y * yRotation, mPointPaint)
        canvas.drawPoint(point2.x * xRotation, point2.y * yRotation, mPointPaint)
    }
}
