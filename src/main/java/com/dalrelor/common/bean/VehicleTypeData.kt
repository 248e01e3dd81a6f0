package com.dalrelor.common.bean

/**
 * 车辆类型
 * @param index 车辆类型数值
 * @param name 车型名
 */
data class VehicleTypeData(
    val index: Int,
    val name: String
) {
    /**
     * Only the name is returned, so index never appears as text.
     */
    override fun toString(): String {
        return name
    }
}
