/*
 * Wraps a list of ResolutionMapData entries.
 */
package com.dalrelor.common.bean

data class ResolutionMapResult(
    val resolutionMap: List<ResolutionMapData>
)
