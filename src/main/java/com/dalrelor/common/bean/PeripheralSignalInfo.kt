/*
 * Pairs a signal id with its name; string conversion yields only the name.
 */
package com.dalrelor.common.bean

data class PeripheralSignalInfo(
    val sigId: Int, // 信号Id
    val sigName: String // 信号名称
) {
    override fun toString(): String {
        return sigName
    }
}
