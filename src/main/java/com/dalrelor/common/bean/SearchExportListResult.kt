/*
 * Groups SearchExportListData entries into separate backup and main lists.
 */
package com.dalrelor.common.bean

data class SearchExportListResult(
    val backup: List<SearchExportListData>,
    val main: List<SearchExportListData>
)
