/*
 * Wraps the io_cvbs_list array of CVBS entries as one object.
 */
package com.dalrelor.common.bean

data class IoCvbsList(
    var io_cvbs_list: List<IoCvbsData>
)
