package com.dalrelor.common.bean

/**
 * 线段的两个端点
 */
data class LinePoints(
    var x0: Int,
    var y0: Int,
    var x1: Int,
    var y1: Int
)
