package com.dalrelor.common.bean

/**
 * 推送日志
 */
data class PushLogData(
    var logType: Int, // 日志类型
    var saveType: Int, // 保存类型
    var startDate: String, // 日志开始时间
    var endDate: String // 日志结束时间
)
