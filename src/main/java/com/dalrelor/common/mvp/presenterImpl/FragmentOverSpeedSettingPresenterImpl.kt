/*
 * Fetches and saves over-speed parameters through the shared Retrofit API and reports each result
 * to the bound view. Both calls announce the start, run on the IO scheduler, deliver on the main
 * thread and are bound to the view's lifecycle.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.OverSpeedParams
import com.dalrelor.common.mvp.contract.FragmentOverSpeedSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentOverSpeedSettingPresenterImpl : FragmentOverSpeedSettingContract.FragmentOverSpeedSettingPresenter() {
    override fun getOverSpeedParams() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getOverSpeedParams()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                mView.onGetOverSpeedParams(it)
            }, {
                // A thrown error carries no server text, so ErrorHandler handles it and the view
                // only gets an empty error.
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
            })
    }

    override fun setOverSpeedParams(params: OverSpeedParams) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setOverSpeedParams(params)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Status 0 means the server accepted the parameters, and any other status shows
                // the server's msg to the user.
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
