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

/**
 * dp to px. Its JVM name differs from the getter of [dp], which has the same JVM signature.
 */
@JvmName("dpToPx")
fun getDp(dp: Float): Float = dp.dp
