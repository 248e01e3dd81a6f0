package com.dalrelor.common.bean

/**
 * 载重标定点: voltage in tenths of a volt, weight in kg; op tells the device "add", "update" or "delete".
 */
data class LoadCalibration(
    var index: Int,
    var voltage: Int,
    var weight: Int,
    var op: String
)
