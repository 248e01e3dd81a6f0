/*
 * Pairs a sensor output id with a name, and toString returns only the name.
 */
package com.dalrelor.common.bean

data class SensorOutType (
        val id :Int,
        val name : String){
    override fun toString(): String {
        return name
    }
}
