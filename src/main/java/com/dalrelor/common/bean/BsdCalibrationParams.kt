/*
 * Wraps a list of BsdCalibrationData entries as one parameter object.
 */
package com.dalrelor.common.bean

data class BsdCalibrationParams(
    val calibrations: List<BsdCalibrationData>
)
