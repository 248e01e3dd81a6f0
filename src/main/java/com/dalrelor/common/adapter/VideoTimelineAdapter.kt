/*
 * Shows one row per SearchVideoList with a checkbox and a TimelineView that spans startTime to
 * endTime. Checked items are kept in checkedItems rather than in the views, so check state
 * survives row recycling. Each toggle is reported through the listener given to
 * setOnCheckListener. Each video's start and end are reduced to HHmm integers and drawn as
 * segments on the timeline.
 */
package com.dalrelor.common.adapter

import android.widget.CheckBox
import com.dalrelor.common.R
import com.dalrelor.common.bean.SearchVideoList
import com.dalrelor.common.bean.TimelineData
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.widget.TimelineView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VideoTimelineAdapter(data: MutableList<SearchVideoList>) :
    BaseQuickAdapter<SearchVideoList, BaseViewHolder>(R.layout.item_video_timeline, data) {

    /**
     * Bounds in "HH:mm" form are shared by all rows and read at bind time, so a change shows only
     * after the rows are rebound.
     */
    var startTime = "00:00"
    var endTime = "23:59"

    override fun convert(helper: BaseViewHolder?, item: SearchVideoList?) {
        helper?.let {
            it.getView<CheckBox>(R.id.cbCamera).text = item?.name
            // The old listener is cleared first, so restoring a recycled row's checked state does
            // not fire the previous item's callback or alter checkedItems.
            it.getView<CheckBox>(R.id.cbCamera).setOnCheckedChangeListener(null)
            it.getView<CheckBox>(R.id.cbCamera).isChecked = item != null && checkedItems.contains(item)
            it.setText(R.id.tvStartTime, startTime)
            it.setText(R.id.tvEndTime, endTime)
            it.getView<CheckBox>(R.id.cbCamera)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) checkedItems.add(item!!) else checkedItems.remove(item!!)
                    checkListener.invoke(item!!, isChecked)
                }
        }
        helper?.let {
            val timelineView = it.getView<TimelineView>(R.id.timelineView)
            timelineView?.let { v ->
                // Times are mapped to HHmm integers, e.g. "08:30" -> 830
                val minProgress = startTime.replace(":", "").toIntOrNull() ?: 0
                // With the defaults this gives 0..2359. A bound that fails to parse falls back to
                // 0.
                val maxProgress = endTime.replace(":", "").toIntOrNull() ?: 0
                v.setMaxProgress(maxProgress)
                v.setMinProgress(minProgress)
                val timelineData = ArrayList<TimelineData>()
                item?.video?.forEach { d ->
                    val s = DateUtil.getTimeFormatter(d.startTime, "HHmm").toIntOrNull() ?: 0
                    val e = DateUtil.getTimeFormatter(d.endTime, "HHmm").toIntOrNull() ?: 0
                    timelineData.add(TimelineData(s, e))
                }
                v.setTimeLineData(timelineData)
                v.postInvalidate()
            }
        }
    }

    /**
     * Membership relies on SearchVideoList's equals and hashCode, and equal items share one check
     * state.
     */
    private val checkedItems = HashSet<SearchVideoList>()

    /**
     * The default no-op keeps toggles harmless before a listener is set.
     */
    private var checkListener: (data: SearchVideoList, isChecked: Boolean) -> Unit = { _, _ -> }

    fun setOnCheckListener(listener: (data: SearchVideoList, isChecked: Boolean) -> Unit) {
        this.checkListener = listener
    }

}
