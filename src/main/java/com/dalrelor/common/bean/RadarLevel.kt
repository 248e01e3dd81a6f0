/*
 * Data holder whose level is fixed while enable, width and height stay mutable.
 */
package com.dalrelor.common.bean

data class RadarLevel(
    val level: Int,
    var enable: Int,
    var width: Int,
    var height: Int
)
