/*
 * Stream settings where most numeric fields default to -1 and list fields to null.
 */
package com.dalrelor.common.bean

data class StreamData(
    var ID: Int,
    var name:String? = "",
    var enabled:Int? = -1,
    var fps: Int? = -1,
    var mirror: Int? = -1,
    var quality:Int? = -1,
    var resolution: Int? = -1,
    val resolutionitem: List<Int>? = null,
    var h_mirror:Int? = -1,
    var v_mirror:Int? = -1,
    var mirrorList: List<RotationInfo>? = null,
    var bitrate: Int?=-1,
) {
    /**
     * Yields only the name, or an empty string if name is null.
     */
    override fun toString(): String {
        return name ?: ""
    }
}
