package com.dalrelor.common.bean

/**
 * 身份识别参数数据结构
 *
 */
data class IdentifyParams(
    var driverIdentify: Int, var retroFire: Int?,
    var card: Int, var driverChange: Int?,
    var inspection: Int, var inspectInterval: Long
)
