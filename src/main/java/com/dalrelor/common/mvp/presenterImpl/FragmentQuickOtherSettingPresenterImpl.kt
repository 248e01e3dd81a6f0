/*
 * Presenter for the quick "other settings" screen, covering disk formatting, disk info and network
 * info. Each method runs its API call on the IO scheduler, observes on the main thread and is tied
 * to the fragment lifecycle through bindToLifecycle. The writes, formatDisk and setNetInfo, start
 * the busy state first and report according to the response status. The reads, getDiskInfo and
 * getNetInfo, show no busy state and ignore both results and errors while the fragment is hidden.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.FormatDiskParams
import com.dalrelor.common.bean.NetInfoData
import com.dalrelor.common.mvp.contract.FragmentQuickOtherSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentQuickOtherSettingPresenterImpl : FragmentQuickOtherSettingContract.FragmentQuickOtherPresenter() {
    override fun formatDisk(data: FormatDiskParams) {
        // The busy state begins here; a non-zero status ends it through requestNetworkError with
        // the server's message.
        mView.requestNetworkStart()
        RetrofitHelper.api.formatDisk(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 0)
                        // The success text here is a fixed literal, unlike the string resource
                        // used by setNetInfo.
                        mView.requestNetworkSuccess("格式化成功")
                    else
                        mView.requestNetworkError(it.msg)
                }, {
                    // On failure, ErrorHandler reports the exception and no view callback follows.
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }

    override fun getDiskInfo() {
        RetrofitHelper.api.getDiskInfo()
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Visibility guard: a hidden fragment gets neither the disk info nor an error
                    // report.
                    if (!mView.userVisibleHint) return@subscribe
                    mView.onDiskInfo(it)
                }, {
                    if (!mView.userVisibleHint) return@subscribe
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }

    override fun setNetInfo(data: NetInfoData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setNetInfo(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Status 0 confirms the network settings were stored; any other status shows
                    // the returned msg.
                    if (it.status == 0)
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    else {
                        mView.requestNetworkError(it.msg)
                    }
                }, {
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }

    override fun getNetInfo() {
        RetrofitHelper.api.getNetInfo()
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The same visibility guard as getDiskInfo, applied to both the success and
                    // error paths.
                    if (!mView.userVisibleHint) return@subscribe
                    mView.onNetInfo(it)
                }, {
                    if (!mView.userVisibleHint) return@subscribe
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }

}
