/*
 * One labelled row for a multi-type list adapter; type chooses its view, defaulting to 1.
 */
package com.dalrelor.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class CarInfoParseData(
        var fieldName: String,
        var name: String,
        var value: String,
        var type: Int = 1
) : MultiItemEntity {

    override fun getItemType() = type

}
