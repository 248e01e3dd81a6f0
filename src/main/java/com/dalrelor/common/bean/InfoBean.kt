/*
 * Holds a read-only name paired with its info text.
 */
package com.dalrelor.common.bean

data class InfoBean(
    val name: String,
    val info: String
)
