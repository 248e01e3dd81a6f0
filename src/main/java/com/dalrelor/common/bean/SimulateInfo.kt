/*
 * Immutable type and optional fields, with associated defaulting to -1 and desc to null, while
 * rate stays mutable.
 */
package com.dalrelor.common.bean

data class SimulateInfo(
    val alarmType: Int,
    val associated: Int? = -1,
    val desc: String? = null,
    var rate: Int
)
