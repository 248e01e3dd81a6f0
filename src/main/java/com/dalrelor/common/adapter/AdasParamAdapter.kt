package com.dalrelor.common.adapter

import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalrelor.common.R
import com.dalrelor.common.bean.ParamParseData

/**
 * Edits the ADAS geometry values in place (ParamParseData.value); the caller checks the ranges.
 */
class AdasParamAdapter(data: List<ParamParseData>) :
    BaseQuickAdapter<ParamParseData, BaseViewHolder>(R.layout.item_adas_param, data) {

    override fun convert(helper: BaseViewHolder?, item: ParamParseData?) {
        helper ?: return
        item ?: return
        helper.setText(R.id.tvName, item.name)
        helper.setText(R.id.tvRange, "${item.minValue}~${item.maxValue}")
        val etValue = helper.getView<EditText>(R.id.etValue)
        (etValue.tag as? android.text.TextWatcher)?.let { etValue.removeTextChangedListener(it) }
        etValue.setText(item.value.toString())
        // Text that is not a number is kept as out of range so the caller's check refuses it.
        val watcher = object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                item.value = s.toString().toIntOrNull() ?: Int.MIN_VALUE
            }
        }
        etValue.tag = watcher
        etValue.addTextChangedListener(watcher)
    }
}
