package com.dalrelor.common.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalrelor.common.R
import com.dalrelor.common.bean.AlarmData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Read-only alarm log of a calibration screen; callers put the newest alarm first.
 */
class AlarmAdapter(data: MutableList<AlarmData>) :
    BaseQuickAdapter<AlarmData, BaseViewHolder>(R.layout.item_alarm_list, data) {

    override fun convert(helper: BaseViewHolder?, item: AlarmData?) {
        item ?: return
        helper?.setText(R.id.tvAlarmName, item.alarmName)
        // The device's own time text when it sends one, else the timestamp (seconds).
        helper?.setText(R.id.tvAlarmTime, item.alarmTimeStr
            ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(item.timestamp * 1000)))
    }
}
