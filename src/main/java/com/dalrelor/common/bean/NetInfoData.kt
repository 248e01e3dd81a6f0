package com.dalrelor.common.bean

/**
 * Describe: 网络配置相关信息
 */
data class NetInfoData(
    var apn: String? = null,
    var passwd: String? = null,
    var phone: String? = null,
    var server: MutableList<ServerData>? = null,
    var user: String? = null,
    var customAPN: Int? = null,
    var activeSecurityProtocol: Int? = null,
    var ipAddress: String? = "",
    var subMask: String? = "",
    var defaultGateway: String? = "",
    var wifi: MutableList<WifiData>? = null,
    var wifiAlarmPush: Int? = null,
    var apnEnable: Int? = null,
    var serverEnable: Int? = null,
    var phoneEnable: Int? = null,
    var netEnable: Int? = null,
    var wifiEnable: Int? = null
)
