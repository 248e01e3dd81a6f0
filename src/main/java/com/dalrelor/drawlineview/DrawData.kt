/*
 * Base for tagged shapes that the view draws and lets a finger drag. Equality and hashing use only
 * the tag, so two objects with one tag count as the same entry. Subclasses supply moving, copying,
 * drawing with per-axis scale, and finger distance.
 */
package com.dalrelor.drawlineview

import android.graphics.Canvas
import android.graphics.Point
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

abstract class DrawData(var tag: String) {

    override fun equals(other: Any?): Boolean {
        if (other !is DrawData)
            return false
        return tag == other.tag
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }

    /**
     * 刷新位置
     */
    abstract fun refreshPosition(x: Int, y: Int)

    /**
     * 刷新资料
     */
    abstract fun refreshData(data: DrawData)

    /**
     * 画线
     */
    abstract fun draw(canvas: Canvas, xRotation: Float, yRotation: Float)

    /**
     * 取得离手指最近的点
     */
    abstract fun getMinDistance(x: Int, y: Int): Int

    /**
     * 求距离
     */
    protected fun getDistance(point1: Point, point2: Point): Int {
        // Axis-aligned pairs skip the square root; otherwise the Euclidean length is truncated,
        // e.g. (0,0)-(3,4) gives 5.
        return when {
            point1.x == point2.x -> {
                abs(point1.y - point2.y)
            }
            point1.y == point2.y -> {
                abs(point1.x - point2.x)
            }
            else -> {
                sqrt(
                    (point1.y - point2.y).toDouble().pow(2.0) +
                            (point1.x - point2.x).toDouble().pow(2.0)
                ).toInt()
            }
        }
    }
}
