/*
 * Holds a network name, password and encryption type, all nullable and null by default.
 */
package com.dalrelor.common.bean

data class AccessPoint(
    var ssid:String? = null,
    var password:String? = null,
    var encryptionType:String? = null
)
