/*
 * Identifies one disk to format by a type and index, both mutable.
 */
package com.dalrelor.common.bean

data class FormatDiskData(var type: Int, var index: Int)
