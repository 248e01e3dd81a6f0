/*
 * Holds three optional integer display settings, each null until assigned.
 */
package com.dalrelor.common.bean

data class BsdCommonConfigData(
    var calibrationZoneOsd: Int? = null,
    var detectZoneOsd: Int? = null,
    var vehicleIcon: Int? = null
)
