/*
 * A line segment between two mutable points that can be drawn scaled onto a Canvas and dragged by
 * either endpoint. getMinDistance picks the endpoint nearer a touch and remembers it.
 * refreshPosition then moves that same Point object, so the two calls must run in that order. The
 * horizontal flag keeps x fixed and the vertical flag keeps y fixed while dragging.
 * configLineDistance lets several items compete for one shared DistancePoint result. It prefers an
 * endpoint hit and otherwise uses the perpendicular foot on the segment.
 */
package com.dalrelor.common.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point

import com.dalrelor.drawlineview.DrawData

open class DrawLineData(
    tag: String,
    var point1: Point,
    var point2: Point,
    var color: Int,
    var editing: Boolean = false,
    var show: Boolean = true,
    val vertical: Boolean = false,
    val horizontal: Boolean = false
) : DrawData(tag) {
    private val mLinePaint: Paint = Paint().also {
        it.style = Paint.Style.STROKE
        it.strokeWidth = 2f
        it.isAntiAlias = true
    }
    /**
     * Hits 100 or more coordinate units away are ignored by configLineDistance.
     */
    private val maxTouchDistance: Int = 100
    /**
     * Set by getMinDistance to the very object held in point1 or point2, so changing its fields
     * moves the line itself.
     */
    private var mDrawPoint: Point? = null
    var drawType: Int = 0

    /**
     * Equality and hashCode both use only the tag, so two lines with the same tag but different
     * points count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is DrawLineData) {
            false
        } else {
            this.tag == other.tag
        }
    }

    override fun hashCode(): Int {
        return this.tag.hashCode()
    }

    /**
     * topPoint
     * 获取item最上面的点
     *
     * @return point1 or point2
     */
    val topPoint: Point
        get() = if (point1.y < point2.y) point1 else point2

    /**
     * bottomPoint
     * 获取item最下面的点
     *
     * @return point1 or point2
     */
    val bottomPoint: Point
        get() = if (point1.y >= point2.y) point1 else point2

    /**
     * leftPoint
     * 获取item最左边的点
     *
     * @return point1 or point2
     */
    val leftPoint: Point
        get() = if (point1.x < point2.x) point1 else point2

    /**
     * rightPoint
     * 获取item最右边的点
     *
     * @return point1 or point2
     */
    val rightPoint: Point
        get() = if (point1.x >= point2.x) point1 else point2

    /**
     * middlePoint
     * 获取两点的中间点
     *
     * @return 中间点
     */
    open val middlePoint: Point
        get() = Point((point1.x + point2.x) / 2, (point1.y + point2.y) / 2)

    /**
     * getMinDistance
     * 获取触点到line的距离
     *
     * @param x 触点x
     * @param y 触点y
     * @return x,y到最近端点的距离
     */
    override fun getMinDistance(x: Int, y: Int): Int {
        // Hidden or non-editing lines return Int.MAX_VALUE, which never wins a smaller-than
        // comparison, and leave mDrawPoint as it was.
        if (show && editing) {
            val distance1 = getDistance(point1, Point(x, y))
            val distance2 = getDistance(point2, Point(x, y))
            // On a tie, point2 is chosen.
            mDrawPoint = if (distance1 < distance2) point1 else point2
            return kotlin.math.min(distance1, distance2)
        }
        return Int.MAX_VALUE

    }

    /**
     * refreshPosition
     * 更新位置
     *
     * @param x 触点x
     * @param y 触点y
     */
    override fun refreshPosition(x: Int, y: Int) {
        // Does nothing if getMinDistance has never picked an endpoint.
        if (!horizontal) {
            mDrawPoint?.x = x
        }
        if (!vertical) {
            mDrawPoint?.y = y
        }
    }

    /**
     * Copies tag, points and color but not show or editing. The points are shared references, so
     * later drags also move the other object's points.
     */
    override fun refreshData(data: DrawData) {
        if (data is DrawLineData) {
            this.tag = data.tag
            this.point1 = data.point1
            this.point2 = data.point2
            this.color = data.color
        }
    }

    /**
     * xRotation and yRotation scale the stored coordinates; for example, point (100,50) with 0.5
     * and 2 is drawn at (50,100).
     */
    override fun draw(canvas: Canvas, xRotation: Float, yRotation: Float) {
        if (show) {
            mLinePaint.color = color
            canvas.drawLine(
                point1.x * xRotation,
                point1.y.toFloat() * yRotation,
                point2.x * xRotation,
                point2.y.toFloat() * yRotation,
                mLinePaint
            )
        }
    }

    /**
     * 配置线距离
     */
    open fun configLineDistance(point: Point, distancePoint: BsdDrawData.DistancePoint): BsdDrawData.DistancePoint {
        // Besides returning the distance, this call sets mDrawPoint, which the first branch below
        // reads with !!.
        val vMinDistance = getMinDistance(point.x, point.y)
        val nearestPoint = getMinDistancePoint(point)
        val distance2 = if (nearestPoint != null) {
            getDistance(nearestPoint, point)
        } else {
            Int.MAX_VALUE
        }
        // An endpoint hit takes priority over a hit on the body of the line. Either one only
        // replaces the current best when it is strictly closer and under maxTouchDistance. isLink
        // records which kind of hit won.
        if (vMinDistance < distancePoint.distance && vMinDistance < maxTouchDistance) {
            distancePoint.tag = tag
            distancePoint.distance = vMinDistance
            // Non-null here, because a distance below maxTouchDistance means the show-and-editing
            // branch of getMinDistance ran and assigned it.
            distancePoint.minDistancePoint = mDrawPoint!!
            distancePoint.isLink = false
        } else if (distance2 < distancePoint.distance && distance2 < maxTouchDistance) {
            distancePoint.tag = tag
            distancePoint.distance = distance2
            distancePoint.minDistancePoint = nearestPoint!!
            distancePoint.isLink = true
        }
        return distancePoint
    }


    /**
     * 获取point到线的垂足，垂足不在线段上时返回null
     */
    private fun getMinDistancePoint(point: Point): Point? {
        // The slope is only used in the last branch, after vertical and horizontal segments have
        // been handled, so division by zero never reaches the formula.
        val vk = (point1.y - point2.y).toDouble() / (point1.x - point2.x)
        var x = point1.x.toDouble()
        val x1 = point2.x.toDouble()
        var y = point1.y.toDouble()
        val y1 = point2.y.toDouble()
        val x0 = point.x.toDouble()
        val y0 = point.y.toDouble()

        // For a vertical segment the foot keeps the line's x and takes the touch's y; for a
        // horizontal one it keeps the line's y and takes the touch's x.
        if (x == x1) {
            y = y0
        } else if (y == y1) {
            x = x0
        } else {
            val vDenominator = vk * vk + 1
            // This is the projection onto the line through point1. For example, with
            // (0,0)-(10,10), vk=1 and a touch at (10,0): footX=(0+0+10)/2=5 and y=0+1*(5-0)=5,
            // giving (5,5).
            val vFootX = (vk * vk * x + (y0 - y) * vk + x0) / vDenominator
            y += vk * (vFootX - x)
            x = vFootX
        }

        // toInt truncates the foot's coordinates toward zero.
        val vFootPoint = Point(x.toInt(), y.toInt())
        // On the segment, the distances from the foot to both ends add up to the segment length. A
        // foot past either end makes the sum larger, and anything over 10 units is rejected.
        if (getDistance(vFootPoint, point1) + getDistance(vFootPoint, point2) - getDistance(point1, point2) > 10) {
            return null
        }
        return Point(x.toInt(), y.toInt())
    }
}
