package com.dalrelor.common.bean

/**
 * 外设信息
 */
data class PeriInfoData(
    val devId: String?,// 探头设备序列号
    val hardwareVer: String?,// 探头硬件版本
    val devModel: String?,// 探头型号
    val firmwareVer: String?,// 探头固件版本
    val mcuVer: String?,// 摄像头MCU版本
    val pwrMcuVer: String?// 摄像头电源MCU版本
)
