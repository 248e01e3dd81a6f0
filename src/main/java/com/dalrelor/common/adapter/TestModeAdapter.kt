/*
 * Binds each ModeData to a single button that is drawn filled with white text when its id equals
 * selectModeId and white with normal text otherwise. A click forwards the item's id to
 * modeSelectListener. The adapter never changes selectModeId itself, so the highlight only moves
 * when its owner rebuilds it with a new id.
 */
package com.dalrelor.common.adapter

import android.widget.TextView
import com.dalrelor.common.R
import com.dalrelor.common.bean.ModeData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TestModeAdapter(data: List<ModeData>, private var selectModeId: Int = -1) :
    BaseQuickAdapter<ModeData, BaseViewHolder>(R.layout.item_test_mode, data) {

    override fun convert(helper: BaseViewHolder?, item: ModeData?) {
        helper?.let {
            it.setText(R.id.btnTest, item?.name)
            if (item?.id == selectModeId) {
                it.setBackgroundRes(R.id.btnTest, R.drawable.btn_normal)
                it.setTextColor(R.id.btnTest, mContext.resources.getColor(R.color.white))
            } else {
                it.setBackgroundRes(R.id.btnTest, R.drawable.btn_white)
                it.setTextColor(
                    R.id.btnTest,
                    mContext.resources.getColor(R.color.textNormalColor)
                )
            }
            it.getView<TextView>(R.id.btnTest).setOnClickListener { _ ->
                modeSelectListener.invoke(item?.id!!)
            }
        }
    }

    /**
     * Defaults to a no-op, so clicks before a listener is assigned do nothing.
     */
    var modeSelectListener: (modeId: Int) -> Unit = {}
}
