/*
 * Immutable pairing of an integer id with a display name.
 */
package com.dalrelor.common.bean

data class SpinnerAdapterData(
    val id: Int,
    val name: String
) {
    /**
     * Returning only the name means text built from toString shows the label, not the generated
     * data-class text.
     */
    override fun toString(): String {
        return name
    }
}
