package com.dalrelor.common.bean

/**
 * 载重标定设置结果; index is the one the device gave an added point
 */
data class LoadSettingResult(
    val status: Int,
    val msg: String,
    val index: Int?
)
