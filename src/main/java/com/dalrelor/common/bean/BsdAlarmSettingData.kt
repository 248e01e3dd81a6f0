/*
 * Holds one device's alarm settings as a mutable data class: required integer flags and speed
 * bounds, plus three parallel groups of nullable fields, one group per alarm level.
 */
package com.dalrelor.common.bean

/**
 * Only mode and recognize_scene_list have defaults, so every other parameter must be passed, null
 * included; skipping mode requires named arguments for the parameters after it.
 */
data class BsdAlarmSettingData(
    var cvbs: Int,
    var devId: Int,
    var enabled: Int,
    var level1AlarmEnabled: Int,
    var level2AlarmEnabled: Int,
    var level3AlarmEnabled: Int,
    var recognizeScene: Int,
    var title: String,
    var triggerHighestSpeed: Int,
    var triggerLowestSpeed: Int,
    var mode: Int = 0,
    //车身通知范围
    var level1AlarmRange: Int?,
    //速度上限
    var level1AlarmUp: Int?,
    var level1AlarmInWarn: Int?,
    var level1AlarmOutWarn: Int?,
    var level1AlarmVoice: Int?,

    var level2AlarmRange: Int?,
    var level2AlarmUp: Int?,
    var level2AlarmInWarn: Int?,
    var level2AlarmOutWarn: Int?,
    var level2AlarmVoice: Int?,

    var level3AlarmRange: Int?,
    var level3AlarmUp: Int?,
    var level3AlarmInWarn: Int?,
    var level3AlarmOutWarn: Int?,
    var level3AlarmVoice: Int?,

    //外置传感器
    var sensorOut: Int?,
    var valid_mode: Int?,

    //车辆类型
    var carType:Int?,
    //视频场景
    var recognize_scene_list:MutableList<Int>? = null

)
