/*
 * Mutable holder for fatigue-alarm settings: enable flag, day and night drive limits, day window
 * and pre-alarm time.
 */
package com.dalrelor.common.bean

data class DrivingFatigueParams(
    var driveFatigueAlarm_Enable: Int ,
    var dayDriveTimeLimit: Int,
    var dayEnd_hour: Int,
    var dayEnd_min: Int,
    var dayStart_hour: Int,
    var dayStart_min: Int,
    var nightDriveTimeLimit: Int,
    var driveFatiguePreAlarmTime: Int,
)
