package com.dalrelor.common.util

import android.content.res.Resources
import android.util.TypedValue

/**
 * 说明：dp转px的扩展属性
 */
val Float.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )
