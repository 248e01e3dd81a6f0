/*
 * Presenter for the steering-angle detection screen and its peripheral settings. Each method sends
 * one request through RetrofitHelper.api, binds it to the view's lifecycle, runs it on an IO
 * thread and delivers the result on the main thread. The two setters wrap a single item into the
 * list body the API takes and treat status 0 as success. Otherwise they pass the server message to
 * requestNetworkError. The two peripheral getters neither show the loading state nor report
 * errors, while getSteerInfo does both.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.PeriAdvancedOptionsData
import com.dalrelor.common.bean.PeriAdvancedOptionsList
import com.dalrelor.common.bean.SteeringDetInfo
import com.dalrelor.common.bean.SteeringDetParam
import com.dalrelor.common.mvp.contract.FragmentSteeringContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentSteerPresenterImpl : FragmentSteeringContract.FragmentSteeringPresenter() {

    //获取方向盘转向角检测配置
    override fun getSteerInfo() {
        mView.requestNetworkStart()

        RetrofitHelper.api.getSteeringDetParam()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                mView.onGetSteerInfo(it)
            }, {
                // A failed load stays silent while the fragment is not visible to the user, so a
                // page in the background shows no error.
                if (!mView.userVisibleHint) {
                    return@subscribe
                }
                ErrorHandler.handle(it!!, mView.requireContext())
            })
    }

    //设置方向盘转向角攫测配置
    override fun setSteerInfo(steeringDetInfo: SteeringDetInfo) {
        mView.requestNetworkStart()

        // The endpoint takes a list, so the single edited entry goes in as a one-element
        // SteeringDetParam.
        RetrofitHelper.api.setSteeringDetParam(SteeringDetParam(mutableListOf(steeringDetInfo)))
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any status other than 0 counts as rejected, and the server's msg is shown
                // instead of the success text.
                if (it.status == 0) {
                    val successInfo = mView.getString(R.string.setting_success)
                    mView.requestNetworkSuccess(successInfo)
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                // Transport or parse failures go to ErrorHandler, and then the view is told the
                // request ended.
                ErrorHandler.handle(it!!, mView.requireContext())
                mView.requestNetworkError("")
            })
    }

    //获取外设信号源
    override fun getPeripheralSignalList() {
        RetrofitHelper.api.getPeripheralSignalList()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the signalList field reaches the view, and a failure leaves the view
                // unchanged.
                mView.onGetPeripheralSignalList(it.signalList)
            }, {

            })
    }

    //获取外设进阶设置
    override fun getPeriAdvancedOptions() {
        RetrofitHelper.api.getPeriAdvancedOptions()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.onGetPeriAdvancedOptions(it.advancedOptions)
            }, {

            })
    }

    //设置外设进阶选项
    override fun setPeriAdvancedOptions(param: PeriAdvancedOptionsData) {
        mView.requestNetworkStart()
        // The single option set is sent as a one-element PeriAdvancedOptionsList, mirroring
        // setSteerInfo.
        RetrofitHelper.api.setPeriAdvancedOptions(
            PeriAdvancedOptionsList(
                listOf(
                    param
                )
            )
        )
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    val successInfo = mView.getString(R.string.setting_success)
                    mView.requestNetworkSuccess(successInfo)
                }else{
                    mView.requestNetworkError(it.msg)
                }
            }, {
                ErrorHandler.handle(it!!, mView.requireContext())
                mView.requestNetworkError("")
            })
    }
}
