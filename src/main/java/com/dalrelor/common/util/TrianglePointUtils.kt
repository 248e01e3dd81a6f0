/*
 * Tests whether a point lies strictly inside a triangle, and finds the nearest point on a
 * triangle's outline, all in integer Point coordinates. closestPointOnTriangle projects the point
 * onto each edge and keeps the projection nearest by calculateDistance, so its result lies on the
 * boundary even for a point inside.
 */
package com.dalrelor.common.util

import android.graphics.Point
import com.dalrelor.common.bean.LineSegment
import kotlin.math.sqrt

object TrianglePointUtils {

    fun isPointInTriangle(point: Point, vertex1: Point, vertex2: Point, vertex3: Point): Boolean {
        // This is the signed area, and its sign flips with vertex order. Multiplying by sign lets
        // both windings pass the same test.
        val s = 1 / 2.0 * (-vertex2.y * vertex3.x + vertex1.y * (-vertex2.x + vertex3.x) + vertex1.x * (vertex2.y - vertex3.y) + vertex2.x * vertex3.y)
        val sign = if (s < 0) -1 else 1
        val s1 = (vertex1.y * vertex3.x - vertex1.x * vertex3.y + (vertex3.y - vertex1.y) * point.x + (vertex1.x - vertex3.x) * point.y) * sign
        val s2 = (vertex1.x * vertex2.y - vertex1.y * vertex2.x + (vertex1.y - vertex2.y) * point.x + (vertex2.x - vertex1.x) * point.y) * sign
        // The comparisons are strict, so a point on an edge or a vertex returns false. For
        // example, the triangle (0,0), (4,0), (0,4) with the point (1,1) gives s=8, s1=4 and s2=4,
        // and 8 < 16 holds.
        return s1 > 0 && s2 > 0 && s1 + s2 < 2 * s * sign
    }

    private fun closestPointOnLineSegment(p: Point, edge: LineSegment): Point {
        // 定义向量运算函数
        fun subtract(v1: Point, v2: Point) = Point(v1.x - v2.x, v1.y - v2.y)

        val edgeDirection = subtract(edge.end, edge.start)
        val pointToEdge = subtract(p, edge.start)
        // Here t is the position of the projection along the edge, with 0 at start and 1 at end,
        // and values outside that range are clamped to an endpoint. For example, the edge
        // (0,0)-(4,0) with p=(2,3) gives t=0.5 and the point (2,0).
        val t = (edgeDirection.x * pointToEdge.x + edgeDirection.y * pointToEdge.y).toDouble() / (edgeDirection.x * edgeDirection.x + edgeDirection.y * edgeDirection.y)
        return when {
            t < 0 -> edge.start
            t > 1 -> edge.end
            else -> Point((edge.start.x + t * edgeDirection.x).toInt(), (edge.start.y + t * edgeDirection.y).toInt())
        }
    }

    fun closestPointOnTriangle(point: Point, vertex1: Point, vertex2: Point, vertex3: Point): Point {
        val edges = listOf(
            LineSegment(vertex1, vertex2),
            LineSegment(vertex2, vertex3),
            LineSegment(vertex3, vertex1),
        )

        var closestPoint = Point(Int.MAX_VALUE, Int.MAX_VALUE)
        var minDistance = Double.MAX_VALUE

        for (edge in edges) {
            val closest = closestPointOnLineSegment(point, edge)
            val distance = calculateDistance(point, closest)
            // Because the comparison is strict, a tie keeps the earlier edge.
            if (distance < minDistance) {
                minDistance = distance
                closestPoint = closest
            }
        }

        return closestPoint
    }

    private fun calculateDistance(p1: Point, p2: Point): Double = sqrt(((p2.x - p1.x) * (p2.x - p1.x) +
            (p2.y - p1.y) * (p2.y - p1.y)).toDouble())
}
