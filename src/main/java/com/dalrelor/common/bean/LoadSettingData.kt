package com.dalrelor.common.bean

/**
 * 载重标定参数
 */
data class LoadSettingData(
    val calibrationList: List<LoadCalibration>? = null,
    val fullLoadWeight: Int? = null
)
