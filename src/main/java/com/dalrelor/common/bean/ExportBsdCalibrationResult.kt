/*
 * Holds an export's result data string, a status code and a message, all three required and
 * non-null.
 */
package com.dalrelor.common.bean

data class ExportBsdCalibrationResult (
    val data: String, // 导出结果数据
    val status: Int, // 导出状态
    val msg: String,
)
