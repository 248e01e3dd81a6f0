package com.dalrelor.common.bean

/**
 * 车辆类型数据
 * @param vehicleType 车辆类型数据
 */
data class VehicleTypeList(val vehicleType: List<VehicleTypeData>)
