/*
 * Immutable holder pairing a list of PersonData with two integer counts.
 */
package com.dalrelor.common.bean

data class QueryPersonResult(
    val driverList: List<PersonData>,
    val driverListNum: Int,
    val driverTotalNum: Int,
)
