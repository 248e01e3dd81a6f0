/*
 * Loads base info and storage parameters through the Retrofit API for the info view. Each request
 * is bound to the view's lifecycle and observed on the main thread.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.mvp.contract.FragmentInfoContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentInfoPresenterImpl : FragmentInfoContract.FragmentInfoPresenter() {

    override fun getBaseInfo() {
        mView?.requestNetworkStart()
        RetrofitHelper.api.getInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                // Progress is closed with an empty success message before the data is handed over.
                mView?.onGetInfo(it)
            }, {
                ErrorHandler.handle(it, mView.requireContext())
            })
    }

    override fun getStoragePurposeInfo() {
        // This call makes no requestNetwork* calls, so the view learns of it only through
        // onStoragePurposeInfo or ErrorHandler.
        RetrofitHelper.api.getStorageParam()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.onStoragePurposeInfo(it)
            }, {
                ErrorHandler.handle(it, mView.requireContext())
            })

    }
}
