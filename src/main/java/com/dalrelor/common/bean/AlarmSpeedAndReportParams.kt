package com.dalrelor.common.bean

/**
 * 报警参数
 */
data class AlarmSpeedAndReportParams(
                          val list: List<AlarmSpeedAndReportData>
                          )
