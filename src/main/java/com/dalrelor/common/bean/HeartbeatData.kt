package com.dalrelor.common.bean

import java.util.ArrayList

/**
 * 心跳页面 所有状态数据
 */
data class HeartbeatData(
    val alarmButton: Int? = null,
    val brake: Int? = null,
    val camera: List<CameraData>? = null,
    val can: Int? = null,
    val door1: Int? = null,
    val door2: Int? = null,
    val gps: Int? = null,
    val heartBeat: Int? = null,
    val highBeam: Int? = null,
    val icCard: Int? = null,
    val ioLeftTurn: Int? = null,
    val ioRightTurn: Int? = null,
    val lowBeam: Int? = null,
    val lte: Int? = null,
    val mic: Int? = null,
    val out12V: Int? = null,
    val out5V: Int? = null,
    val platform: Int? = null,
    val slavePlatform: Int? = null,
    val power: Int? = null,
    val printer: Int? = null,
    val rs232: Int? = null,
    val rs485: Int? = null,
    val sd1: Int? = null,
    val sd2: Int? = null,
    val sdisk: Int? = null,
    val disasterStorage: Int? = null,
    val speedPulse: Int? = null,
    val usb: Int? = null,
    val videoOut: Int? = null,
    val isAlarm: Int? = null,
    val speed: Int? = null,
    val speedMode: Int? = null,
    val logMode: Int? = null,
    val wifi: Int? = null,
    val backupBattery: Int? = null,
    val connections: ArrayList<PlatformData>? = null,
    val loadVoltage: Int? = null,
    val exportVideoStatus: Int? = null,
    val exportVideoProgress: ExportVideoProgress? = null,
)
