package com.dalrelor.common.bean

/**
 * All fields are non-null, and equality also compares the whole imageData string.
 */
data class PersonData(
    val driverName: String, // 名称
    val faceID: String, // faceID
    val imageData: String,// 图片数据
    val imageFormat: Int // 图片格式
)
