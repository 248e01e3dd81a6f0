/*
 * Holds a camera ID, name and three nullable flags defaulting to -1.
 */
package com.dalrelor.common.bean

data class CameraEnable(
    var ID: Int,
    var name: String? = "",
    var enabled: Int? = -1,
    var audio_enable: Int? = -1,
    var record_enable: Int? = -1
) {
    /**
     * Yields only the name, or empty text when the name is null.
     */
    override fun toString(): String {
        return name?:""
    }

}
