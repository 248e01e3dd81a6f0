package com.dalrelor.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dalrelor.common.bean.TimelineData

/**
 * A horizontal time bar from minProgress to maxProgress (HHmm integers, e.g. 830 is 08:30) with the
 * recorded segments of timeLineData filled in.
 */
class TimelineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var minProgress = 0
    private var maxProgress = 2359
    private var timeLineData = ArrayList<TimelineData>()

    fun setMinProgress(progress: Int) {
        minProgress = progress
    }

    fun setMaxProgress(progress: Int) {
        maxProgress = progress
    }

    fun setTimeLineData(data: ArrayList<TimelineData>) {
        timeLineData = data
    }

    // HHmm to minutes of the day, so 08:59 and 09:00 lie one minute apart.
    private fun minutes(hhmm: Int) = hhmm / 100 * 60 + hhmm % 100

    override fun onDraw(canvas: Canvas) {
        paint.color = Color.DKGRAY
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        val from = minutes(minProgress)
        val span = (minutes(maxProgress) - from).coerceAtLeast(1)
        paint.color = Color.GREEN
        for (d in timeLineData) {
            val start = (minutes(d.minProgress) - from).coerceIn(0, span)
            val end = (minutes(d.maxProgress) - from).coerceIn(0, span)
            if (end > start) {
                canvas.drawRect(width * start / span.toFloat(), 0f, width * end / span.toFloat(), height.toFloat(), paint)
            }
        }
    }
}
