/*
 * Keeps the shared checkList in step with a video's checkbox; remove drops the first matching id,
 * not an index, and checking twice adds the id twice.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.bean.SearchVideoList

internal class VideoCheckListener(private val checkList: ArrayList<Int>) : (SearchVideoList, Boolean) -> Unit {

    override fun invoke(videoList: SearchVideoList, isChecked: Boolean) {
        if (isChecked) {
            checkList.add(videoList.id)
        } else {
            checkList.remove(videoList.id)
        }
    }
}
