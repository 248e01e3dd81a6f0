package com.dalrelor.common.bean

/**
 * 停止请求发送video数据的实体类
 * @property id 【必有】
 * @property streamType 【可选字段】码流类型
 */
data class StopVideoData(
    val id: Int,
    val streamType: Int = 0,
)
