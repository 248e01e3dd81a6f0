package com.dalrelor.common.bean

// 设备参数获取
data class DiskData(
    val free: String,
    val type: Int,
    val index: Int,
    val state: Int,
    val format: Int,
    val total: String,
    var hasFormat: Boolean = false,//是否已经格式化过
)
