/*
 * Edits load calibration: a full-load weight and up to ten calibration points, each sent through
 * the presenter tagged with an op of update, delete or add. HeartbeatManager callbacks deliver the
 * live voltage, which updates the on-screen reading and pre-fills new points. The listener is
 * registered in lazyInitData and removed in onDestroy. The heartbeat itself runs only between
 * onUserVisible and onUserInvisible, and each visible period also reloads the data through
 * getLoadInfo.
 */
package com.dalrelor.common.ui.setting

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dalrelor.common.R
import com.dalrelor.common.adapter.LoadSettingAdapter
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.LoadCalibration
import com.dalrelor.common.bean.LoadSettingData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentLoadSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentLoadSettingPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast

class FragmentLoadSetting : FragmentLoadSettingContract.FragmentLoadSettingView(),
    HeartbeatManager.HeartbeatListener {

    private val TAG = "FragmentLoadSetting"

    /**
     * Holds the latest heartbeat voltage in the raw units of loadVoltage; it starts at 0, so a
     * point added before any heartbeat gets 0.
     */
    private var nowLoadVoltage: Int? = 0
    private lateinit var loadListAdapter: LoadSettingAdapter

    override fun requestNetworkStart() {
        requireContext().showLoadingDialog()
    }

    /**
     * A non-empty message is only toasted; the loading dialog closes just when the message is
     * empty.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun onUserVisible() {
        HeartbeatManager.start()
        mPresenter?.getLoadInfo()
    }

    override fun onUserInvisible() {
        HeartbeatManager.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        HeartbeatManager.removeHeartbeatListener(this)
    }

    override fun initInjector(): FragmentLoadSettingContract.FragmentLoadSettingPresenter {
        return FragmentLoadSettingPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_load_setting, container, false)
    }

    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")

        requireView().findViewById<Button>(R.id.btnSetFullLoad).setOnClickListener {
            try {
                // The entry is scaled by 1000 and truncated toward zero, so typing 2.5 sends 2500;
                // onLoadInfo divides by 1000 again for display.
                val fullLoadWeight =
                    (requireView().findViewById<EditText>(R.id.etFullLoad).text.toString()
                        .toFloat() * 1000).toInt()
                mPresenter.updateLoadInfo(
                    LoadSettingData(
                        fullLoadWeight = fullLoadWeight
                    )
                )
            } catch (e: Exception) {
                // Any parse failure, such as empty or non-numeric text, lands here and nothing is
                // sent.
                showToast(context, getString(R.string.input_error))
            }
        }

        val rlvLoadList = requireView().findViewById<RecyclerView>(R.id.rlvLoad)
        rlvLoadList.layoutManager = LinearLayoutManager(rlvLoadList.context)
        rlvLoadList.setHasFixedSize(false)
        rlvLoadList.isNestedScrollingEnabled = false
        loadListAdapter = LoadSettingAdapter(ArrayList<LoadCalibration>()).apply {
            setEnableLoadMore(false)
            // The edited item itself is tagged and wrapped in a one-element list, and unlike
            // delete and add no position is passed with it.
            setOnUpdateListener {
                mPresenter.updateLoadInfo(
                    LoadSettingData(
                        calibrationList = listOf(
                            it.apply {
                                op = "update"
                            }
                        )
                    )
                )
            }
            setOnDeleteListener { pos, item ->
                mPresenter.deleteLoadInfo(pos, item.apply {
                    op = "delete"
                })
            }
            // The position is sent with the request so that addSuccess can overwrite the
            // placeholder row at that index with the item the presenter returns.
            setOnAddListener { pos, item ->
                mPresenter.addLoadInfo(pos, item.apply {
                    op = "add"
                })
            }
        }
        // Change animations are switched off next, so a row replaced in addSuccess redraws at once
        // instead of cross-fading.
        rlvLoadList.adapter = loadListAdapter
        (rlvLoadList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (rlvLoadList.itemAnimator as SimpleItemAnimator).changeDuration = 0

        requireView().findViewById<Button>(R.id.btnAdd).setOnClickListener {
            // At most 10 calibration points
            if (loadListAdapter.data.size < 10) {
                // New rows are placeholders pre-filled with the latest heartbeat voltage, or -1
                // when it is null, while the other fields are -1 and an empty string.
                loadListAdapter.addData(
                    LoadCalibration(
                        -1,
                        nowLoadVoltage ?: -1,
                        -1,
                        ""
                    )
                )
            }
        }

        HeartbeatManager.addHeartbeatListener(this)
        onUserVisible()
    }

    override fun onLoadInfo(data: LoadSettingData) {
        requireView().findViewById<EditText>(R.id.etFullLoad)
            .setText((data.fullLoadWeight!! / 1000f).toString())
        // A null calibration list leaves the current rows as they are, while a present one
        // replaces all of them.
        data.calibrationList?.let {
            loadListAdapter.setNewData(it)
        }
    }

    override fun deleteSuccess(position: Int, data: LoadCalibration) {
        // notifyDataSetChanged rebinds every row, not only the range that remove reports as
        // shifted.
        loadListAdapter.remove(position)
        loadListAdapter.notifyDataSetChanged()
    }

    override fun addSuccess(position: Int, data: LoadCalibration) {
        loadListAdapter.data[position] = data
        loadListAdapter.notifyItemChanged(position)
    }

    @SuppressLint("SetTextI18n")
    override fun onHeartbeat(data: HeartbeatData) {
        // Kept so the add button can pre-fill new points; the display divides by 10, so a reading
        // of 123 shows as 12.3 V.
        nowLoadVoltage = data.loadVoltage
        requireView().findViewById<TextView>(R.id.tvVoltage).text =
            "${data.loadVoltage?.toFloat()?.div(10f)} V"
    }
}
