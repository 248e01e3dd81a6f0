/*
 * Holds a named, mutable Point value, with optional min and max Points that default to null.
 */
package com.dalrelor.common.bean

import android.graphics.Point

data class PointParseData(
    var fieldName: String,
    var name: String,
    var value: Point,
    var minPoint: Point? = null,
    var maxPoint: Point? = null
)
