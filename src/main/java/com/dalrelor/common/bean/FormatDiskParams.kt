package com.dalrelor.common.bean

/**
 * 格式化磁盘数据结构
 *
 */
data class FormatDiskParams(val disk: List<FormatDiskData>)
