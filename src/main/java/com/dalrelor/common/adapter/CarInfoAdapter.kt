package com.dalrelor.common.adapter

import android.widget.EditText
import com.dalrelor.common.R
import com.dalrelor.common.bean.CarInfoParseData
import com.dalrelor.common.util.FPTextWatcher
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Each item's type picks a layout: 1 or 2. Both layouts need tvName and etValue.
 */
class CarInfoAdapter(data: List<CarInfoParseData>) :
    BaseMultiItemQuickAdapter<CarInfoParseData, BaseViewHolder>(data) {

    init {
        addItemType(1, R.layout.item_carinfo_list)
        addItemType(2, R.layout.item_carinfo_list_2)
    }

    override fun convert(helper: BaseViewHolder?, item: CarInfoParseData?) {
        helper?.apply {
            setText(R.id.tvName, item?.name)
            // Set before this bind's watcher is added, so loading the value does not write it
            // back.
            getView<EditText>(R.id.etValue).setText(item?.value)
            getView<EditText>(R.id.etValue).addTextChangedListener(FPTextWatcher() {
                // Reads the text from the view and writes it to this row's item.
                item?.value = getView<EditText>(R.id.etValue).text.toString()
            })
        }
    }
}
