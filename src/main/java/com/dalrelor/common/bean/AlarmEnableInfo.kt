/*
 * Mutable record of one alarm type's codes, name and switch value.
 */
package com.dalrelor.common.bean

data class AlarmEnableInfo(var peripheral_type: Int,
                           var alarm_type: Int,
                           var alarm_type_name: String ,
                           var alarm_switch: Int )
