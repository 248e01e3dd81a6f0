package com.dalrelor.common.bean

// 驾驶员
data class DriverData(
    val updateMask: Int? = null,
    val driverName: String? = null,
    val faceID: String? = null,
    val imageFileName: String? = null,
    val imageFormat: Int? = null,
    val imageFrom: Int? = null,
    val qualificationNum: String? = null
)
