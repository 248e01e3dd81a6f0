/*
 * Mutable per-alarm-type record of level speed and report settings, where only the name and
 * peripheral type may be left null.
 */
package com.dalrelor.common.bean

data class AlarmSpeedAndReportData(var alarm_type: Int,
                                   var alarm_type_name: String?=null,
                                   var peripheral_type: Int? = null,
                                   var SpeedOfLevel2 : Int,
                                   var AlarmReportOFLevel1: Int,
                                   var AlarmFileUploadOfLevel1: Int,
                                   var AlarmReportOFLevel2:Int,

)
