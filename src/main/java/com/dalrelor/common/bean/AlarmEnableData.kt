/*
 * Carries mutable alarm enable flags, one nullable Int per alarm feature with each defaulting to
 * -1, plus an optional list of per-alarm entries, so callers can fill or change any field after
 * construction.
 */
package com.dalrelor.common.bean

data class AlarmEnableData(
    var adas: Int? = -1,
    var adasCameraFault: Int? = -1,
    var adasCover: Int? = -1,
    var antiFatigue: Int? = -1,
    var driverExchange: Int? = -1,
    var dsm: Int? = -1,
    var dsmCameraFault: Int? = -1,
    var dsmCover: Int? = -1,
    var fcw: Int? = -1,
    var forward: Int? = -1,
    var identification: Int? = -1,
    var ifraPartition: Int? = -1,
    var ldw: Int? = -1,
    var nearCaution: Int? = -1,
    var noDriver: Int? = -1,
    var overSpeed: Int? = -1,
    var overTime: Int? = -1,
    var pcw: Int? = -1,
    var phoning: Int? = -1,
    var smoking: Int? = -1,
    var virtualBumpers: Int? = -1,
    var handsOff: Int? = -1,
    var noMask: Int? = -1,
    var quadrupleBsd: Int? = -1,
    var list: List<AlarmEnableInfo>? = null
)
