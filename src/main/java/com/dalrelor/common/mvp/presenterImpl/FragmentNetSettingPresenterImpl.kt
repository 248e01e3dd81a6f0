/*
 * Reads and writes network settings through the shared Retrofit API and reports results to the
 * bound view. Both calls mark the request as started, run on the IO scheduler, return to the main
 * thread and are tied to the view's lifecycle. setNetInfo serves both saving and deleting, and its
 * delete flag chooses only the message and the view callback.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.NetInfoData
import com.dalrelor.common.mvp.contract.FragmentNetSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentNetSettingPresenterImpl : FragmentNetSettingContract.FragmentNetSettingPresenter() {
    override fun getNetInfo() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getNetInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On success the request state is cleared with an empty text before onNetInfo gets
                // the data, while a fetch failure is passed to ErrorHandler.
                mView.requestNetworkSuccess("")
                mView.onNetInfo(it)
            }, {
                ErrorHandler.handle(it, mView.requireContext())
            })
    }

    override fun setNetInfo(data: NetInfoData, delete: Boolean) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setNetInfo(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    // The same request is sent either way: delete picks delete_success plus
                    // deleteSuccess, otherwise setting_success plus the optional APN save.
                    if (delete) {
                        mView.requestNetworkSuccess(mView.getString(R.string.delete_success))
                        mView.deleteSuccess(data)
                    } else {
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                        // APN details go to the history only when the APN itself was saved.
                        if (data.apn != null) {
                            mView.saveApnInfo(data)
                        }
                    }
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
            })
    }
}
