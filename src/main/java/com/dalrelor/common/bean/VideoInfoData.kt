/*
 * Holds a video file's id, name and url as one row in a multi-type list.
 */
package com.dalrelor.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 视频文件信息
 */
class VideoInfoData : MultiItemEntity {
    var id: Int = 0
    var name: String = ""
    var url: String = ""

    /**
     * Every instance reports type 2, which picks its row layout.
     */
    override fun getItemType(): Int = 2

}
