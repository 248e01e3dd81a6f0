/*
 * Models an editable shape with two endpoints and an optional middle point. With the middle
 * enabled it draws the triangle point1, pointMiddle, point2, and otherwise a single line.
 * getMinDistance picks the nearest handle into mDrawPoint and drawType, and refreshPosition then
 * moves that Point in place: the middle moves freely, an endpoint only along x. configLineDistance
 * offers the selected handle to a shared DistancePoint when it is within 200 of the touch.
 */
package com.dalrelor.common.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point

import com.dalrelor.common.widget.BsdDrawData.DistancePoint
import com.dalrelor.drawlineview.DrawData
import kotlin.math.min

class DrawFoldLineData(tag: String, point1: Point, point2: Point, var pointMiddle: Point, color: Int, editing: Boolean = false, show: Boolean = true) : DrawLineData(tag, point1, point2, color, editing, show) {
    private val mLinePaint: Paint
    private var mDrawPoint: Point? = null
    private val mRectPaint: Paint

    /**
     * Equality and hash use tag alone.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DrawFoldLineData) {
            return false
        }
        return tag == other.tag
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }

    override fun getMinDistance(x: Int, y: Int): Int {
        if (!show || !editing) {
            return Int.MAX_VALUE
        }
        val d1: Int = getDistance(point1, Point(x, y))
        val d2: Int = getDistance(point2, Point(x, y))
        val d3: Int
        d3 = if (canDrawMiddle) {
            getDistance(pointMiddle, Point(x, y))
        } else {
            Int.MAX_VALUE
        }
        // Ties resolve in the order point1, point2, middle. The middle counts only while
        // canDrawMiddle is set.
        val minD: Int = min(d3, min(d1, d2))
        if (minD == d1) {
            mDrawPoint = point1
            drawType = 0
        } else if (minD == d2) {
            mDrawPoint = point2
            drawType = 1
        } else if (minD == d3) {
            mDrawPoint = pointMiddle
            drawType = 2
        }
        return minD
    }

    override fun refreshPosition(x: Int, y: Int) {
        if (drawType == 2) {
            mDrawPoint?.x = x
            mDrawPoint?.y = y
        } else {
            // Only x changes for an endpoint, and pointMiddle is not re-centred.
            mDrawPoint?.x = x
        }
    }

    override fun refreshData(data: DrawData) {
        if (data is DrawFoldLineData) {
            tag = data!!.tag
            point1 = data!!.point1
            point2 = data!!.point2
            pointMiddle = data!!.pointMiddle
            color = data!!.color
            canDrawMiddle = data.canDrawMiddle
            // Unlike the constructor, this only disables the middle and leaves its non-positive
            // coordinates as copied.
            if (pointMiddle.x <= 0 && pointMiddle.y <= 0) {
                canDrawMiddle = false
            }
        }
    }



    private val maxTouchDistance = 200
    private var canDrawMiddle : Boolean

    override fun draw(canvas: Canvas, xRotation: Float, yRotation: Float) {
        if (!show){
            return;
        }
        mLinePaint.color = color
        if (canDrawMiddle) {
            canvas.drawLine(point1.x*xRotation, point1.y*yRotation, pointMiddle.x*xRotation, pointMiddle.y*yRotation, mLinePaint)
            canvas.drawLine(pointMiddle.x*xRotation, pointMiddle.y*yRotation, point2.x*xRotation, point2.y*yRotation, mLinePaint)
            // The third segment closes the shape with the direct edge from point1 to point2.
            canvas.drawLine(point1.x*xRotation, point1.y*yRotation, point2.x*xRotation, point2.y*yRotation, mLinePaint)
        } else {
            canvas.drawLine(point1.x*xRotation, point1.y*yRotation, point2.x*xRotation, point2.y*yRotation, mLinePaint)
        }
    }

    override fun configLineDistance (point: Point, distancePoint: DistancePoint): DistancePoint {
        // This call also sets mDrawPoint. If the shape is hidden or not editing, the distance is
        // Int.MAX_VALUE and never passes the 200 limit.
        val distance: Int = getMinDistance(point.x, point.y)

        if (distance < distancePoint.distance && distance < maxTouchDistance) {
            distancePoint.tag = tag
            distancePoint.distance = distance
            distancePoint.minDistancePoint = mDrawPoint!!
        }
        return distancePoint
    }

    override val middlePoint: Point get() {
        return pointMiddle
    }


    init {
        mLinePaint = Paint()
        mLinePaint.style = Paint.Style.STROKE
        mLinePaint.strokeWidth = 2f
        mLinePaint.isAntiAlias = true
        mRectPaint = Paint()
        mRectPaint.style = Paint.Style.FILL
        mRectPaint.strokeWidth = 10f
        canDrawMiddle = true
        // Both coordinates being non-positive means no middle was given. It is placed at the chord
        // midpoint and stays disabled until refreshData takes canDrawMiddle from another instance.
        if (pointMiddle.x <= 0 && pointMiddle.y <= 0) {
            pointMiddle.x = (point1.x + point2.x) / 2
            pointMiddle.y = (point1.y + point2.y) / 2
            canDrawMiddle = false
        }
    }
}
