/*
 * Mutable pair of an integer id and a name, both required.
 */
package com.dalrelor.common.bean

data class ModeData(
    var id: Int,
    var name: String
)
