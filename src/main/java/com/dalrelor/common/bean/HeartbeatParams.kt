/*
 * Payload for a heartbeat message, holding just one Long timestamp.
 */
package com.dalrelor.common.bean

data class HeartbeatParams(
    val timeStamp: Long,    // 心跳包时间戳
)
