package com.dalrelor.common.bean

/**
 *  导出模式
 * @param status 状态
 * @param modeList 导出模式列表
 */
data class VideoExportMode(
    val status: Int,
    val modeList: List<Int>
)
