/*
 * Mutable holder of language, time zone, date, location and operator settings; every parameter has
 * a default, so a no-argument constructor exists.
 */
package com.dalrelor.common.bean

data class MiscInfoData (
    var instPos: Int = 0,
    var language: Int = 0,
    var langList: List<LanguageData>? = null,
    var timeVersion: Int = 0,
    var timeZone: Int = 0,
    var area:String? ="",
    var city:String? ="",
    var timeDate:Long? = 0,//当时日期和时间
    var dateTime:String? = "",//当时日期和时间
    var timeType:Int? = 0,
    var operator_enable:Int? = null,
    var operator_id:String? = null,
    var operator_code:String? = null,
    var rsa_pubkey:String? = null

)
