/*
 * Pairs the current install location id with an optional list of supported positions, which
 * defaults to null.
 */
package com.dalrelor.common.bean

data class DsmInstallModeParams (
    var dsmInstallLocation: Int, // 当前安装位置 id
    val supportInstallLocationList: List<DsmInstallPosition>? = null, // 支持的安装位置列表
)
