/*
 * An id and name pair whose toString returns only the name, so it shows as its label.
 */
package com.dalrelor.common.bean

data class DsmInstallPosition (
    val id: Int, // 安装位置 id
    val name: String, // 安装位置描述
){
    override fun toString(): String {
        return name
    }
}
