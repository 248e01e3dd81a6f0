/*
 * Lists alarm videos for export with a checkbox per row, and uses the row at position 0 as a
 * column-header row. Each bind first detaches the checkbox listener and sets the checked state
 * from the item's select flag. It then attaches a new listener: the header's listener sets select
 * on every item, while other rows set only their own. Both report the whole data list to the
 * callback set through setOnCheckListener.
 */
package com.dalrelor.common.adapter

import android.graphics.Color
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import com.dalrelor.common.R
import com.dalrelor.common.bean.SearchVideoData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AlarmVideoExportAdapter(data: List<SearchVideoData>) :
    BaseQuickAdapter<SearchVideoData, BaseViewHolder>(R.layout.item_alarm_video_export_list, data) {

    /**
     * Receives the full data list after any checkbox change. The checkbox lambdas read this field
     * when they fire, so a listener set after binding still applies.
     */
    private var checkListener: (List<SearchVideoData>) -> Unit = {

    }

    fun setOnCheckListener(listener: (List<SearchVideoData>) -> Unit) {
        this.checkListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: SearchVideoData?) {
        helper?.apply {
            // Apply the bound item's state before any listener is attached, so a recycled row's
            // state does not fire the select-all listener.
            getView<CheckBox>(R.id.cbSelect).setOnCheckedChangeListener(null)
            getView<CheckBox>(R.id.cbSelect).isChecked = item?.select == true
            // Position 0 still has a data item bound, so the header checkbox shows that first
            // item's select flag, and select-all includes it.
            if (layoutPosition == 0) {
                setText(R.id.tvId, mContext.getString(R.string.export_video_id))
                setText(R.id.tvType, mContext.getString(R.string.search_video_alarm_type))
                setText(R.id.tvStartTime, mContext.getString(R.string.start_time))
                setText(R.id.tvEndTime, mContext.getString(R.string.end_time))

                setBackgroundColor(R.id.layout, ContextCompat.getColor(mContext, R.color.black_60))

                // The header row's checkbox selects or clears every row
                getView<CheckBox>(R.id.cbSelect).setOnCheckedChangeListener { buttonView, isChecked ->
                    for (data1 in data) {
                        data1.select = isChecked
                    }
                    checkListener(data)
                    // Rebinding is posted rather than run inside the checked-change callback, so
                    // every row redraws with the new flags after the callback returns.
                    buttonView.post {
                        notifyDataSetChanged()
                    }
                }
            } else {
                setBackgroundColor(R.id.layout, Color.TRANSPARENT)

                // The shown ID is the row position, so with the header at 0 the first ordinary row
                // shows 1.
                setText(R.id.tvId, helper.layoutPosition.toString())
                setText(R.id.tvType, item?.alarmName)
                // Each space becomes a line break, so a value with one space shows as two lines.
                setText(R.id.tvStartTime, item?.startTime?.replace(" ", "\n"))
                setText(R.id.tvEndTime, item?.endTime?.replace(" ", "\n"))

                getView<CheckBox>(R.id.cbSelect).setOnCheckedChangeListener { _, isChecked ->
                    item?.select = isChecked
                    checkListener(data)
                }
            }
            // This is the same value set before the listener was attached, so the state does not
            // change and the new listener is not called.
            getView<CheckBox>(R.id.cbSelect).isChecked = item?.select == true
        }
    }
}
