/*
 * Mutable start and end times of a mute period, both kept as strings.
 */
package com.dalrelor.common.bean

data class MutePeriodTime (
    var startTime: String,
    var endTime: String
)
