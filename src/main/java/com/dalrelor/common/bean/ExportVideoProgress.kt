package com.dalrelor.common.bean

/**
 * @param total 总共要导出视频数量
 * @param success 视频导出成功数量
 * @param failed 视频导出失败数量
 */
data class ExportVideoProgress(val total: Int, val success: Int, val failed: Int)
