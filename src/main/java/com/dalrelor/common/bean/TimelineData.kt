package com.dalrelor.common.bean

/**
 * 时间轴进度范围
 * @param minProgress 开始进度
 * @param maxProgress 结束进度
 */
data class TimelineData(
    var minProgress: Int,
    var maxProgress: Int
)
