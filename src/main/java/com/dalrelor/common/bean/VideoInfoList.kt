package com.dalrelor.common.bean

/**
 * 视频文件列表
 * @param list 视频文件列表
 */
data class VideoInfoList(
    val list: List<VideoInfoData>
)
