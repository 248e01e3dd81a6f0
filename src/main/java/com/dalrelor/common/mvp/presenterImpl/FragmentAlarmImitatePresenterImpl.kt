/*
 * Reads and writes the simulated-alarm settings through RetrofitHelper.api. Requests run on the IO
 * scheduler and are handled on the Android main thread, bound to the view's lifecycle. A read
 * result or read error is dropped while the view's userVisibleHint is false. A write calls
 * requestNetworkStart first, then reports success for status 0 or the server's msg otherwise.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.NormalResult
import com.dalrelor.common.bean.SimulateAlarmData
import com.dalrelor.common.mvp.contract.FragmentAlarmImitateContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentAlarmImitatePresenterImpl : FragmentAlarmImitateContract.FragmentAlarmImitatePresenter(){

    override fun getSimulateAlarmData() {
        RetrofitHelper.api
            .getSimulateAlarm()
            .compose(mView.bindToLifecycle<SimulateAlarmData>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({alarmBean: SimulateAlarmData ->
                if (!mView.userVisibleHint) return@subscribe
                // Only reached while the fragment is visible, so a hidden view keeps its earlier
                // data.
                mView.onGetSimulateAlarmData(alarmBean)
            }, { throwable: Throwable ->
                if (!mView.userVisibleHint) return@subscribe
                ErrorHandler.handle(throwable,mView.requireContext(),"getSimulateAlarmData")
            })
    }


    /**
     * No visibility check here, so the outcome of a write is always reported to the view.
     */
    override fun setSimulateAlarmData(data: SimulateAlarmData) {
        mView.requestNetworkStart()
        RetrofitHelper.api
            .setSimulateAlarm(data)
            .compose(mView.bindToLifecycle<NormalResult<*>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({normalBean: NormalResult<*>->
                if(normalBean.status == 0){
                    // Status 0 means the alarm settings were accepted; nothing is read back
                    // afterwards.
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                }else{
                    mView.requestNetworkError(normalBean.msg)
                }
            }, { throwable: Throwable ->
                ErrorHandler.handle(throwable,mView.requireContext(),"setSimulateAlarmData")
            })
    }
}
