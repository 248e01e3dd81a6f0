/*
 * Renders each ModeLineData as a titled row holding a horizontal nested list of TestModeAdapter
 * buttons. All rows share one selectModeId. A click in any row stores the new id, rebinds every
 * row so only the matching button is highlighted, and then reports the id to testModeListener.
 */
package com.dalrelor.common.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.bean.ModeLineData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TestModeLineAdapter(data: List<ModeLineData>, private var selectModeId: Int = -1) :
    BaseQuickAdapter<ModeLineData, BaseViewHolder>(R.layout.item_test_mode_line, data) {

    override fun convert(helper: BaseViewHolder?, item: ModeLineData?) {
        helper?.let {
            it.setText(R.id.btnTest, item?.name)
            it.getView<RecyclerView>(R.id.rlvTest).layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            // A fresh nested adapter is built on every bind with the current selectModeId, which
            // is how the notifyDataSetChanged below repaints the selection.
            val adapter = TestModeAdapter(item?.item!!, selectModeId)
            adapter.modeSelectListener = { modeId ->
                selectModeId = modeId
                notifyDataSetChanged()
                testModeListener.invoke(modeId)
            }
            it.getView<RecyclerView>(R.id.rlvTest).adapter = adapter
        }
    }

    var testModeListener: (modeId: Int) -> Unit = {}

    /**
     * Only stores the id without refreshing, so rows already on screen keep their old highlight
     * until they are bound again.
     */
    fun setSelectModeId(modeId: Int) {
        this.selectModeId = modeId
    }
}
