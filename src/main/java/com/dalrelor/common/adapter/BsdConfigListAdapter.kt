/*
 * Shows calibration configs as rows with the config id and title, plus a button that passes that
 * row's item to the callback set through setOnUseListener.
 */
package com.dalrelor.common.adapter

import android.util.Log
import android.widget.Button
import com.dalrelor.common.R
import com.dalrelor.common.bean.BsdCalibrationData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BsdConfigListAdapter(data: List<BsdCalibrationData>) :
    BaseQuickAdapter<BsdCalibrationData, BaseViewHolder>(R.layout.item_bsd_config_list, data) {

    private var checkListener: (BsdCalibrationData) -> Unit = {

    }

    fun setOnUseListener(listener: (BsdCalibrationData) -> Unit) {
        this.checkListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: BsdCalibrationData?) {
        helper?.apply {
            setText(R.id.tvName, item?.confId.toString())
            setText(R.id.tvType, item?.title)

            Log.e("Config", "item " + item)
            setVisible(R.id.btnCheck, true)
            // The click lambda reads checkListener when clicked, so a listener set after binding
            // still applies. The button is made visible again on each bind.
            getView<Button>(R.id.btnCheck).setOnClickListener {
                checkListener(item!!)
            }
        }
    }
}
