/*
 * Presenter for the theft-mode screen that loads and saves theft-mode settings through the API.
 * Both calls report the start to the view, run on the IO scheduler, deliver the result on the main
 * thread and are bound to the view lifecycle, so results stop arriving once the view's lifecycle
 * ends. A load hands the data to onGetTheftMode after reporting success. A save checks the
 * returned status. Errors from either call go to ErrorHandler.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.TheftModeData
import com.dalrelor.common.mvp.contract.FragmentTheftModeContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentTheftModePresenterImpl : FragmentTheftModeContract.FragmentTheftPresenter() {

    override fun getTheftMode() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getTheft()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                mView.onGetTheftMode(it)
            }) {
                ErrorHandler.handle(it, mView.requireContext())
            }
    }

    override fun setTheftMode(theftModeData: TheftModeData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setTheft(theftModeData)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Status 0 means the settings were saved; otherwise the server's msg is shown as
                // an error.
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }) {
                ErrorHandler.handle(it, mView.requireContext())
            }
    }
}
