/*
 * Holds a driver's licence and qualification details as immutable strings; the qualification
 * number, its validity term and the certifying authority default to empty.
 */
package com.dalrelor.common.bean

data class ICCardData(
    val driverName: String,
    val drivingLicenseNum: String,
    /**
     * 格式"yyyyMMdd"
     */
    val drivingLicenseValidTerm: String,
    val qualificationNum: String = "",
    /**
     * 格式"yyyyMMdd"
     */
    val qualificationValidTerm: String = "",
    /**
     * 从业资格证证书发证机构名称
     */
    val certifyingAuthority: String = ""
)
