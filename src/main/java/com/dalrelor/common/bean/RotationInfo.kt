/*
 * Holds an id and a mirror value, and its text form shows only the mirror.
 */
package com.dalrelor.common.bean

data class RotationInfo(
    val id: Int,
    val mirror: Int
) {
    /**
     * The id is left out, so RotationInfo(3, 1) prints as "1".
     */
    override fun toString(): String {
        return "$mirror"
    }
}
