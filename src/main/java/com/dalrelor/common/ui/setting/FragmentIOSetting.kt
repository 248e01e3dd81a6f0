/*
 * Shows the device's IO settings in a RecyclerView and sends single-item edits back through the
 * presenter. Loading runs in a fixed order. lazyInitData builds the adapter and calls
 * onUserVisible. If no signal source list is cached, onUserVisible fetches it first, and
 * onGetSigSource passes it to the adapter before requesting the IO info. onGetIOInfo then merges
 * that info into the adapter.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.IOSettingAdapter
import com.dalrelor.common.bean.IoCvbsList
import com.dalrelor.common.bean.IoSigSourceList
import com.dalrelor.common.bean.SupportMode
import com.dalrelor.common.mvp.contract.FragmentIOContract
import com.dalrelor.common.mvp.presenterImpl.FragmentIOPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast

class FragmentIOSetting : FragmentIOContract.FragmentIOView() {

    private val TAG = "FragmentIOSetting"

    private var ioSettingAdapter: IOSettingAdapter? = null
    private var sigSourceList: List<SupportMode>? = null

    override fun requestNetworkStart() {
        requireContext().showLoadingDialog()
    }

    /**
     * A non-empty message is only shown as a toast; the loading dialog opened by
     * requestNetworkStart is closed only when the message is empty.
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

    override fun initInjector(): FragmentIOContract.FragmentIOPresenter {
        return FragmentIOPresenterImpl()
    }

    override fun onUserVisible() {
        // The signal sources are fetched first because onGetSigSource chains into getIOInfo, so
        // the adapter holds them before any IO rows arrive.
        if (sigSourceList == null) {
            mPresenter?.querySigSource()
        } else {
            mPresenter?.getIOInfo()
        }
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_io_setting, container, false)
    }

    override fun lazyInitData() {
        requireView().findViewById<RecyclerView>(R.id.rlvIoSetting).run {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(false)
            isNestedScrollingEnabled = false
            val ioSettingAdapter = IOSettingAdapter(mutableListOf()).apply {
                setEnableLoadMore(false)
                setIoCvbsListener { p, ioCvbsList ->
                    mPresenter?.setIOInfo(
                        IoCvbsList(listOf(ioCvbsList))
                    ) {
                        // Restore the item when the update was not applied
                        if (!it) {
                            // Rebinding position p redraws that row from the item the adapter
                            // still stores.
                            this@FragmentIOSetting.ioSettingAdapter?.notifyItemChanged(p)
                        }
                    }
                }
            }
            // Stored in the field so that the rollback callback and onGetIOInfo reach the same
            // instance the RecyclerView displays.
            this@FragmentIOSetting.ioSettingAdapter = ioSettingAdapter
            adapter = ioSettingAdapter
        }
        onUserVisible()
    }

    override fun onGetIOInfo(ioCvbsList: IoCvbsList) {
        ioCvbsList?.io_cvbs_list?.let {
            // Replace everything when the count differs, otherwise update only changed items
            if ((ioSettingAdapter?.data?.size ?: 0) != it.size) {
                ioSettingAdapter?.setNewData(it)
            } else {
                // Items are compared with equals by index, so with 3 rows and 3 new items where
                // only the second differs, only setData(1, ...) runs.
                ioSettingAdapter?.data?.forEachIndexed { index, ioCvbs ->
                    if (ioCvbs != it[index]) {
                        ioSettingAdapter?.setData(index, it[index])
                    }
                }
            }
        }
    }

    override fun onGetSigSource(list: IoSigSourceList) {
        val signalSourceList = list?.signal_source_list
        signalSourceList?.let {
            ioSettingAdapter?.setSigSourceList(it)
        }
        // Stored even when null, so the next onUserVisible queries the sources again instead of
        // going straight to getIOInfo.
        sigSourceList = signalSourceList
        mPresenter?.getIOInfo()
    }
}
