/*
 * Holds an optional, mutable list of SteeringDetInfo entries, null by default.
 */
package com.dalrelor.common.bean

data class SteeringDetParam(
    var dev_list:  MutableList<SteeringDetInfo>?=null
) {
}
