package com.dalrelor.common.bean

/**
 * 车道线参数
 * @param leftTopX 的车道线左上x坐标
 * @param leftTopY 的车道线左上y坐标
 * @param leftBottomX 的车道线左下x坐标
 * @param leftBottomY 的车道线左下y坐标
 * @param rightTopX 的车道线右上x坐标
 * @param rightTopY 的车道线右上y坐标
 * @param rightBottomX 的车道线右下x坐标
 * @param rightBottomY 的车道线右下y坐标
 */
data class VehicleAisleParams(
    var leftTopX: Int = 0,
    var leftTopY: Int = 0,
    var leftBottomX: Int = 0,
    var leftBottomY: Int = 0,
    var rightTopX: Int = 0,
    var rightTopY: Int = 0,
    var rightBottomX: Int = 0,
    var rightBottomY: Int = 0
) {
    /**
     * Unlike the generated copy(), this overwrites all eight coordinates of this instance in place
     * and returns nothing, so anything holding this object sees the new lane lines.
     */
    fun copy(data: VehicleAisleParams) {
        this.leftTopX = data.leftTopX
        this.leftTopY = data.leftTopY
        this.leftBottomX = data.leftBottomX
        this.leftBottomY = data.leftBottomY
        this.rightTopX = data.rightTopX
        this.rightTopY = data.rightTopY
        this.rightBottomX = data.rightBottomX
        this.rightBottomY = data.rightBottomY
    }
}
