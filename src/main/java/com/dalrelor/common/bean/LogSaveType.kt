package com.dalrelor.common.bean

/**
 * 日志保存位置 (index: 0 USB, 1 SD1, 2 SD2, 3 App); the spinner shows name
 */
data class LogSaveType(
    val index: Int,
    val name: String
) {
    override fun toString(): String = name
}
