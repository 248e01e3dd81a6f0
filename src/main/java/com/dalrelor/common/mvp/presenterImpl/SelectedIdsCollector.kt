/*
 * Rebuilds checkList from the given videos, keeping ids of selected entries that have one:
 * selected 4, selected null and unselected 7 leave [4].
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.bean.SearchVideoData

internal class SelectedIdsCollector(private val checkList: ArrayList<Int>) : (List<SearchVideoData>) -> Unit {

    override fun invoke(copy: List<SearchVideoData>) {
        checkList.clear()
        checkList.addAll(copy.filter { it.select && it.id != null }.map { it.id!! })
    }
}
