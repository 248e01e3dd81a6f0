/*
 * Presenter for the low-voltage power setting: setLowVoltage writes the value and getLowVoltage
 * reads it, each through the API on the IO scheduler with results on the main thread. Both calls
 * start the view's busy state first. The write ends that state on any status or error. The read
 * ends it with an empty success message before handing over the data.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.LowVoltageData
import com.dalrelor.common.mvp.contract.FragmentPowerSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentPowerSettingPresenterImpl : FragmentPowerSettingContract.FragmentPowerSettingPresenter() {
    override fun setLowVoltage(data: LowVoltageData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setLowVoltage(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Status 0 means the write was accepted; otherwise the server's msg is shown.
                    if (it.status == 0)
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    else {
                        mView.requestNetworkError(it.msg)
                    }
                }, {
                    ErrorHandler.handle(it, mView.requireContext())
                    // Once the error is reported, the empty message clears the busy state.
                    mView.requestNetworkError("")
                })
    }

    override fun getLowVoltage() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getLowVoltage()
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Ends the busy state started before the request; the response is passed on
                    // without a status check.
                    mView.requestNetworkSuccess("")
                    mView.onGetLowVoltage(it)
                }, {
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }
}
