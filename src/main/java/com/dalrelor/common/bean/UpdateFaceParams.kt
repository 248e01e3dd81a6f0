package com.dalrelor.common.bean

/**
 * 人脸设置参数
 * @param operationType 操作类型
 * @param driverListNum 司机数据数量
 * @param driverList 司机数据列表
 * */
data class UpdateFaceParams(
    val operationType: Int,
    val driverListNum: Int,
    val driverList: List<DriverData>
)
