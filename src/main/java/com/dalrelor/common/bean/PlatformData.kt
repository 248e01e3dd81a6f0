/*
 * Holds a platform id and its connection state, both as integers.
 */
package com.dalrelor.common.bean

data class PlatformData(
    val id: Int, // 平台ID
    val connected: Int // 连接状态
)
