/*
 * Models an editable curve from point1 to point2 bent by pointMiddle, drawn as a quadratic Bézier
 * with pointMiddle as the control point. getMinDistance picks the nearest handle into mDrawPoint
 * and drawType, and refreshPosition then moves that Point object in place. Dragging an endpoint
 * re-centres pointMiddle on the chord, which flattens the curve. Dragging the middle keeps it on
 * the chord's perpendicular bisector within maxMiddleDistance of the midpoint. configLineDistance
 * folds this shape into a shared DistancePoint that keeps the closest hit.
 */
package com.dalrelor.common.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point

import com.dalrelor.common.widget.BsdDrawData.DistancePoint
import com.dalrelor.drawlineview.DrawData
import kotlin.math.min

class DrawArcData(tag: String,
                  point1: Point,
                  point2: Point,
                  var pointMiddle: Point,
                  color: Int,
                  editing: Boolean = false,
                  show: Boolean = true) : DrawLineData(tag, point1, point2, color, editing, show) {
    private val mArcPaint: Paint
    private var mDrawPoint: Point? = null
    private val mRectPaint: Paint
    private val maxMiddleDistance = 100
    private var canDrawMiddle: Boolean
    private val maxTouchDistance = 100

    /**
     * Equality and hash depend only on tag, so two instances with the same tag match in sets and
     * maps whatever their points.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DrawArcData) {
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
        // While the middle handle is disabled it can never be the nearest, so only the endpoints
        // are selectable.
        d3 = if (canDrawMiddle) {
            getDistance(pointMiddle, Point(x, y))
        } else {
            Int.MAX_VALUE
        }
        val minD: Int = min(d3, min(d1, d2))
        // Checks point1, then point2, then the middle, so a tie selects the earlier handle.
        // mDrawPoint refers to the actual Point, which lets refreshPosition edit it directly.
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
            val point: Point = getMiddlePoint(x, y)
            val middleCenter = Point((point1.x + point2.x) / 2, (point1.y + point2.y) / 2)
            // When the projected point lies more than 100 from the chord midpoint, the move is
            // dropped and the handle stays where it was.
            if (getDistance(point, middleCenter) > maxMiddleDistance) {
                return
            }
            mDrawPoint?.x = point.x
            mDrawPoint?.y = point.y
        } else {
            mDrawPoint?.x = x
            mDrawPoint?.y = y
            // Keeps the control point on the chord, so the curve becomes straight after any
            // endpoint drag.
            refreshMiddlePoint()
        }
    }

    private fun refreshMiddlePoint() {
        val y: Int = (point1.y + point2.y) / 2
        val x: Int = (point1.x + point2.x) / 2
        pointMiddle.x = x
        pointMiddle.y = y
    }

    // Projects the touch point onto the perpendicular bisector of point1-point2
    private fun getMiddlePoint(x: Int, y: Int): Point {
        val middleX: Int = (point1.x + point2.x) / 2
        val middleY: Int = (point1.y + point2.y) / 2
        // For a vertical chord the bisector is the line y = middleY. For a horizontal chord it is
        // the line x = middleX.
        if (point1.x == point2.x) {
            return Point(x, middleY)
        }
        if (point1.y == point2.y) {
            return Point(middleX, y)
        }
        // k is the bisector slope. Example: point1 (0,0) and point2 (100,100) give k = -1 and
        // midpoint (50,50). A touch at (60,60) yields mX = (50 - 10 + 60) / 2 = 50 and mY = 50, so
        // the result is the midpoint.
        val k: Double = -1 / ((point1.y - point2.y).toDouble() / (point1.x - point2.x))
        val mX = (k * k * middleX + (y - middleY) * k + x) / (k * k + 1)
        val mY: Double = k * (mX - middleX) + middleY
        return Point(mX.toInt(), mY.toInt())
    }

    override fun refreshData(data: DrawData) {
        if (data is DrawArcData) {
            tag = data!!.tag
            point1 = data!!.point1
            point2 = data!!.point2
            pointMiddle = data!!.pointMiddle
            color = data!!.color
            canDrawMiddle = data!!.canDrawMiddle
            // Both coordinates being non-positive means no middle was supplied. The middle is then
            // placed at the chord midpoint and its handle is disabled.
            if (pointMiddle.x <= 0 && pointMiddle.y <= 0) {
                pointMiddle.x = (point1.x + point2.x) / 2
                pointMiddle.y = (point1.y + point2.y) / 2
                canDrawMiddle = false
            }
        }
    }

    override fun draw (canvas: Canvas, xRotation:Float, yRotation:Float){
        if (!show){
            return;
        }
        mArcPaint.color = color
        val path = Path()
        path.moveTo(point1.x*xRotation, point1.y*yRotation)
        path.quadTo(pointMiddle.x*xRotation, pointMiddle.y*yRotation, point2.x*xRotation, point2.y*yRotation)
        canvas.drawPath(path, mArcPaint)
    }

    override fun configLineDistance (point: Point, distancePoint: DistancePoint): DistancePoint {
        // Called first for its side effects, since it sets drawType and mDrawPoint, which are used
        // below. It returns Int.MAX_VALUE when the shape is hidden or not editing.
        val distance: Int = getMinDistance(point.x, point.y)
        val minDistancePoint: Point? = getMinDistancePoint(point)
        var distanceMin: Int = Int.MAX_VALUE
        if (minDistancePoint != null) {
            distanceMin = getDistance(minDistancePoint, point)
        }
        // Records this shape only if it beats the best distance so far and a handle lies within
        // maxTouchDistance (100). Failing that, when the nearest handle is the middle, the
        // distance to the chord's projection point may still qualify, and the middle handle is
        // still reported as the point to drag.
        if (distance < distancePoint.distance) {
            if (distance < maxTouchDistance) {
                distancePoint.tag = tag
                distancePoint.distance = distance
                distancePoint.minDistancePoint = mDrawPoint!!
            } else if (drawType == 2 && distanceMin < distancePoint.distance && distanceMin < maxTouchDistance) {
                distancePoint.tag = tag
                distancePoint.distance = distanceMin
                distancePoint.minDistancePoint = mDrawPoint!!
            }
        }
        return distancePoint
    }


    // Projects the point onto the line through point1 and point2; null if the foot lies off the segment
    private fun getMinDistancePoint (clickPoint: Point): Point? {
        val kTop = point1.y - point2.y
        val kBottom: Int = point1.x - point2.x
        val k: Double = kTop.toDouble() / kBottom
        var mX = point1.x.toDouble()
        val oX = point2.x.toDouble()
        var mY = point1.y.toDouble()
        val oY = point2.y.toDouble()
        val x: Double = clickPoint.x.toDouble()
        val y: Double = clickPoint.y.toDouble()
        if (mX == oX) {
            mY = y
        } else if (mY == oY) {
            mX = x
        } else {
            val projX = (k * k * mX + (y - mY) * k + x) / (k * k + 1)
            mY += k * (projX - mX)
            mX = projX
        }
        // A foot on the segment has distances to the two ends that sum to the segment length. A
        // sum more than 10 over that length counts as off the segment.
        if (getDistance(Point(mX.toInt(), mY.toInt()), point1) + getDistance(Point(mX.toInt(), mY.toInt()), point2) - getDistance(point1, point2) > 10) {
            return null
        }
        return Point(mX.toInt(), mY.toInt())
    }

    override val middlePoint: Point get() {
        return pointMiddle
    }


    init {
        mArcPaint = Paint()
        mArcPaint.style = Paint.Style.STROKE
        mArcPaint.strokeWidth = 2f
        mArcPaint.isAntiAlias = true
        mRectPaint = Paint()
        mRectPaint.style = Paint.Style.FILL
        mRectPaint.strokeWidth = 10f
        canDrawMiddle = true
        if (pointMiddle.x <= 0 && pointMiddle.y <= 0) {
            pointMiddle.x = (point1.x + point2.x) / 2
            pointMiddle.y = (point1.y + point2.y) / 2
            canDrawMiddle = false
        }
    }
}
