/*
 * Mutable speed and mode integers, plus an optional unit that is null unless given.
 */
package com.dalrelor.common.bean

data class SpeedData(
    var speed: Int,
    var speedMode: Int,
    var speedUnit: Int? = null
)
