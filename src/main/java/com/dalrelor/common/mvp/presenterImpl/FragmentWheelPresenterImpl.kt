/*
 * Drives the wheel settings screen by calling RetrofitHelper.api endpoints on the IO scheduler and
 * delivering results on the main thread. Each subscription is bound to the view's lifecycle. The
 * write methods (setWheelParams, setSpeed and autoCalibration) call requestNetworkStart first. On
 * a reply they finish with requestNetworkSuccess when status is 0, or with requestNetworkError
 * carrying the server's msg otherwise. Read results reach the view through onGetWheelData or
 * onGetSpeed.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.WheelParamData
import com.dalrelor.common.mvp.contract.FragmentWheelContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentWheelPresenterImpl : FragmentWheelContract.FragmentWheelPresenter() {
    override fun getWheelParams() {
        RetrofitHelper.api.getWheelParam()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (mView.userVisibleHint) {
                    mView.onGetWheelData(
                        data.parseWheelList(
                            mView.requireContext()
                        )
                    )
                }
            }, { e ->
                if (mView.userVisibleHint) {
                    ErrorHandler.handle(e, mView.requireContext())
                }
            })
    }

    override fun setWheelParams(data: WheelParamData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setWheelParam(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }) { e ->
                ErrorHandler.handle(e, mView.requireContext())
            }
    }

    override fun setSpeed(data: SpeedData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setSpeed(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    // Re-reads the speed after a successful write, so the view shows the value the
                    // server now returns rather than the one just sent.
                    getSpeed()
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }, { e ->
                ErrorHandler.handle(e, mView.requireContext())
                // Closes the request opened by requestNetworkStart with an empty message, because
                // ErrorHandler.handle has already been given the error.
                mView.requestNetworkError("")
            })
    }

    override fun getSpeed() {
        RetrofitHelper.api.getSpeed()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                mView.onGetSpeed(data)
            }) { e ->
                if (!mView.userVisibleHint) return@subscribe
                // The context is read as nullable, so a detached fragment skips error handling
                // here instead of throwing the way requireContext would.
                mView?.context?.let { ErrorHandler.handle(e, it) }
            }
    }

    override fun autoCalibration() {
        mView.requestNetworkStart()
        RetrofitHelper.api.wheelAutoCalibration()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    // Calibration returns the new wheel parameters in result.data, and they
                    // refresh the list the same way getWheelParams does.
                    mView.onGetWheelData(result.data.parseWheelList(mView.requireContext()))
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }) { e ->
                mView?.context?.let {
                    ErrorHandler.handle(e, it)
                    mView.requestNetworkError("")
                }
            }
    }
}
