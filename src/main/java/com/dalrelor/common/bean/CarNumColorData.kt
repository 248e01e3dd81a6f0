/*
 * Label and numeric code; toString returns only the label.
 */
package com.dalrelor.common.bean

data class CarNumColorData(var name: String, var value: Int) {

    override fun toString(): String {
        return name
    }

}
