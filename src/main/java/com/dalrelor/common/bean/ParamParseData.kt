/*
 * Mutable record of one numeric parameter, with bounds defaulting to zero through Int.MAX_VALUE.
 */
package com.dalrelor.common.bean

data class ParamParseData (
    var fieldName : String,
    var name : String,
    var value : Int,
    var minValue : Int = 0,
    var maxValue : Int = Int.MAX_VALUE,
    var type : Int = 0,//0权重  1等级
    var drawLine : Boolean = false //是否画线
) {
}
