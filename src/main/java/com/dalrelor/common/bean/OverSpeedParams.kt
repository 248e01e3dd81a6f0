package com.dalrelor.common.bean

/**
 * Describe:超速参数设置
 *
 * */
data class OverSpeedParams(
    var overSpeedAlarm_Enable: Int,
    var dayOverSpeedLimit: Int,
    var dayEnd_hour: Int,
    var dayEnd_min: Int,
     var dayStart_hour: Int,
    var dayStart_min: Int,
    var nightOverSpeedLimit: Int,
    var overSpeedPreAlarm_diff: Int
)
