package com.dalrelor.common.bean

/**
 * Each corner is stored separately, so the area need not be a rectangle.
 */
data class ShieldedArea(
    var index: Int,         // 测温区域屏蔽块
    var topLeftX: Int,      // 左上角x
    var topLeftY: Int,      // 左上角y
    var topRightX: Int,     // 右上角x
    var topRightY: Int,     // 右上角y
    var bottomLeftX: Int,   // 左下角x
    var bottomLeftY: Int,   // 左下角y
    var bottomRightX: Int,  // 右下角x
    var bottomRightY: Int,  // 右下角y
)
