/*
 * Carries only the export mode, which defaults to 0, the value its comment marks as report.
 */
package com.dalrelor.common.bean

data class ExportBsdCalibrationParams(
    val exportMode: Int = 0, // 导出方式 0:上报
)
