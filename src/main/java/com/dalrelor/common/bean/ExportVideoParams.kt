/*
 * Holds nullable filters for exporting recordings; every field defaults to null except exportMode,
 * which defaults to 1.
 */
package com.dalrelor.common.bean

data class ExportVideoParams(
    // 录像id
    var id: List<Int>? = null,
    var storageType: Int? = null,
    var alarmType: Int? = null,
    var startTime: String? = null,
    // 最晚时间
    var endTime: String? = null,
    var peripheralType: Int? = null,
    var exportMode: Int? = 1
)
