/*
 * Wraps a list of BsdAlarmSettingData entries as one parameter object.
 */
package com.dalrelor.common.bean

data class BsdAlarmSettingParams(
    val settings: List<BsdAlarmSettingData>
)
