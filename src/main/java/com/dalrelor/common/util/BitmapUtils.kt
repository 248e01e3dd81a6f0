/*
 * Encodes a Bitmap as PNG into memory and returns the resulting byte array.
 */
package com.dalrelor.common.util

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

fun bitmap2Bytes(bm: Bitmap): ByteArray {
    val baos = ByteArrayOutputStream()
    bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
    return baos.toByteArray()
}
