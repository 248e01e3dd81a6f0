/*
 * Loads and saves vehicle information through Retrofit and RxJava. Each call runs on the io
 * scheduler, delivers on the main thread and is bound to the view's lifecycle. Every method first
 * calls requestNetworkStart. The two getters report success with an empty message before passing
 * data on, and setCarInfo treats status 0 as success. Failures in all three are passed to
 * ErrorHandler with the view's context, with no error callback on the view.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.CarInfoData
import com.dalrelor.common.mvp.contract.FragmentCarInfoContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentCarInfoPresenterImpl : FragmentCarInfoContract.FragmentCarInfoPresenter() {
    override fun getCarInfo() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getCarInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ carInfoData ->
                mView.requestNetworkSuccess("")
                // The success state is set before the data is handed over, so the view sees the
                // request end before it receives the car info.
                mView.onGetCarInfo(carInfoData)
            }, { throwable ->
                ErrorHandler.handle(throwable, mView.requireContext())
            })
    }

    override fun getVehicleType() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getVehicleType()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ vehicleTypeList ->
                mView.requestNetworkSuccess("")
                // The vehicle type list goes to the view exactly as the API returned it.
                mView.onGetVehicleType(vehicleTypeList)
            }, { throwable ->
                ErrorHandler.handle(throwable, mView.requireContext())
            })
    }

    override fun setCarInfo(data: CarInfoData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setCarInfo(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    // A non-zero status shows the server's msg as the error text.
                    mView.requestNetworkError(result.msg)
                }
            }, { throwable ->
                ErrorHandler.handle(throwable, mView.requireContext())
            })
    }

}
