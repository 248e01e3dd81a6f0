/*
 * Binds each CameraEnable to a row that shows its name and an on/off toggle. Toggle changes are
 * reported through the listener given to setOnSettingListener.
 */
package com.dalrelor.common.adapter

import com.dalrelor.common.R
import com.dalrelor.common.bean.CameraEnable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zcw.togglebutton.ToggleButton

class CameraSettingAdapter(data: MutableList<CameraEnable>) :
    BaseQuickAdapter<CameraEnable, BaseViewHolder>(
        R.layout.item_camera_setting_list, data
    ) {

    private var settingListener: (CameraEnable) -> Unit = {}

    fun setOnSettingListener(listener: (CameraEnable) -> Unit) {
        this.settingListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: CameraEnable?) {
        helper ?: return
        // Rows are not recycled, so each toggle keeps the listener that was bound for its own
        // item.
        helper.setIsRecyclable(false)
        helper.setText(
            R.id.tvType, "${mContext.getString(R.string.record_id)}${item?.name}"
        )
        val isEnable = item?.enabled == 1
        if (isEnable) helper.getView<ToggleButton>(R.id.toggle)?.setToggleOn()
        else helper.getView<ToggleButton>(R.id.toggle)?.setToggleOff()

        helper.getView<ToggleButton>(R.id.toggle).setOnToggleChanged {
            // The listener gets a new CameraEnable that holds only the ID, or 0 if the item is
            // null, and the new state, 1 for on or 0 for off; the bound item itself is not
            // changed.
            val enable = CameraEnable(item?.ID ?: 0)
            enable.enabled = if (it) 1 else 0
            settingListener(enable)
        }
    }

}
