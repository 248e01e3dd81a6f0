/*
 * Holds one Wi-Fi network's id, SSID, password and integer enable flag.
 */
package com.dalrelor.common.bean

data class WifiData(
    val id: Int,
    var ssid:String="ssid",
    var ssidpwd:String?="12334568",
    var enable:Int=0,
)
