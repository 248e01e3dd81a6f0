/*
 * Carries search results: grouped backup and main lists plus a flat alarm list, any of which may
 * be null.
 */
package com.dalrelor.common.bean

data class SearchVideoResult(
        val backup: List<SearchVideoList>? = null,
        val main: List<SearchVideoList>? = null,
        val alarm: List<SearchVideoData>? = null
)
