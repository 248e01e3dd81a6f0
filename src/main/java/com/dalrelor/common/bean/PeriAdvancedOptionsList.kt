/*
 * Wraps the list of advanced option entries in one data object.
 */
package com.dalrelor.common.bean

data class PeriAdvancedOptionsList (
    val advancedOptions : List<PeriAdvancedOptionsData>
)
