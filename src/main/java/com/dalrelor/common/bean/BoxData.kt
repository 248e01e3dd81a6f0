/*
 * Describes one indexed box; only palaceChn can change after construction.
 */
package com.dalrelor.common.bean

data class BoxData(
    val boxIndex: Int,
    var palaceChn: Int,
    val size: List<Int>,
    val start: List<Int>
)
