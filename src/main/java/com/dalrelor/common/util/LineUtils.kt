package com.dalrelor.common.util

import android.graphics.Point
import kotlin.math.max
import kotlin.math.min

object LineUtils {

    /**
     * True when segment a1-b1 and segment a2-b2 meet; a touching end or a collinear overlap counts.
     */
    fun intersect(a1: Point, b1: Point, a2: Point, b2: Point): Boolean {
        val d1 = cross(a2, b2, a1)
        val d2 = cross(a2, b2, b1)
        val d3 = cross(a1, b1, a2)
        val d4 = cross(a1, b1, b2)
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true
        }
        return (d1 == 0L && onSegment(a2, b2, a1)) || (d2 == 0L && onSegment(a2, b2, b1)) ||
            (d3 == 0L && onSegment(a1, b1, a2)) || (d4 == 0L && onSegment(a1, b1, b2))
    }

    /** Which side of the line o-a the point p lies on (sign of the cross product). */
    private fun cross(o: Point, a: Point, p: Point): Long =
        (a.x - o.x).toLong() * (p.y - o.y) - (a.y - o.y).toLong() * (p.x - o.x)

    /** For p on the line a-b: whether it lies between a and b. */
    private fun onSegment(a: Point, b: Point, p: Point): Boolean =
        p.x in min(a.x, b.x)..max(a.x, b.x) && p.y in min(a.y, b.y)..max(a.y, b.y)
}
