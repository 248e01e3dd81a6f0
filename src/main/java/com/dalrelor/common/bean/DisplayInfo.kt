package com.dalrelor.common.bean

/**
 * Holds one nullable Int per setting or calibration item and an optional list of FastDisplay
 * entries. Omitted Int arguments become 0, but an explicit null is still accepted, so readers must
 * handle both. fastArray defaults to null rather than an empty list. Being a data class, equality
 * and copy() cover every property.
 */
data class DisplayInfo(
    val ICSetting: Int? = 0,
    val IOSetting: Int? = 0,
    val adasDemarcate: Int? = 0,
    val asdAlarmSetting: Int? = 0,
    val bsdAlarmSetting: Int? = 0,
    val bsdDemarcate: Int? = 0,
    val carSetting: Int? = 0,
    val diskSetting: Int? = 0,
    val dsmDemarcate: Int? = 0,
    val TestModeSetting: Int? = 0,
    val TheftSetting: Int? = 0,
    val faceRegister: Int? = 0,
    val cvbsSetting: Int? = 0,
    val faceSetting: Int? = 0,
    val fastSetting: Int? = 0,
    val identificationSetting: Int? = 0,
    val netSetting: Int? = 0,
    val powerSetting: Int? = 0,
    val wheelDemarcate: Int? = 0,
    val aisleDemarcate: Int? = 0,
    val overTimeSetting: Int? = 0,
    val overSpeedSetting: Int? = 0,
    val streamSetting: Int? = 0,
    val otherSetting: Int? = 0,
    val loadSetting: Int? = 0,
    val alcoholDetect: Int? = 0,
    val steeringSetting:Int? = 0,
    val screensaverCustom:Int? = 0,
    val speedSetting:Int? = 0,
    val deviceTimeSetting:Int? = 0,
    val fastArray: List<FastDisplay>? = null
)
