/*
 * Wraps a mutable list of BsdCalibrationData entries as one object.
 */
package com.dalrelor.common.bean

data class BsdConfigList(
    val bsdConfList: ArrayList<BsdCalibrationData>
)
