package com.dalrelor.common.bean

//图片显示框的实体类
//isChecked是选中标志
data class ImageData(
    val imageData: String,
    val imageFileName: String,
    val imageFormat: Int,
    val imageFrom: Int,
    var isChecked: Boolean = false,
)
