/*
 * Carries an ImageData together with a text message and an integer status.
 */
package com.dalrelor.common.bean

data class PersonFaceResult(
    val image: ImageData,
    val msg: String,
    val status: Int
)
