/*
 * Holds four boundary line positions and turns them into a list of named, range-limited entries
 * for display or editing. parseWheelList reads each nullable property, substitutes 0 for null,
 * caps it at that line's maximum, and pairs it with a localized label from the given Context.
 */
package com.dalrelor.common.bean

import android.content.Context
import com.dalrelor.common.R

/**
 * The properties default to -1, and parseWheelList passes -1 through unchanged because it applies
 * only an upper cap, with no lower bound.
 */
data class WheelParamData(
    var bottomLine: Int? = -1,
    var leftLine: Int? = -1,
    var rightLine: Int? = -1,
    var topLine: Int? = -1,
){
    //下边线	0~1079
    //左边线	0~1919
    //右边线	0~1919
    //上边线	0~1079
    fun parseWheelList(context: Context):List<ParamParseData>{
        // Builds entries in the fixed order bottom, left, right, top. Each fieldName equals its
        // property name.
        val list:MutableList<ParamParseData> = ArrayList()
        // For example, a bottomLine of 1200 gives a value of 1079, and a null bottomLine gives 0.
        list.add(
            ParamParseData(
                fieldName = "bottomLine",
                name = context.getString(R.string.the_horizontal_line_below),
                value = (bottomLine ?: 0).coerceAtMost(1079),
                maxValue = 1079,
                drawLine = true,
            )
        )

        list.add(
            ParamParseData(
                fieldName = "leftLine",
                name = context.getString(R.string.the_vertical_line_left),
                value = (leftLine ?: 0).coerceAtMost(1919),
                maxValue = 1919,
                drawLine = true,
            )
        )

        list.add(
            ParamParseData(
                fieldName = "rightLine",
                name = context.getString(R.string.the_vertical_line_right),
                value = (rightLine ?: 0).coerceAtMost(1919),
                maxValue = 1919,
                drawLine = true,
            )
        )

        list.add(
            ParamParseData(
                fieldName = "topLine",
                name = context.getString(R.string.the_horizontal_line_up),
                value = (topLine ?: 0).coerceAtMost(1079),
                maxValue = 1079,
                drawLine = true,
            )
        )
        return list
    }
}
