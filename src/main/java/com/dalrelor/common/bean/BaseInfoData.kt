/*
 * Holds a device's identity, vehicle and version fields as one immutable record; every property is
 * nullable, so any of them may be absent.
 */
package com.dalrelor.common.bean

/**
 * The generated equals, hashCode and copy cover all twenty-three properties, including the nested
 * disk and peripheral lists.
 */
data class BaseInfoData(
    val carCode: String?,
    val carNum: String?,
    val carNumColor: Int?,
    val height: Int?,
    val devId: String?,
    val devModel: String?,
    val disk: List<DiskData>?,
    val firmwareVer: String?,
    val hardwareVer: String?,
    val pwrMcuVer: String?,
    val pwrHwVer: String?,
    val oemSfVer: String?,
    val initMile: Int?,
    val instDate: Long?,
    val mcuVer: String?,
    val innerVer: String?,
    val phone: String?,
    val mac: String?,
    val pulse: Int?,
    val softwareVer: String?,
    val peripheral: List<PeriInfoData>?,
    val wifiSSID: String?,
    val customerID: String?
)
