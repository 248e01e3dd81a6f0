/*
 * Loads, saves, adds and deletes load calibration entries through the shared Retrofit API and
 * reports each outcome to the bound view. Each method first tells the view a request has started.
 * It then runs the call on the IO scheduler, delivers the result on the Android main thread, and
 * ties the subscription to the view's lifecycle through bindToLifecycle. updateLoadInfo,
 * deleteLoadInfo and addLoadInfo all go through setLoadCalibration. A response status of 0 counts
 * as success, and any other status hands the server's msg to requestNetworkError.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.LoadCalibration
import com.dalrelor.common.bean.LoadSettingData
import com.dalrelor.common.mvp.contract.FragmentLoadSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentLoadSettingPresenterImpl : FragmentLoadSettingContract.FragmentLoadSettingPresenter() {
    override fun getLoadInfo() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getLoadCalibration()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An empty text ends the request state without showing a message, and the view
                // receives the calibration data only after this call.
                mView.requestNetworkSuccess("")
                mView.onLoadInfo(it)
            }, {
                ErrorHandler.handle(it, mView.requireContext())
            })
    }

    override fun updateLoadInfo(data: LoadSettingData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setLoadCalibration(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                // A thrown error is reported twice: ErrorHandler gets the throwable with the
                // view's context, then the view gets an empty error text.
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
            })
    }

    override fun deleteLoadInfo(position: Int, data: LoadCalibration) {
        mView.requestNetworkStart()
        // The request wraps data in a one-element LoadSettingData, the same shape addLoadInfo
        // sends, and position is only handed back to the view.
        RetrofitHelper.api.setLoadCalibration(
            LoadSettingData(listOf(data))
        )
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.delete_success))
                    // deleteSuccess runs only after a status of 0, so the view keeps the entry
                    // when the server returns any other status.
                    mView.deleteSuccess(position, data)
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
            })
    }

    override fun addLoadInfo(position: Int, data: LoadCalibration) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setLoadCalibration(
            LoadSettingData(listOf(data))
        )
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    // The server assigns the index of the new entry; -1 if none was returned
                    data.index = it.index ?: -1
                    // data is changed in place, so the object passed to addSuccess, and any caller
                    // still holding it, carries the updated index.
                    mView.addSuccess(position, data)
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
            })
    }
}
