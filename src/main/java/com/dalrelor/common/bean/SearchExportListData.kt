/*
 * Named entry with an id and its list of SearchExportData results.
 */
package com.dalrelor.common.bean

data class SearchExportListData(
    val id: Int,
    val name: String,
    val result: List<SearchExportData>
)
