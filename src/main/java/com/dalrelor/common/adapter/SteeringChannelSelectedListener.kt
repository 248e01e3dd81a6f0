/*
 * Applies a channel spinner choice to a detection item and notifies the owning adapter's
 * steerSettingListener when the channel actually changes.
 */
package com.dalrelor.common.adapter

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import com.dalrelor.common.bean.PeripheralSignalInfo
import com.dalrelor.common.bean.SteeringDetInfo

/**
 * 检测配置通道选择监听
 */
class SteeringChannelSelectedListener(
    private val item: SteeringDetInfo?,
    private val list: ArrayList<PeripheralSignalInfo>,
    private val adapter: SteeringAdapter
) : OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        item?.let {
            // Skips out-of-range positions and reselection of the current sigId, so a repeated
            // choice does not notify again; a null chanel always accepts the choice.
            if (list.size > position && (it.chanel == null || it.chanel != list[position].sigId)) {
                it.chanel = list[position].sigId
                adapter.steerSettingListener(it)
            }
        }
    }
}
