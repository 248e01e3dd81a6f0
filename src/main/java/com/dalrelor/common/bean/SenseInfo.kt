/*
 * Holds one configurable sensing or alarm entry: level, intervals, enable flag, optional left and
 * right values, alarm settings, and optional children that nest entries into a tree. The category
 * checks compare peripheral_type and alarm_type against fixed codes, so an entry whose code is
 * null matches none of them.
 */
package com.dalrelor.common.bean

data class SenseInfo(var custom: Int, var level: Int,
                     var localInterval: Int, var platformInterval: Int,
                     var value :Int? = null,
                     var type :String? = null,
                     var name: String? = null,
                     var more  :Boolean = true,
                     var enable:Boolean = false,
                     var leftValue : Int? = null,
                     var rightValue: Int? = null,
                     var alarm_type : Int? = null,  //4闭眼，5打哈欠，6眨眼
                     var peripheral_type : Int? = null, //100是ADAS，101是DMS，104其他，105异常类型报警
                     var alarm_type_name :String? =null,
                     var enableData : AlarmEnableInfo? = null,
                     var speedAndReportData: AlarmSpeedAndReportData? = null,
                     var children:List<SenseInfo>?    = null)
{
    /**
     * The four peripheral checks test the distinct codes 101, 100, 105 and 104, so at most one of
     * them is true for any entry.
     */
    fun isDsmType(): Boolean {
        return peripheral_type == 101
    }
    fun isAdasType(): Boolean {
        return peripheral_type == 100
    }
    fun isAbnormalType(): Boolean {
        return peripheral_type == 105
    }
    fun isOtherType(): Boolean {
        return peripheral_type == 104
    }

    /**
     * These getters are recomputed from alarm_type on every read; being declared in the body, they
     * are not part of the data class equals or copy.
     */
    val isEyeClose: Boolean get() {
        return alarm_type == 4
    }
    val isBlink: Boolean get() {
        return alarm_type == 6
    }
    val isYawn: Boolean get() {
        return alarm_type == 5
    }

}
