/*
 * Holds a resolution code with height and width, and prints as a size string.
 */
package com.dalrelor.common.bean

data class ResolutionMapData(
    val resolution: Int,
    val hight: Int,
    val width: Int
) {
    /**
     * Width comes first, so width 1920 and hight 1080 print as "1920 * 1080".
     */
    override fun toString(): String {
        return "${width} * ${hight}"
    }
}
