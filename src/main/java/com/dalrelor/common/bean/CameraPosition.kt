/*
 * Pairs a numeric id with a position label; toString returns only the label.
 */
package com.dalrelor.common.bean

data class CameraPosition(
    val id: Int,
    val position: String
){
    override fun toString(): String {
        return position
    }
}
