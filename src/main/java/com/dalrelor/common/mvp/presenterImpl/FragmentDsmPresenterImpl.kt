/*
 * Sends the DSM screen's network requests and routes each reply back to the view. Every method
 * builds the same chain: a Retrofit call is bound to the view's lifecycle, runs on the io
 * scheduler, and its result comes back on the main thread. A status of 0 counts as success, and
 * any other status is shown as an error. Transport failures go to ErrorHandler in the three calls
 * that handle them. A successful setSpeed then calls getSpeed.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.DsmInstallModeParams
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.contract.FragmentDsmContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentDsmPresenterImpl : FragmentDsmContract.FragmentDsmPresenter() {
    override fun calcDsm() {
        RetrofitHelper.api.calcDsm()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A result for a fragment the user cannot currently see is dropped, so a hidden
                // tab shows no message.
                if (!mView.userVisibleHint) {
                    return@subscribe
                }
                // calcDsm shows fixed localized strings in both cases, rather than the server's
                // msg as setSpeed does.
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.dsm_check_success))
                } else {
                    mView.requestNetworkError(mView.getString(R.string.dsm_check_failed))
                }
            }, {
                if (!mView.userVisibleHint) {
                    return@subscribe
                }
                ErrorHandler.handle(it, mView.requireContext())
            })
    }

    override fun setSpeed(data: SpeedData) {
        // Signals the view before the request is sent. calcDsm, getSpeed and getInstallMode do not
        // do this.
        mView.requestNetworkStart()
        RetrofitHelper.api.setSpeed(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    // Reads the speed back after a successful write, so the view gets the value
                    // the server now holds.
                    getSpeed()
                } else {
                    mView.requestNetworkError(it.msg)
                }
            },
                {
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }

    override fun getSpeed() {
        RetrofitHelper.api.getSpeed()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The reply goes to the view whole, with no status check and no visibility check.
                mView.onGetSpeed(it)
            }, {

            })
    }

    override fun setInstallMode(data: DsmInstallModeParams) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setDsmInstallMode(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            },
                {
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }

    override fun getInstallMode() {
        RetrofitHelper.api.getDsmInstallMode()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Unlike getSpeed, this reply is dropped while the fragment is hidden.
                if (!mView.userVisibleHint) {
                    return@subscribe
                }
                mView.onGetInstallMode(it)
            }, {

            })
    }
}
