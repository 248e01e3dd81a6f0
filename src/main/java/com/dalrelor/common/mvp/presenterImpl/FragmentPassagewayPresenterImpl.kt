/*
 * Presenter for the passageway settings screen: each method makes an API call on the IO scheduler,
 * receives the result on the main thread and reports it back to the view. The setters start the
 * busy state with requestNetworkStart and finish with a success or error callback, depending on
 * whether status is 0. A successful speed write is followed by getSpeed, so the view shows the
 * stored value. The getters stay silent while the fragment is hidden, and checkValidate is a local
 * geometry check that makes no network call.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.graphics.Point

import com.dalrelor.common.R
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.VehicleAisleParams
import com.dalrelor.common.mvp.contract.FragmentPassagewayContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentPassagewayPresenterImpl : FragmentPassagewayContract.FragmentPassagewayPresenter() {
    override fun setPassagewayParams(data: VehicleAisleParams) {
        // Puts the view into its busy state; every outcome below ends it through
        // requestNetworkSuccess or requestNetworkError.
        mView.requestNetworkStart()
        // bindToLifecycle is composed first so the subscription ends with the fragment's
        // lifecycle; the request runs on the IO pool and the result is observed on the main
        // thread, where the view may be touched.
        RetrofitHelper.api.setVehicleAisle(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A status of 0 is the only success; any other value passes the server's msg
                    // to the view.
                    if (it.status == 0)
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    else
                        mView.requestNetworkError(it.msg)
                }, {
                    ErrorHandler.handle(it, mView.requireContext())
                    // After ErrorHandler has reported the exception, the empty message still
                    // clears the busy state.
                    mView.requestNetworkError("")
                })
    }

    override fun setSpeed(data: SpeedData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setSpeed(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 0) {
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                        // The speed is read back only after a confirmed write, so the view
                        // reflects the stored value.
                        getSpeed()
                    } else {
                        mView.requestNetworkError(it.msg)
                    }
                }, {
                    ErrorHandler.handle(it, mView.requireContext())
                    mView.requestNetworkError("")
                })
    }

    /**
     * Called by the view and after a successful setSpeed; it never calls requestNetworkStart, so
     * it shows no busy state of its own.
     */
    override fun getSpeed() {
        RetrofitHelper.api.getSpeed()
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView.onGetSpeed(it)
                }, {
                    // Errors are dropped while the fragment is hidden, and context ?: return skips
                    // reporting when there is no context instead of throwing as requireContext
                    // would.
                    if (!mView.userVisibleHint) return@subscribe
                    ErrorHandler.handle(it, mView.context ?: return@subscribe)
                })
    }


    override fun getPassagewayParams() {
        RetrofitHelper.api.getVehicleAisle()
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The result is discarded when the fragment is not visible to the user.
                    if (!mView.userVisibleHint) return@subscribe
                    mView.onGetPassagewayData(it)
                }, {
                    if (!mView.userVisibleHint) return@subscribe
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }

    /**
     * Accepts the four corners only when each left x is not greater than the matching right x; y
     * values are not compared. For example, leftTop.x 10 with rightTop.x 5 returns false, while
     * equal bottom x values pass.
     */
    override fun checkValidate(leftTop: Point, leftBottom: Point, rightTop: Point, rightBottom: Point): Boolean {
        if (leftTop.x > rightTop.x) return false
        return leftBottom.x <= rightBottom.x
    }
}
