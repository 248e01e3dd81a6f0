/*
 * Holds two optional mutable lists, both null by default, and a nullable switch that defaults to
 * -1.
 */
package com.dalrelor.common.bean

data class SimulateAlarmData(
    val alarmInfo: MutableList<SimulateInfo>? = null,
    val periInfo: MutableList<PeriInfo>? = null,
    var switch: Int? = -1
)
