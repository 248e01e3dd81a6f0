/*
 * Holds a peripheral's name together with its integer type code.
 */
package com.dalrelor.common.bean

data class PeripheralInfo(
    val peripheralName: String, // 外设名称
    val peripheralType: Int // 外设类型
)
