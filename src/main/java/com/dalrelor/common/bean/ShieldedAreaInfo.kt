/*
 * Holds one device's shielded areas; devId defaults to -1 and item to null.
 */
package com.dalrelor.common.bean

data class ShieldedAreaInfo(
    val devId: Int = -1,                                // 设备ID
    val item: ArrayList<ShieldedArea>? = null,          // 遮蔽区域数据
)
