/*
 * Holds a list of area strings and a map from string keys to string lists.
 */
package com.dalrelor.common.bean

data class RegionData(
    val area: List<String>,
    val cities: Map<String, List<String>>
)
