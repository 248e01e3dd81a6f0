/*
 * Driving-video display template data: box boundary, editable box list, name and type id.
 */
package com.dalrelor.common.bean

/**
 * 行车视频显示模板数据
 */
data class CvbsShowTypeData(val boxBoundary: List<Int>,
                            val box_list: MutableList<BoxData>,
                            val name: String,
                            val typeId: Int) {
    /**
     * String conversion yields only the name, e.g. for a list showing templates.
     */
    override fun toString(): String {
        return name
    }
}
