/*
 * Read-only group that pairs a name with a list of ModeData entries.
 */
package com.dalrelor.common.bean

data class ModeLineData (
    val name: String,
    val item: List<ModeData>
)
