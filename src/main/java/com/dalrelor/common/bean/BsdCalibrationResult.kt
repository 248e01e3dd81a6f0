package com.dalrelor.common.bean

/**
 * BSD标定结果
 */
data class BsdCalibrationResult(
    val status: Int,
    val msg: String,
    val calibration: BsdCalibrationData?
)
