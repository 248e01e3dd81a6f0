/*
 * Pairs a status code and message with a nullable BsdCalibrationData.
 */
package com.dalrelor.common.bean

data class BsdConfigResult(
    val status : Int,
    val msg : String,
    val bsdConfig: BsdCalibrationData?
)
