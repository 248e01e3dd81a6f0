/*
 * One disk entry with required type, index and use type values.
 */
package com.dalrelor.common.bean

data class StoragePurposeData (
    var type:Int,
    var index : Int,
    var useType : Int,
) {
}
