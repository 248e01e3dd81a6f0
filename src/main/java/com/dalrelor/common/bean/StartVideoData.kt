/*
 * Immutable id, ip and port, with streamType falling back to 0 when omitted.
 */
package com.dalrelor.common.bean

data class StartVideoData(
    val id: Int,
    val ip: String,
    val port: Int,
    val streamType: Int = 0
)
