/*
 * Reads and writes ADAS parameters and a speed setting through RetrofitHelper.api. Each request
 * runs on the IO scheduler, its result is handled on the Android main thread, and the chain is
 * bound to the view's lifecycle. Read results and read errors are dropped while the view's
 * userVisibleHint is false. Writes first call requestNetworkStart, then report success or failure,
 * with status 0 meaning success. A successful speed write is followed by getSpeed so the view gets
 * the stored value.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.AdasParamData
import com.dalrelor.common.bean.NormalResult
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.contract.FragmentAdasContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentAdasPresenterImpl : FragmentAdasContract.FragmentAdasPresenter(){

    override fun getAdasParams() {
        RetrofitHelper.api
            .getAdasParam()
            .compose( mView.bindToLifecycle<AdasParamData>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ getAdasParamBean:AdasParamData->
                if (!mView.userVisibleHint) return@subscribe
                // parseAdasList needs a Context; requireContext throws if the fragment has no
                // context at this point, since the check above covers only visibility.
                val applicationContext = mView.requireContext()
                mView.onGetAdasData(getAdasParamBean.parseAdasList(applicationContext))

            }, { throwable: Throwable ->
                if (!mView.userVisibleHint) return@subscribe
                // Errors go to ErrorHandler with the method name as a label.
                ErrorHandler.handle(throwable,mView.requireContext(),"getAdasParams")
            } )
    }

    /**
     * Writes have no visibility check, so their result always reaches the view once
     * requestNetworkStart has been shown.
     */
    override fun setAdasParams(data: AdasParamData) {
        mView.requestNetworkStart()
        RetrofitHelper.api
            .setAdasParam(data)
            .compose( mView.bindToLifecycle<NormalResult<*>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({normalBean: NormalResult<*>->
                if(normalBean.status == 0){
                    // Status 0 means the device accepted the values; any other status passes the
                    // server's msg to requestNetworkError.
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                }else{
                    mView.requestNetworkError(normalBean.msg)
                }
            }, { throwable: Throwable ->
                ErrorHandler.handle(throwable,mView.requireContext(),"setAdasParams")
            } )
    }

    override fun setSpeed(data: SpeedData) {
        mView.requestNetworkStart()
        RetrofitHelper.api
            .setSpeed(data)
            .compose(mView.bindToLifecycle<NormalResult<*>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({normalBean: NormalResult<*>->
                if(normalBean.status == 0){
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    // Reads the speed back after a successful write; if the view is not visible by
                    // then, getSpeed drops the result.
                    getSpeed()
                }else{
                    mView.requestNetworkError(normalBean.msg)
                }
            }, { throwable: Throwable ->
                ErrorHandler.handle(throwable,mView.requireContext(),"setSpeed")
            } )
      
    }

    override fun getSpeed() {
        RetrofitHelper.api
            .getSpeed()
            .compose(mView.bindToLifecycle<SpeedData>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({getSpeedBean:SpeedData->
                if (!mView.userVisibleHint) return@subscribe
                mView.onGetSpeed(getSpeedBean)
            }, { throwable: Throwable ->
                if (!mView.userVisibleHint) return@subscribe
                // This error path checks the view and its context, then uses context!! rather than
                // requireContext.
                if (mView == null || mView.context == null) return@subscribe

                ErrorHandler.handle(throwable,mView.context!!,"getSpeed")
            } )

    }
}
