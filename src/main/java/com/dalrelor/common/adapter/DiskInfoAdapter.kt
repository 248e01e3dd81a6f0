/*
 * Fills a disk table. The row at layout position 0 shows column titles on the background color.
 * Every other row shows one DiskData's name, state, total size and free size.
 */
package com.dalrelor.common.adapter

import androidx.core.content.ContextCompat
import com.dalrelor.common.R
import com.dalrelor.common.bean.DiskData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DiskInfoAdapter(data: MutableList<DiskData>) :
    BaseQuickAdapter<DiskData, BaseViewHolder>(
        R.layout.item_disk_info_list, data
    ) {

    override fun convert(helper: BaseViewHolder?, item: DiskData?) {
        helper ?: return
        // The header ignores its item, so the DiskData at this position is never displayed.
        if (helper.layoutPosition == 0) {
            helper.setText(R.id.tvName, mContext.getString(R.string.disk_info_name))
            helper.setText(R.id.tvState, mContext.getString(R.string.disk_info_state))
            helper.setText(R.id.tvTotal, mContext.getString(R.string.disk_info_total))
            helper.setText(R.id.tvFree, mContext.getString(R.string.disk_info_free))

            helper.setBackgroundColor(
                R.id.llItem, ContextCompat.getColor(
                    mContext, R.color.colorBackground
                )
            )
        } else {
            // Color 0 is transparent; it clears the header background that a reused row view may
            // still carry.
            helper.setBackgroundColor(R.id.llItem, 0)

            // The name is a storage kind chosen by type, plus the index. For example, type 1 with
            // index 2 gives the sdcard text followed by 2; an unknown or null type falls back to
            // the disk text.
            helper.setText(
                R.id.tvName, "${
                    when (item?.type) {
                        0 -> mContext.getString(R.string.disk)
                        1 -> mContext.getString(R.string.sdcard)
                        2 -> mContext.getString(R.string.disaster_storage)
                        else -> mContext.getString(R.string.disk)
                    }
                }${item?.index}"
            )
            // States outside 0 to 3, or a null item, leave this cell empty.
            helper.setText(
                R.id.tvState, when (item?.state) {
                    0 -> mContext.getString(R.string.gyroscopic_has_install)
                    1 -> mContext.getString(R.string.gyroscopic_no_install)
                    2 -> mContext.getString(R.string.gyroscopic_state_unnormal)
                    3 -> mContext.getString(R.string.gyroscopic_state_read_write_unnormal)
                    else -> ""
                }
            )
            // Sizes are shown as stored with a G suffix, so a total of 64 shows as 64G.
            helper.setText(
                R.id.tvTotal, "${item?.total}G"
            )
            helper.setText(
                R.id.tvFree, "${item?.free}G"
            )
        }
    }

}
