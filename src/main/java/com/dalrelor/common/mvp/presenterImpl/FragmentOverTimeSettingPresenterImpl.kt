/*
 * Fetches and saves the DrivingFatigueParams used for over-time settings through the shared
 * Retrofit API, reporting each result to the bound view. Both calls announce the start, run on the
 * IO scheduler, deliver on the main thread and are bound to the view's lifecycle.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.DrivingFatigueParams
import com.dalrelor.common.mvp.contract.FragmentOverTimeSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentOverTimeSettingPresenterImpl : FragmentOverTimeSettingContract.FragmentOverTimeSettingPresenter() {
    override fun getOverTimeParams() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getOverTimeParams()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                mView.onGetOverTimeParams(it)
            }, {
                // A thrown error is passed to ErrorHandler with the view's context, then the
                // request state ends with an empty error text.
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
            })
    }

    override fun setOverTimeParams(params: DrivingFatigueParams) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setOverTimeParams(params)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only status 0 shows setting_success, and any other status passes the server's
                // msg to requestNetworkError.
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
            })
    }
}
