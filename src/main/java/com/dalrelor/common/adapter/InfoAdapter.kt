/*
 * Binds each InfoBean to a list row by putting its name in tvName and its info in tvValue; a null
 * holder binds nothing.
 */
package com.dalrelor.common.adapter

import com.dalrelor.common.R
import com.dalrelor.common.bean.InfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class InfoAdapter(data: MutableList<InfoBean>) :
    BaseQuickAdapter<InfoBean, BaseViewHolder>(R.layout.item_info_list, data) {

    override fun convert(helper: BaseViewHolder?, item: InfoBean?) {
        helper?.setText(R.id.tvName, item?.name)
        helper?.setText(R.id.tvValue, item?.info)
    }
}
