package com.dalrelor.common.bean

/**
 * 防盗模式
 * @param enabled 防盗模式开关
 * @param signal 防盗模式触发报警的信号：从下面信号源列表中选择，参考 SupportMode 说明
 * @param signal_source_list 支持的防盗模式触发信号列表
 */
data class TheftModeData(
    var enabled: Int,
    var signal: Int,
    val signal_source_list: List<SupportMode>? = null
)
