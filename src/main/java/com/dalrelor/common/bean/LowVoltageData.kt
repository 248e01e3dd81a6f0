package com.dalrelor.common.bean

/**
 * 低电压参数: voltages and the temperature in tenths, delays as whole numbers
 */
data class LowVoltageData(
    val delay: Int,
    val delayDev: Int,
    val exCap: Int,
    val exLith: Int,
    val keep: Int,
    val low12v: Int,
    val low24v: Int,
    val lowCap: Int,
    val lowLith: Int,
    val temp: Int
)
