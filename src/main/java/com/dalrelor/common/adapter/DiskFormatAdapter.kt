/*
 * Lists disks, building each row from an optional format part and an optional storage-purpose
 * part. The format part fills the name and sizes and shows a Format button. The purpose part shows
 * a purpose spinner and a Setting button, and fills the name with zero sizes only when there is no
 * format part. Both buttons open a confirmation dialog, and only its confirm button calls the
 * callback from setOnDiskFormatListener or setOnSettingListener with a one-disk request.
 */
package com.dalrelor.common.adapter

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import com.dalrelor.common.R
import com.dalrelor.common.bean.DiskFormatAndPurposeData
import com.dalrelor.common.bean.FormatDiskData
import com.dalrelor.common.bean.FormatDiskParams
import com.dalrelor.common.bean.StorageParam
import com.dalrelor.common.bean.StoragePurposeData
import com.dalrelor.common.widget.ToastDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DiskFormatAdapter(data: List<DiskFormatAndPurposeData>) :
    BaseQuickAdapter<DiskFormatAndPurposeData, BaseViewHolder>(R.layout.item_disk_format_list, data) {
    /**
     * Called with the format request after confirm. The dialog reads this field at confirm time,
     * so the latest listener set is the one used.
     */
    private var listener: (FormatDiskParams) -> Unit = {

    }

    private var settingListener: (StorageParam) -> Unit = {

    }

    fun setOnDiskFormatListener(listener: (FormatDiskParams) -> Unit) {
        this.listener = listener
    }
    fun setOnSettingListener(listener: (StorageParam) -> Unit) {
        this.settingListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: DiskFormatAndPurposeData?) {
        helper?.apply {
            // Hidden first so a recycled row without format data does not keep the button from its
            // previous item.
            getView<Button>(R.id.btnFormat).visibility = View.GONE
            item?.formatData?.run {
                // The name prefix depends on type: 1 gives SD card, 2 gives disaster storage, and
                // any other value gives disk, followed by the index. For example, type 2 with
                // index 1 gives the disaster-storage string plus "1".
                val diskName = when (type) {
                    1 -> {
                        mContext.getString(R.string.sdcard) + index
                    }

                    2 -> {
                        mContext.getString(R.string.disaster_storage) + index
                    }

                    else -> {
                        mContext.getString(R.string.disk) + index
                    }
                }

                setText(R.id.tvDiskName, mContext.getString(R.string.disk_name) + diskName)
                // Total and free are shown as given, followed by a G suffix, with no conversion.
                setText(R.id.tvTotal, mContext.getString(R.string.disk_total_size) + "$total" + "G")
                setText(R.id.tvFree, mContext.getString(R.string.disk_free_size) + "$free" + "G")

                getView<Button>(R.id.btnFormat).visibility = View.VISIBLE
                getView<Button>(R.id.btnFormat).setOnClickListener {
                    val dialog = ToastDialog(mContext)
                    dialog.setContent(mContext.getString(R.string.please_confirm_to_format_disk))
                    dialog.setNegativeButton(mContext.getString(R.string.cancel)) {
                        dialog.dismiss()
                    }
                    dialog.setPositiveButton(mContext.getString(R.string.confirm)) {
                        dialog.dismiss()
                        // The request carries a single FormatDiskData built from this row's type
                        // and index.
                        listener(
                            FormatDiskParams(
                                listOf(
                                    FormatDiskData(this.type, this.index)
                                )
                            )
                        )

                    }
                    dialog.show()
                }
            }

            getView<Button>(R.id.btnSetting).visibility = View.GONE
            item?.purposeData?.run {
                // When format data exists it has already set the name and sizes, so they are
                // filled here only for purpose-only rows, with both sizes shown as 0G.
                if (item.formatData == null) {
                    val diskName = when (type) {
                        1 -> {
                            mContext.getString(R.string.sdcard) + index
                        }

                        2 -> {
                            mContext.getString(R.string.disaster_storage) + index
                        }

                        else -> {
                            mContext.getString(R.string.disk) + index
                        }
                    }
                    setText(R.id.tvDiskName, mContext.getString(R.string.disk_name) + diskName)
                    setText(R.id.tvTotal, mContext.getString(R.string.disk_total_size) + "0G")
                    setText(R.id.tvFree, mContext.getString(R.string.disk_free_size) + "0G")
                }
                // The spinner adapter is rebuilt on every bind, so the selection below always
                // indexes the storage_purpose array.
                getView<Spinner>(R.id.spStoragePurpose).adapter =
                    ArrayAdapter.createFromResource(mContext, R.array.storage_purpose, R.layout.item_spinner_text)
                // useType is used as a position in that array, and negative values are clamped;
                // for example, -1 selects position 0.
                getView<Spinner>(R.id.spStoragePurpose).setSelection(useType.coerceAtLeast(0))
                getView<Button>(R.id.btnSetting).visibility = View.VISIBLE
                getView<Button>(R.id.btnSetting).setOnClickListener {
                    val dialog = ToastDialog(mContext)
                    dialog.setContent(mContext.getString(R.string.please_confirm_to_set_storage_purpose))
                    dialog.setNegativeButton(mContext.getString(R.string.cancel)) {
                        dialog.dismiss()
                    }
                    dialog.setPositiveButton(mContext.getString(R.string.confirm)) {
                        dialog.dismiss()
                        // The purpose sent is the spinner position read at confirm time, so a
                        // choice changed after binding is what gets applied, not useType.
                        settingListener(
                            StorageParam(
                                disk = listOf(
                                    StoragePurposeData(
                                        this.type,
                                        this.index,
                                        getView<Spinner>(R.id.spStoragePurpose).selectedItemPosition)
                                )
                            )
                        )
                    }
                    dialog.show()
                }

            }
        }
    }


}
