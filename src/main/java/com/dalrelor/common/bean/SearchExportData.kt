/*
 * Immutable pair of an export id and an integer status.
 */
package com.dalrelor.common.bean

data class SearchExportData (
    val exportId: Int,
    val status: Int
)
