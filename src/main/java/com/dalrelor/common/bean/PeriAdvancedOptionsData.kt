package com.dalrelor.common.bean

/**
 * Only ID and name are required; other options are nullable, and the mix2 interval fields default
 * to null when omitted.
 */
data class PeriAdvancedOptionsData (
    val ID : Int, //类型
    val name : String,//类型名称
    var volume : Int?, //音量
    val volumeList : List<Int>?,//音量ID列表
    val volumeNameList : List<String>?,//音量名称列表
    var voice : Int?,//语音
    val voiceList : List<Int>?,//语音列表
    val voiceNameList : List<VoiceName>?,//语音名称列表
    var mutePeriod :  MutePeriodTime?,  //语音静音时段
    val detectRegions : List<RadarLevel>?,//检测区域
    var strategy : Int?,//防区策略
    var mix2VoiceMute: Int?, //音区联动·开关静音
    var mix2IntervalEnable : Int? = null, //音区联动·停留时间是否可用
    var mix2Interval : Int? = null, //音区联动·停留时间
    var mix2IntervalList : List<Int>? = null, //音区联动·停留时间范围列表
    var mix2IntervalNameList : List<String>? = null //音区联动·停留时间范围显示列表
)
