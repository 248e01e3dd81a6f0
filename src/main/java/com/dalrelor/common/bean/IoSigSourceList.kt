/*
 * Wraps a read-only signal_source_list of SupportMode entries as one object.
 */
package com.dalrelor.common.bean

data class IoSigSourceList(
    val signal_source_list: List<SupportMode>
)
