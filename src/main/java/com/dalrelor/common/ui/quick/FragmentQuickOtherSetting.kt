/*
 * Fragment screen for editing a phone number and one server address and port, and for formatting
 * disks. During lazy init and whenever it becomes visible, it asks the presenter for disk and
 * network info. The results come back through onDiskInfo and onNetInfo, which fill the disk list
 * and the form fields. The settings button checks the port and sends the form back through the
 * presenter, reusing the server id taken from the last loaded network info.
 */
package com.dalrelor.common.ui.quick

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.DiskFormatAdapter
import com.dalrelor.common.bean.DiskFormatAndPurposeData
import com.dalrelor.common.bean.DiskInfoList
import com.dalrelor.common.bean.NetInfoData
import com.dalrelor.common.bean.ServerData
import com.dalrelor.common.mvp.contract.FragmentQuickOtherSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentQuickOtherSettingPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast

class FragmentQuickOtherSetting : FragmentQuickOtherSettingContract.FragmentQuickOtherView() {
    private val TAG = "QuickOtherSetting"
    /**
     * Stays 1 until onNetInfo replaces it with the first server's id, and is sent back on every
     * save.
     */
    private var serverId = 1
    private lateinit var diskAdapter: DiskFormatAdapter
    override fun requestNetworkStart() {
        requireContext().showLoadingDialog()
    }

    /**
     * A non-empty message only shows a toast, so the loading dialog is hidden only when the
     * message is empty.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Starts both fetches, whose results arrive in onDiskInfo and onNetInfo.
     */
    override fun onUserVisible() {
        mPresenter?.getDiskInfo()
        mPresenter?.getNetInfo()
    }


    override fun initInjector(): FragmentQuickOtherSettingContract.FragmentQuickOtherPresenter =
        FragmentQuickOtherSettingPresenterImpl()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_quick_other_setting, container, false)
    }

    override fun lazyInitData() {

        Log.d(TAG, "$TAG lazyInitData")
        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {
            val phone: String =
                requireView().findViewById<EditText>(R.id.etPhone).text.toString()

            val ip: String =
                requireView().findViewById<EditText>(R.id.etIp).text.toString()
            val port: Int
            // Empty or non-numeric text such as "abc" makes toInt throw, which stops the save with
            // a toast.
            try {
                port =
                    requireView().findViewById<EditText>(R.id.etPort).text.toString().toInt()
            } catch (e: Exception) {
                context.showToast(getString(R.string.other_setting_ip_input_error))
                return@setOnClickListener
            }
            // The range is inclusive, so 0 and 65535 pass and 70000 is rejected.
            if (port < 0 || port > 65535) {
                context.showToast(getString(R.string.net_port_error))
                return@setOnClickListener
            }
            // Exactly one server entry is sent, keyed by serverId rather than by anything typed in
            // the form.
            mPresenter.setNetInfo(
                NetInfoData(
                    phone = phone,
                    server = mutableListOf(ServerData(id = serverId, addr = ip, port = port))
                )
            )
        }


        val rlvDisk = requireView().findViewById<RecyclerView>(R.id.rlvDisk)
        rlvDisk.setHasFixedSize(true)
        rlvDisk.isNestedScrollingEnabled = false
        rlvDisk.layoutManager = LinearLayoutManager(rlvDisk.context)
        // The list starts empty and is filled by onDiskInfo, which reads this lateinit field and
        // would throw if it ran before this assignment.
        diskAdapter = DiskFormatAdapter(emptyList())
        diskAdapter.setEnableLoadMore(false)
        diskAdapter.setOnDiskFormatListener {
            mPresenter?.formatDisk(it)
        }
        rlvDisk.adapter = diskAdapter



        // Fetches data right after the views are wired, so the first display does not wait for a
        // visibility callback.
        onUserVisible()
    }


    override fun onDiskInfo(data: DiskInfoList) {
        val diskFormatAndPurposeData = mutableListOf<DiskFormatAndPurposeData>()
        // Only disks with state 0 become rows, so disks with states 0, 1 and 0 give two rows.
        data.disk.filter { it.state == 0 }.forEach {
            diskFormatAndPurposeData.add(DiskFormatAndPurposeData(it.type, it.index, it))
        }

        diskAdapter.setNewData(diskFormatAndPurposeData)
    }

    override fun onNetInfo(data: NetInfoData) {

        requireView().findViewById<EditText>(R.id.etPhone)?.setText(data.phone)
        // A null or empty server list leaves the IP field, the port field and serverId unchanged.
        data.server?.let {
            if (it.isNotEmpty()) {
                serverId = it[0].id
                requireView().findViewById<EditText>(R.id.etIp)?.setText(it[0].addr)
                requireView().findViewById<EditText>(R.id.etPort)?.setText(it[0].port.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "$TAG onDestroy hashCode:${this.hashCode()}")
    }
}
