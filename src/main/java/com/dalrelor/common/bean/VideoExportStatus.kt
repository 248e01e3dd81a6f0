package com.dalrelor.common.bean

/**
 * 视频导出状态
 * @param status 状态码
 * @param msg     状态码对应的具体信息
 * @param url 下载链接
 * @param data  视频导出进度
 */
data class VideoExportStatus(
    val status: Int,
    val msg: String,
    val url: String?,
    val data: ExportVideoProgress

)
