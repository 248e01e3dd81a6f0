/*
 * Wraps a single Wi-Fi password string as its only field.
 */
package com.dalrelor.common.bean

data class WifiPassword(
    val wifiPassword: String,
)
