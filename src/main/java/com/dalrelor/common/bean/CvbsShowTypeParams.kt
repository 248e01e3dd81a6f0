package com.dalrelor.common.bean

// 入参
data class CvbsShowTypeParams(
    var curCvbsShowTypeId: Int,
    var box_list: MutableList<BoxData>,
    var outputType: Int? = null)
