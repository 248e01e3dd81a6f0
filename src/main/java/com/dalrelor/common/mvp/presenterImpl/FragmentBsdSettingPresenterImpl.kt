/*
 * Presenter for the BSD alarm settings screen. Each method makes one Retrofit call on the IO
 * scheduler, bound to the view's lifecycle, and handles the result on the Android main thread.
 * Only the get and set calls for settings show the start, success and error states. Sensor output
 * type and speed only pass their data on. A successful save fetches the settings again, so the
 * view ends up showing the stored values.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.BsdAlarmSettingParams
import com.dalrelor.common.mvp.contract.FragmentBsdSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentBsdSettingPresenterImpl : FragmentBsdSettingContract.FragmentBsdSettingPresenter() {
    /**
     * Shows the request state around the fetch: it starts with requestNetworkStart, then reports
     * success with an empty message and passes on the parameters, or reports the error after
     * ErrorHandler has dealt with it.
     */
    override fun getBsdSettingParams() {
        mView!!.requestNetworkStart()
        RetrofitHelper.api.getBsdAlarmSettingParams()
            .compose(mView!!.bindToLifecycle())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView!!.requestNetworkSuccess("")
                //bsd报警设置参数获取成功
                mView!!.onGetBsdSettingParams(it)
            }, {
                ErrorHandler.handle(it, mView!!.requireContext(), "getBsdSettingParams")
                mView!!.requestNetworkError("")
            })
    }

    override fun setBsdSettingParams(params: BsdAlarmSettingParams) {
        mView!!.requestNetworkStart()
        RetrofitHelper.api.setBsdAlarmSettingParams(params)
            .compose(mView!!.bindToLifecycle())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A status of 0 means the save worked. Any other status, for example 1, shows the
                // server's msg as an error instead.
                if (it.status == 0) {
                    mView!!.requestNetworkSuccess(mView!!.getString(R.string.setting_success))
                    // Fetches the settings again after a save, which calls requestNetworkStart a
                    // second time.
                    getBsdSettingParams()
                } else {
                    mView!!.requestNetworkError(it.msg)
                }
            }, {
                ErrorHandler.handle(it, mView!!.requireContext(), "setBsdSettingParams")
                mView!!.requestNetworkError("")
            })
    }

    /**
     * Shows no progress state. A failed request is dropped without telling the user.
     */
    override fun getSensorOutType() {
        RetrofitHelper.api.getSensorOutType()
            .compose(mView!!.bindToLifecycle())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                //如果为不可见，不监听接口
                if (!mView!!.userVisibleHint) {
                    // Drops the result while the fragment is not visible to the user.
                    return@subscribe
                }
                mView!!.onGetSensorOutType(it)
            }, {
                // errors are ignored here
            })
    }

    override fun getSpeed() {
        RetrofitHelper.api.getSpeed()
            .compose(mView!!.bindToLifecycle())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView!!.onGetSpeed(it)
            }, {
                // If the view or its context is already gone, the error is not handled at all.
                ErrorHandler.handle(it, mView?.context ?: return@subscribe)
            })
    }
}
