/*
 * Holds one video segment with required start and end time strings, optional id and alarm details,
 * and a mutable selection flag.
 */
package com.dalrelor.common.bean

/**
 * Because select is a constructor property, toggling it changes equals and hashCode.
 */
data class SearchVideoData(
        var id: Int? = null,       //头id
        val alarmType: Int? = null,   //警报类型
        val endTime: String,           //结束时间
        val startTime: String,         //开始时间
        var alarmName: String? = null,
        var select: Boolean = false //是否选中
)
