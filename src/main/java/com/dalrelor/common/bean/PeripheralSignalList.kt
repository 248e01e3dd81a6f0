/*
 * Wraps a list of PeripheralSignalInfo entries in a single object.
 */
package com.dalrelor.common.bean

data class PeripheralSignalList(
    val signalList: List<PeripheralSignalInfo> // 信号列表
)
