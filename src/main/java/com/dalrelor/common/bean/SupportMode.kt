/*
 * Pairs an id with a name; toString returns only the name.
 */
package com.dalrelor.common.bean

data class SupportMode(
    var id: Int,
    var name: String
) {
    override fun toString(): String {
        return name
    }
}
