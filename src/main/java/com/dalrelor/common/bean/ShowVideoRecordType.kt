/*
 * Mutable holder pairing a date string with three independent boolean flags.
 */
package com.dalrelor.common.bean

data class ShowVideoRecordType (
    var videoDate: String,
    var showMain: Boolean,
    var showBackup: Boolean,
    var showAlarm: Boolean
)
