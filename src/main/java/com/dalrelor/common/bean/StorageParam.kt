/*
 * Storage settings whose nullable fields all default to null, marking values as unset.
 */
package com.dalrelor.common.bean

data class StorageParam(
    var bakRecordStream: Int? = null,
    var mainRecordTime:Int? = null,
    var bakRecordTime:Int? = null,
    var videoCodecType:Int? = null,
    var disk: List<StoragePurposeData>? = null,
) {
}
