/*
 * Collects video search filters, all nullable with defaults.
 */
package com.dalrelor.common.bean

/**
 * Can be built empty and filled in field by field; id takes several values at once.
 */
data class SearchVideoParams(
        var id: List<Int>? = null,
        var storageType: Int? = null,       //存储方式
        var alarmType: Int? = null,          //警报类型
        var startTime: String? = null,
        var endTime: String? = null,
        var peripheralType: Int? = null      //外设品牌
)
