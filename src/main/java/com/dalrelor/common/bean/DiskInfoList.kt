/*
 * Wraps the disk list, each DiskData giving free and total space as strings.
 */
package com.dalrelor.common.bean

data class DiskInfoList(
    val disk: List<DiskData>
)
