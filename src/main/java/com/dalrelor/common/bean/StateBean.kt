/*
 * Mutable name joined with two integers, value and imageId, all required at construction.
 */
package com.dalrelor.common.bean

data class StateBean(
    var name: String,
    var value: Int,
    var imageId: Int
)
