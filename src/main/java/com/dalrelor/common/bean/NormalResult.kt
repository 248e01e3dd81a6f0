/*
 * Generic immutable result that pairs an integer status and a message with a typed payload.
 */
package com.dalrelor.common.bean

data class NormalResult<T>(
    val status: Int,
    val msg: String,
    val data: T
)
