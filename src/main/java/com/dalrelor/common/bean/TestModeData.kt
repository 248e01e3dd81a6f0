/*
 * Test mode settings; enabled, mode and list all default to null.
 */
package com.dalrelor.common.bean

data class TestModeData(
    var enabled: Int? = null,
    var mode: Int? = null,
    var list: List<ModeLineData>? = null
)
