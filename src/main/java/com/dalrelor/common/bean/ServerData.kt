/*
 * Describes one server endpoint: address and port are required, while enable defaults to 1 and
 * backup, feature and lock settings default to null.
 */
package com.dalrelor.common.bean

data class ServerData(
    var id: Int,
    var enable: Int? = 1,
    var feature: Int? = null,
    var jttVer: Int? = null,
    var addr: String,
    var port: Int,
    var backupAddr : String? = null,
    var backupPort : Int? = null,
    var ipLock: Int? = null,
    var featureLock: Int? = null
)
