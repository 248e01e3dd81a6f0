/*
 * Pairs a numeric id with a name as an immutable value.
 */
package com.dalrelor.common.bean

data class FastDisplay(
    val id: Int,
    val name: String
)
