/*
 * Bundles alarm entries with optional peripheral details, which default to null.
 */
package com.dalrelor.common.bean

data class AlarmList(val alarmInfo: List<AlarmData> ,
                        val peripheral: List<PeripheralInfo>?=null
)
