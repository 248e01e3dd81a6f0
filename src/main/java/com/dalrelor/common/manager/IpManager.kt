package com.dalrelor.common.manager

/**
 * Holds the device base URL ("http://host:port/", with the trailing slash). C019Application restores
 * the stored address on start and the hidden server dialog sets a new one; until then the default is used.
 */
object IpManager {
    const val DEFAULT_IP = "http://192.168.1.1:8080/"

    @Volatile
    private var currentIp: String = DEFAULT_IP

    fun setIp(ip: String) {
        currentIp = ip
    }

    fun getIp(): String = currentIp
}
