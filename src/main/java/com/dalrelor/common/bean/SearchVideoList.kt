/*
 * Groups video segments under a non-null id and name.
 */
package com.dalrelor.common.bean

data class SearchVideoList(
        val id: Int,
        val name: String,
        val video: List<SearchVideoData>
)
