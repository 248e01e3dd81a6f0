/*
 * Holds two draggable guide lines, a horizontal one at row horzVanishLine and a vertical one at
 * column vehicleCenterLine, and draws them dashed across the extent given by resolution. A touch
 * goes first to getMinDistance, which picks the nearer line and records the choice in mDrawLine.
 * refreshPosition then moves only that line. refreshData copies positions, resolution and
 * visibility from another AdasDrawData.
 */
package com.dalrelor.common.widget

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint

import com.dalrelor.drawlineview.DrawData
import kotlin.math.abs

class AdasDrawData  (tag: String,
     var horzVanishLine: Int,
     var vehicleCenterLine: Int,
     var resolution:IntArray,
     var show: Boolean = false) : DrawData(tag) {
    // 0: the horizontal vanish line is being dragged, 1: the vehicle center line
    var mDrawLine: Int = 0
    private val mLinePaint: Paint = Paint()
    var horColor = -0xff0100
    var verticalColor = -0x100

    init {
        mLinePaint.style = Paint.Style.STROKE
        mLinePaint.strokeWidth = 2f
        mLinePaint.isAntiAlias = true
        // Dashes and gaps are each 40 px long, and the phase of 10 shifts where the pattern
        // starts.
        mLinePaint.pathEffect = DashPathEffect(floatArrayOf(40f, 40f), 10f)
    }

    override fun getMinDistance(x: Int, y: Int): Int {
        if (!show) {
            return Int.MAX_VALUE
        }
        val d1: Int = abs(horzVanishLine - y)
        val d2: Int = abs(vehicleCenterLine - x)
        // Compares the vertical distance to the horizontal line with the horizontal distance to
        // the vertical line, and a tie goes to the vertical line. Example: with lines at y=300 and
        // x=640, a touch at (600,310) gives d1=10 and d2=40, so the horizontal line is selected
        // and 10 is returned.
        return if (d1 < d2) {
            mDrawLine = 0
            d1
        } else {
            mDrawLine = 1
            return d2
        }
    }

    override fun refreshPosition(x: Int, y: Int) {
        // Depends on mDrawLine from the last getMinDistance call. It starts at 0, so the
        // horizontal line moves if no call came first.
        if (mDrawLine == 0) {
            horzVanishLine = y
        } else {
            vehicleCenterLine = x
        }
    }

    override fun refreshData(data: DrawData) {
        if (data is AdasDrawData) {
            horzVanishLine = data!!.horzVanishLine
            vehicleCenterLine = data!!.vehicleCenterLine
            resolution = data!!.resolution
            show = data!!.show
        }
    }

    override fun draw (canvas: Canvas, xRotation:Float, yRotation:Float){
        if (!show){
            return
        }
        mLinePaint.color = horColor
        canvas.drawLine(0.0f*xRotation,
                horzVanishLine*yRotation,
                 resolution!![0]*xRotation,
                 horzVanishLine*yRotation,
                mLinePaint)

        mLinePaint.color = verticalColor
        canvas.drawLine(vehicleCenterLine*xRotation,
                0.0f*yRotation,
                vehicleCenterLine*xRotation,
                resolution!![1]*yRotation,
                mLinePaint)
    }
}
