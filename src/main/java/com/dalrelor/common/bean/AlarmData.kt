/*
 * Holds one alarm record whose equality and hash use only alarm type and timestamp, so records
 * differing in name, peripheral type or time string match in sets and maps.
 */
package com.dalrelor.common.bean

data class AlarmData(
    val alarmtype: Int,
    val timestamp: Long, // together with alarmtype, identifies an alarm for equality
    val alarmName: String, // 报警名称
    val peripheralType: Int, // 100: ADAS, 101: DSM, 103: BSD
    val alarmTimeStr: String? = null,
) {
    override fun equals(other: Any?): Boolean {
        return if (other !is AlarmData) false else alarmtype == other.alarmtype && timestamp == other.timestamp
    }

    override fun hashCode(): Int = alarmtype.hashCode() * 31 + timestamp.hashCode()

    /**
     * The peripheral type codes listed on the constructor choose the category, and any other code
     * makes all three checks false.
     */
    val isDsmAlarm: Boolean get() = peripheralType == 101

    fun isAdasAlarm(): Boolean = peripheralType == 100

    val isBsdAlarm: Boolean get() = peripheralType == 103
}
