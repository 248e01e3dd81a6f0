/*
 * Shows rows with a name and an editable value, in one of two layouts chosen by item type 1 or 2,
 * and writes each edit back into that item's value.
 */
package com.dalrelor.common.adapter

import android.text.TextWatcher
import android.widget.EditText
import com.dalrelor.common.R
import com.dalrelor.common.bean.CarInfoParseData
import com.dalrelor.common.util.FPTextWatcher
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CarInfoAdapter(data: List<CarInfoParseData>) :
    BaseMultiItemQuickAdapter<CarInfoParseData, BaseViewHolder>(data) {

    init {
        addItemType(1, R.layout.item_carinfo_list)
        addItemType(2, R.layout.item_carinfo_list_2)
    }

    override fun convert(helper: BaseViewHolder?, item: CarInfoParseData?) {
        helper?.apply {
            setText(R.id.tvName, item?.name)
            val etValue = getView<EditText>(R.id.etValue)
            (etValue.getTag(R.id.etValue) as? TextWatcher)?.let { etValue.removeTextChangedListener(it) }
            etValue.setText(item?.value)
            val watcher = FPTextWatcher() {
                item?.value = getView<EditText>(R.id.etValue).text.toString()
            }
            // The watcher is added only after setText, so loading the bound value does not write
            // back into the item.
            etValue.addTextChangedListener(watcher)
            etValue.setTag(R.id.etValue, watcher)
        }
    }
}
