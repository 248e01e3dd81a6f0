/*
 * Fragment for disk formatting, storage purpose and per-camera recording settings, with all
 * network work done through the presenter. lazyInitData builds the disk list and wires the
 * settings button, then calls onUserVisible, which makes three independent requests. Their results
 * arrive through onDiskInfo, onStoragePurposeInfo and onCameraEnableList. Those callbacks merge
 * rows into diskList by (index, type) and rebuild the camera checkboxes. The confirm handler reads
 * the spinners, checkBoxList and cameraEnableData back. lazyInitData must run before any data
 * callback, because diskAdapter is lateinit.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.DiskFormatAdapter
import com.dalrelor.common.bean.CameraEnable
import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.DiskFormatAndPurposeData
import com.dalrelor.common.bean.DiskInfoList
import com.dalrelor.common.bean.StorageParam
import com.dalrelor.common.mvp.contract.FragmentDiskSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentDiskSettingPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog

class FragmentDiskSetting : FragmentDiskSettingContract.FragmentDiskSettingView() {

    private val TAG = "FragmentDiskSetting"

    private lateinit var diskAdapter: DiskFormatAdapter
    /**
     * Shared by reference with diskAdapter. Two callbacks fill it, so a row can hold only
     * formatData or only purposeData until the other response arrives.
     */
    private val diskList = ArrayList<DiskFormatAndPurposeData>()
    /**
     * Holds the last camera list received. It stays null until the first response; until then,
     * confirming sends an empty camera list.
     */
    private var cameraEnableData : CameraEnableList?=null
    /**
     * Holds the checkboxes currently shown in llCamera, in the same order as the camera list.
     */
    private val checkBoxList = ArrayList<CheckBox>()

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * The loading dialog is hidden only when msg is empty; a non-empty message shows a toast
     * instead.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }else{
            hideLoadingDialog()
        }
    }

    /**
     * Uses the same branching as a success, so an error with text leaves the dialog to other code.
     */
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }else{
            hideLoadingDialog()
        }
    }

    override fun initInjector(): FragmentDiskSettingContract.FragmentDiskSettingPresenter {
        return FragmentDiskSettingPresenterImpl()
    }

    /**
     * The inflater is force-unwrapped, so a null inflater throws here.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_disk_setting,container,false)
    }

    override fun lazyInitData() {
        requireView().findViewById<RecyclerView>(R.id.rlvDisk).apply {
            //是否固定RecyclerView的大小，提高RecyclerView的性能
            setHasFixedSize(true)
            //禁用嵌套滚动
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this.context)
            //创建适配器
            diskAdapter = DiskFormatAdapter(diskList).apply {
                //是否开启加载更多
                setEnableLoadMore(false)
                // Row actions go straight to the presenter, with no confirmation step.
                setOnDiskFormatListener {
                    mPresenter?.formatDisk(it)
                }
                setOnSettingListener {
                    mPresenter?.setStoragePurpose(it)
                }
            }
            //为RecyclerView设置适配器
            adapter = diskAdapter
        }
        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {
            ToastDialog(requireContext()).apply {
                setContent(context.getString(R.string.please_confirm_to_set_record))
                setNegativeButton(context.getString(R.string.cancel)) {
                    dismiss()
                }
                setPositiveButton(context.getString(R.string.confirm)) {
                    dismiss()
                    // videoCodecType is sent only while the codec row is visible.
                    // onStoragePurposeInfo shows that row when the device reports a codec. Both
                    // values are raw spinner positions.
                    if (requireView().findViewById<LinearLayout>(R.id.llVideoCode)?.visibility == View.VISIBLE){
                        mPresenter?.setStoragePurpose(
                            StorageParam(bakRecordStream = requireView().findViewById<Spinner>(R.id.spStream)?.selectedItemPosition,
                                videoCodecType = requireView().findViewById<Spinner>(R.id.spVideoCode)?.selectedItemPosition
                            )
                        )
                    }else{
                        mPresenter?.setStoragePurpose(
                            StorageParam(bakRecordStream = requireView().findViewById<Spinner>(R.id.spStream)?.selectedItemPosition)
                        )
                    }

                    // Each checkbox is matched to a camera by its label. Example: a checked box
                    // "Cam1" whose camera has ID 3 becomes CameraEnable(3, record_enable = 1).
                    // Unmatched labels are skipped, and duplicate names resolve to the first
                    // match.
                    val stream = ArrayList<CameraEnable>()
                    checkBoxList.forEach {
                        cameraEnableData?.stream?.find { data ->
                            data.name == it.text.toString()
                        }?.let { cameraEnable ->
                            stream.add(CameraEnable(cameraEnable.ID,
                                record_enable = if (it.isChecked) 1 else 0
                            ))
                        }
                    }
                    // Sent as a separate request after the storage-purpose request, even when the
                    // list is empty.
                    mPresenter?.changeCameraEnable(CameraEnableList(stream))
                }
                show()
            }
        }
        // Triggers the first load once the views and adapter exist.
        onUserVisible()
    }

    /**
     * The three responses can come back in any order, which is why both merge callbacks handle a
     * missing row.
     */
    override fun onUserVisible() {
        mPresenter?.getDiskInfo()
        mPresenter?.getStoragePurposeInfo()
        mPresenter?.getCameraEnable()
    }

    /**
     * Example: if disk type 0, index 1 is absent, a new row is added with only formatData. If the
     * purpose callback already added it, only formatData is replaced.
     */
    override fun onDiskInfo(data: DiskInfoList) {
        data.disk.forEach { diskInfo ->
            val item = diskList.find { it.index == diskInfo.index && it.type == diskInfo.type }
            if (item == null){
                diskList.add(DiskFormatAndPurposeData(diskInfo.type,diskInfo.index,diskInfo))
            }else{
                item.formatData = diskInfo
            }
        }
        diskAdapter.notifyDataSetChanged()
    }

    override fun onStoragePurposeInfo(data: StorageParam) {
        requireView().findViewById<LinearLayout>(R.id.llVideoTime).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llRecordSetting).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvMainVideoTime).text =
            "${context?.getString(R.string.main_video_record_time)}${data.mainRecordTime}${getString(R.string.minute)}"
        requireView().findViewById<TextView>(R.id.tvSubVideoTime).text =
            "${context?.getString(R.string.sub_video_record_time)}${data.bakRecordTime}${getString(R.string.minute)}"
        // A null or negative stream falls back to position 0; for example, -1 becomes 0.
        requireView().findViewById<Spinner>(R.id.spStream)
            .setSelection((data.bakRecordStream ?: 0).coerceAtLeast(0))

        data.disk?.forEach { disk->
            val diskInfo = diskList.find { it.index == disk.index && it.type == disk.type }
            if (diskInfo == null){
                diskList.add(DiskFormatAndPurposeData(disk.type,disk.index,null,disk))
            }else{
                diskInfo.purposeData = disk
            }
        }
        diskAdapter.notifyDataSetChanged()
        // The codec row is only ever shown here, never hidden, so it stays visible after a later
        // response without a codec.
        data.videoCodecType?.let {
            requireView().findViewById<LinearLayout>(R.id.llVideoCode).visibility = View.VISIBLE
            requireView().findViewById<Spinner>(R.id.spVideoCode)
                .setSelection(it)
        }
    }

    override fun onCameraEnableList(data: CameraEnableList) {
        cameraEnableData = data

        requireView().findViewById<LinearLayout>(R.id.llCamera).apply {
            // Both are cleared together so checkBoxList keeps matching the views and the confirm
            // handler cannot match stale boxes.
            removeAllViews()
            checkBoxList.clear()
            data.stream.forEach {
                val checkBox = LayoutInflater.from(this@FragmentDiskSetting.context)
                    .inflate(R.layout.layout_checkbox,null) as CheckBox
                checkBox.text = it.name
                // Only a value of exactly 1 counts as enabled.
                checkBox.isChecked = it.record_enable == 1
                addView(checkBox)
                checkBoxList.add(checkBox)
            }
        }
    }

}
