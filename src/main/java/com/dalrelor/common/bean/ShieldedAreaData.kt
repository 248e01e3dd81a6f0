/*
 * Shielded-area settings: an enable flag plus per-device lists of areas.
 */
package com.dalrelor.common.bean

data class ShieldedAreaData(
    var enable: Int,    // 使能：0，不启用；1，启用
    val list: List<ShieldedAreaInfo>,                   // 遮蔽区域数据
)
