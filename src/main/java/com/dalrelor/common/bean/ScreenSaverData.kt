/*
 * Screen saver settings: an integer enable flag, plus a period and a format that may be null.
 */
package com.dalrelor.common.bean

data class ScreenSaverData(
    val screenSaverEnable: Int,
    val screenSaverShowPeriod: ScreenSaverShowPeriod?,
    val screenFormat: Int?
)
