/*
 * Start and end times kept as nullable strings, with no parsing here.
 */
package com.dalrelor.common.bean

data class ScreenSaverShowPeriod(
    val startTime: String?,
    val endTime: String?
)
