package com.dalrelor.common.bean

/**
 * 设备语言选项; the spinner shows lang
 */
data class LanguageData(
    val lang: String,
    val value: Int
) {
    override fun toString(): String = lang
}
