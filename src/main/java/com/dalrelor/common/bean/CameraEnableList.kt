/*
 * Wraps a read-only list of CameraEnable entries under the field stream.
 */
package com.dalrelor.common.bean

data class CameraEnableList(
    val stream : List<CameraEnable>
)
