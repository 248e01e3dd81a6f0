/*
 * Fetches and updates identify parameters through the Retrofit API. Each call first signals
 * requestNetworkStart, then ends in requestNetworkSuccess or requestNetworkError on the main
 * thread. Both streams are bound to the view's lifecycle.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.IdentifyParams
import com.dalrelor.common.mvp.contract.FragmentIdentifySettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentIdentifySettingPresenterImpl : FragmentIdentifySettingContract.FragmentIdentifySettingPresenter() {

    override fun getIdentifyParams() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getIdentifyParams()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                // The fetched parameters go straight to the view; no status check is made on this
                // response.
                mView.onGetIdentifyParams(it)
            }, {
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
            })
    }

    override fun setIdentifyParams(params: IdentifyParams) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setIdentifyParams(params)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Status 0 is the only success value; anything else shows the server-supplied msg.
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                // Request failures go to ErrorHandler with the fragment's context. requireContext
                // throws if the fragment is not attached.
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
            })
    }
}
