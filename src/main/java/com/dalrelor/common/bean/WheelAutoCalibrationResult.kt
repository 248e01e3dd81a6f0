/*
 * Pairs a status code and message with the resulting wheel line parameters.
 */
package com.dalrelor.common.bean

data class WheelAutoCalibrationResult(
    val status: Int,
    val msg: String,
    val data: WheelParamData,
)
