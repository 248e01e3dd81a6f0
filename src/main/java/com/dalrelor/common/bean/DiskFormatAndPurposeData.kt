package com.dalrelor.common.bean

// 格式化状态和用途状态
data class DiskFormatAndPurposeData(
    val type: Int,
    val index: Int,
    var formatData: DiskData? = null,
    var purposeData: StoragePurposeData? = null
)
