package com.dalrelor.common.bean

/**
 * 编码相关的实体类
 */
data class StreamList(
    val stream: List<StreamData>,
) {
}
