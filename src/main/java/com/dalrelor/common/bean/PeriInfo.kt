/*
 * Immutable pair of a peripheral's name and its integer type code.
 */
package com.dalrelor.common.bean

data class PeriInfo (
    val name : String, //外设名称
    val type : Int
)
