package com.dalrelor.common.bean

/**
 * A no-argument instance requests the original image (imgType 0) via upload (exportMode 0).
 */
data class ExportAlarmImgParamData(
    // 图片类型
    val imgType: Int = 0, // 0:原图 1: 预览图
    val alarmType: Int = 0, // 告警类型
    val exportMode: Int = 0, // 导出方式 0:上报
)
