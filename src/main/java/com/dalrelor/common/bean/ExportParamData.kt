package com.dalrelor.common.bean

/**
 * Unlike the other export params, exportMode is var and can change after construction.
 */
data class ExportParamData(
    var exportMode: Int = 0, // 导出方式 0:上报
)
