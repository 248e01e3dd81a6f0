package com.dalrelor.common.bean

import android.graphics.Point

/**
 * 线段：起点和终点
 */
data class LineSegment(val start: Point, val end: Point)
