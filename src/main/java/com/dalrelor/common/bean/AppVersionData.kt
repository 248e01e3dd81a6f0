/*
 * Immutable holder for one version string; equality compares that string.
 */
package com.dalrelor.common.bean

data class AppVersionData(
    val appVer: String
)
