/*
 * Turns optional per-alarm SenseInfo records and a generic alarm list into one flat, labelled list
 * of alarm settings for display. parseSenseInfoList fills in each named field that is present: it
 * sets a type key, a localized name from the Context, an enable flag read from the matching
 * AlarmEnableData field, and a peripheral group (ADAS or DSM). It then walks enableData.list and
 * matches each entry by alarm_type against alarm_list, attaching enable and speed/report data, or
 * builds a new SenseInfo when nothing matches. Finally it gathers the eye-close, blink and yawn
 * entries under a single parent entry. The SenseInfo objects held in the fields and in alarm_list
 * are changed in place rather than copied.
 */
package com.dalrelor.common.bean

import android.content.Context
import com.dalrelor.common.R

/**
 * Every property is nullable and defaults to null, so any alarm missing from the source data is
 * simply left out of the parsed list.
 */
data class AlarmSenseData(
    var adasCameraFault: SenseInfo? = null,
    var adasCover: SenseInfo? = null,
    var adas: SenseInfo? = null,
    var antiFatigue: SenseInfo? = null,
    var driverExchange: SenseInfo? = null,
    var dsmCameraFault: SenseInfo? = null,
    var dsmCover: SenseInfo? = null,
    var dsm: SenseInfo? = null,
    var fcw: SenseInfo? = null,
    var forward: SenseInfo? = null,
    var identification: SenseInfo? = null,
    var ifraPartition: SenseInfo? = null,
    var ldw: SenseInfo? = null,
    var nearCaution: SenseInfo? = null,
    var noDriver: SenseInfo? = null,
    var overSpeed: SenseInfo? = null,
    var overTime: SenseInfo? = null,
    var pcw: SenseInfo? = null,
    var phoning: SenseInfo? = null,
    var smoking: SenseInfo? = null,
    var virtualBumpers: SenseInfo? = null,
    var handsOff: SenseInfo? = null,
    var noMask: SenseInfo? = null,

    var alarm_list: MutableList<SenseInfo>? = null
) {
    /**
     * Stored in peripheral_type for the lane, collision, pedestrian, bumper and ADAS cover/fault
     * entries.
     */
    private val adasType = 100

    /**
     * Stored in peripheral_type for the driver-facing entries, including handsOff and noMask.
     */
    private val dsmType = 101

    /**
     * The output order is fixed: the named DSM entries, then the ADAS entries, then handsOff and
     * noMask, then the enableData.list entries in their own order, and last the composite entry.
     * If speedAndReportParams is null, every matched list alarm gets a null speedAndReportData.
     */
    fun parseSenseInfoList(
        context: Context,
        enableData: AlarmEnableData,
        speedAndReportParams: AlarmSpeedAndReportParams? = null,
    ): List<SenseInfo> = mutableListOf<SenseInfo>().apply {
        // Each named block follows the same pattern. enable is true only when the flag equals
        // exactly 1, so 0 or any other value leaves the alarm shown as disabled.
        antiFatigue?.let {
            it.type = "antiFatigue"
            it.name = context.getString(R.string.tired)
            it.more = true
            it.enable = enableData.antiFatigue == 1
            it.peripheral_type = dsmType
            add(it)
        }
        forward?.let {
            it.type = "forward"
            it.name = context.getString(R.string.alarm_setting_careful2)
            it.more = true
            it.enable = enableData.forward == 1
            it.peripheral_type = dsmType
            add(it)
        }
        phoning?.let {
            it.type = "phoning"
            it.name = context.getString(R.string.alarm_setting_call)
            it.more = true
            it.enable = enableData.phoning == 1
            it.peripheral_type = dsmType
            add(it)
        }
        smoking?.let {
            it.type = "smoking"
            it.name = context.getString(R.string.alarm_setting_smoke)
            it.more = true
            it.enable = enableData.smoking == 1
            it.peripheral_type = dsmType
            add(it)
        }
        ifraPartition?.let {
            it.type = "ifraPartition"
            it.name = context.getString(R.string.infrared_blocking)
            it.more = true
            it.enable = enableData.ifraPartition == 1
            it.peripheral_type = dsmType
            add(it)
        }
        driverExchange?.let {
            it.type = "driverExchange"
            it.name = context.getString(R.string.alarm_setting_driver_change)
            it.more = true
            it.enable = enableData.driverExchange == 1
            it.peripheral_type = dsmType
            add(it)
        }
        noDriver?.let {
            it.type = "noDriver"
            it.name = context.getString(R.string.alarm_setting_driver_problem)
            it.more = true
            it.enable = enableData.noDriver == 1
            it.peripheral_type = dsmType
            add(it)
        }
        dsmCover?.let {
            it.type = "dsmCover"
            it.name = context.getString(R.string.alarm_setting_dsm_shade)
            it.more = true
            it.enable = enableData.dsmCover == 1
            it.peripheral_type = dsmType
            add(it)
        }
        identification?.let {
            it.type = "identification"
            it.name = context.getString(R.string.alarm_face_reco)
            it.more = true
            it.enable = enableData.identification == 1
            it.peripheral_type = dsmType
            add(it)
        }
        // The camera-fault entries and virtualBumpers set more to false. Every other named entry
        // sets it to true.
        dsmCameraFault?.let {
            it.type = "dsmCameraFault"
            it.name = context.getString(R.string.alarm_setting_dsm_problem)
            it.more = false
            it.enable = enableData.dsmCameraFault == 1
            it.peripheral_type = dsmType
            add(it)
        }
        ldw?.let {
            it.type = "ldw"
            it.name = context.getString(R.string.alarm_setting_ldwalarm)
            it.more = true
            it.enable = enableData.ldw == 1
            it.peripheral_type = adasType
            add(it)
        }
        nearCaution?.let {
            it.type = "nearCaution"
            it.name = context.getString(R.string.alarm_setting_fcwtoonear)
            it.more = true
            it.enable = enableData.nearCaution == 1
            it.peripheral_type = adasType
            add(it)
        }
        fcw?.let {
            it.type = "fcw"
            it.name = context.getString(R.string.alarm_setting_fcwalarm)
            it.more = true
            it.enable = enableData.fcw == 1
            it.peripheral_type = adasType
            add(it)
        }
        virtualBumpers?.let {
            it.type = "virtualBumpers"
            it.name = context.getString(R.string.alarm_virtual_bumper)
            it.more = false
            it.enable = enableData.virtualBumpers == 1
            it.peripheral_type = adasType
            add(it)
        }
        pcw?.let {
            it.type = "pcw"
            it.name = context.getString(R.string.alarm_safe_alarm_crash)
            it.more = true
            it.enable = enableData.pcw == 1
            it.peripheral_type = adasType
            add(it)
        }
        adasCover?.let {
            it.type = "adasCover"
            it.name = context.getString(R.string.alarm_setting_adas_shade)
            it.more = true
            it.enable = enableData.adasCover == 1
            it.peripheral_type = adasType
            add(it)
        }
        adasCameraFault?.let {
            it.type = "adasCameraFault"
            it.name = context.getString(R.string.alarm_setting_adas_problem)
            it.more = false
            it.enable = enableData.adasCameraFault == 1
            it.peripheral_type = adasType
            add(it)
        }
        // Although these two come after the ADAS entries, they are tagged with dsmType, so the
        // list is not grouped strictly by peripheral.
        handsOff?.let {
            it.type = "handsOff"
            it.name = context.getString(R.string.alarm_steering_wheel)
            it.more = true
            it.enable = enableData.handsOff == 1
            it.peripheral_type = dsmType
            add(it)
        }
        noMask?.let {
            it.type = "noMask"
            it.name = context.getString(R.string.alarm_no_mask)
            it.more = true
            it.enable = enableData.noMask == 1
            it.peripheral_type = dsmType
            add(it)
        }


        // If enableData.list is null, this step adds nothing and only the named entries and the
        // possible composite remain.
        enableData.list?.forEach { data ->
            // 根据alarm_type知道属于哪一部分数据
            val info = alarm_list?.find { value -> value.alarm_type == data.alarm_type }
            if (info != null) {
                // This stays null when no parameter entry has the same alarm_type.
                info.speedAndReportData =
                    speedAndReportParams?.list?.find { value -> value.alarm_type == info.alarm_type }
                info.enableData = data
                info.more = true
                info.enable = info.enableData?.alarm_switch == 1
                // Eye-close, blink and yawn entries are enriched here but not added on their own.
                // They appear only as children of the composite entry built after this loop, which
                // is why that step must run second: it reads the enableData this loop has just
                // set.
                if (!info.isCompose()) {
                    add(info)
                }
            } else {
                // An enable entry with no counterpart in alarm_list (or a null alarm_list) becomes
                // a bare row. It has zeroed settings, more set to false, and a name taken from
                // alarm_type_name.
                add(
                    SenseInfo(
                        custom = 0,
                        level = 0,
                        localInterval = 0,
                        platformInterval = 0,
                        more = false,
                        enable = data.alarm_switch == 1,   // 开关状态
                        peripheral_type = data.peripheral_type,
                        name = data.alarm_type_name,
                        enableData = data
                    )
                )
            }
        }
        alarm_list?.let {
            val compose = it.getComposeAlarm()
            if (compose.isNotEmpty()) {
                // The parent copies its settings from the first composite child. For example, if
                // alarm_list is [yawn, eyeClose], the parent takes yawn's level and intervals and
                // lists both as children. If that first child matched no enable entry, its
                // enableData is null and the parent shows as disabled.
                add(
                    SenseInfo(
                        custom = compose[0].custom,
                        level = compose[0].level,
                        localInterval = compose[0].localInterval,
                        platformInterval = compose[0].platformInterval,
                        value = compose[0].value,
                        enable = compose[0].enableData?.alarm_switch == 1,
                        peripheral_type = compose[0].peripheral_type,
                        name = context.getString(R.string.physiological_fatigue_alarm),
                        enableData = compose[0].enableData,
                        speedAndReportData = compose[0].speedAndReportData,
                        children = compose
                    )
                )
            }
        }

    }

    /**
     * filter keeps the order of alarm_list, which decides which child counts as compose[0].
     */
    private fun MutableList<SenseInfo>.getComposeAlarm(): List<SenseInfo> {
        return this.filter { item -> item.isCompose() }
    }

    /**
     * True when any one of the three flags is set on the entry.
     */
    private fun SenseInfo.isCompose(): Boolean {
        return isEyeClose || isBlink || isYawn
    }
}
