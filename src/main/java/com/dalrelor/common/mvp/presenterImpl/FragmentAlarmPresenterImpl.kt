/*
 * Loads and saves alarm settings through Retrofit and RxJava. Each request runs on the io
 * scheduler, delivers on the Android main thread and is bound to the view's lifecycle. Reading
 * alarm data is a three-step chain: getAlarmSense passes its sense data to getAlarmEnable, which
 * passes both results to getAlarmSpeedAndReport. So the view can receive onGetAlarmData twice,
 * first without and then with the speed-and-report params. Read callbacks drop their result when
 * the view's user-visible hint is false, which also stops the chain at that step. Setters call
 * requestNetworkStart, then treat status 0 as success and any other status as an error.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.AlarmEnableData
import com.dalrelor.common.bean.AlarmParamData
import com.dalrelor.common.bean.AlarmSenseData
import com.dalrelor.common.bean.AlarmSpeedAndReportParams
import com.dalrelor.common.mvp.contract.FragmentAlarmContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentAlarmPresenterImpl : FragmentAlarmContract.FragmentAlarmPresenter() {
    /**
     * Entry point of the read chain; it shows no loading state itself. A failure here ends the
     * chain and reports an empty error message after ErrorHandler has run.
     */
    override fun getAlarmSense() {
        RetrofitHelper.api.getAlarmSense()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ senseData ->
                if (!mView.getUserVisibleHint()) return@subscribe
                // Sense data is passed along as an argument rather than kept in a field, so each
                // later step receives everything the final merge needs.
                getAlarmEnable(senseData)
            }, { throwable ->
                if (!mView.getUserVisibleHint()) return@subscribe

                ErrorHandler.handle(throwable, mView.requireContext(), "getAlarmSense")
                mView.requestNetworkError("")
            })
    }

    private fun getAlarmEnable(senseData: AlarmSenseData) {
        RetrofitHelper.api.getAlarmEnable()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ alarmEnable ->
                if (!mView.getUserVisibleHint()) return@subscribe

                // The first delivery merges sense and enable data, so the view can render before
                // the third request returns. If getAlarmSpeedAndReport succeeds, the view is
                // called again with the fuller list.
                mView.onGetAlarmData(senseData.parseSenseInfoList(mView.requireContext(), alarmEnable), alarmEnable)
                getAlarmSpeedAndReport(senseData, alarmEnable)
            }, { throwable ->
                if (!mView.getUserVisibleHint()) return@subscribe

                ErrorHandler.handle(throwable, mView.requireContext(), "getAlarmEnable")
                mView.requestNetworkError("")
            })

    }

    /**
     * Last step of the chain. On failure it calls requestNetworkError with an empty message but
     * does not call ErrorHandler.
     */
    private fun getAlarmSpeedAndReport(senseData: AlarmSenseData, enableData: AlarmEnableData) {
        RetrofitHelper.api.getAlarmSpeedAndReport()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ params ->
                if (!mView.getUserVisibleHint()) return@subscribe

                // The three-argument parseSenseInfoList folds the speed-and-report params into the
                // same list, and enableData is passed on unchanged as the second argument.
                mView.onGetAlarmData(senseData.parseSenseInfoList(mView.requireContext(), enableData, params), enableData)
            }, { throwable ->
                if (!mView.getUserVisibleHint()) return@subscribe

                mView.requestNetworkError("")
            })
    }

    /**
     * Runs independently of the sense chain. Failures go only to ErrorHandler, with no
     * requestNetworkError call on the view.
     */
    override fun getAlarmParam() {
        RetrofitHelper.api.getAlarmParam()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ paramData ->
                if (!mView.getUserVisibleHint()) return@subscribe

                mView.onGetAlarmParam(paramData)
            }, { throwable ->
                if (!mView.getUserVisibleHint()) return@subscribe

                ErrorHandler.handle(throwable, mView.requireContext(), "getAlarmParam")
            })
    }

    /**
     * Unlike the read methods, the write callbacks below do not check the visibility hint, so they
     * run whenever the lifecycle binding still delivers them.
     */
    override fun setAlarmParam(data: AlarmParamData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setAlarmParam(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))

                    // Only a sensitivity change refreshes the read chain. For example, data with
                    // adasSensitivity set and dsmSensitivity null still triggers getAlarmSense,
                    // while data with both null does not.
                    if (data.adasSensitivity != null || data.dsmSensitivity != null) {
                        getAlarmSense()
                    }
                } else {
                    // Any non-zero status is shown with the server's msg as the error text.
                    mView.requestNetworkError(result.msg)
                }
            }, { throwable ->
                ErrorHandler.handle(throwable, mView.requireContext(), "setAlarmParam")
                mView.requestNetworkError("")
            })

    }

    /**
     * Same status handling as setAlarmParam, but there is no follow-up read after success.
     */
    override fun setAlarmSense(data: AlarmSenseData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setAlarmSense(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }, { throwable ->
                ErrorHandler.handle(throwable, mView.requireContext(), "setAlarmSense")
                mView.requestNetworkError("")
            })
    }

    override fun setAlarmEnable(data: AlarmEnableData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setAlarmEnable(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }, { throwable ->
                ErrorHandler.handle(throwable, mView.requireContext(), "setAlarmEnable")
                mView.requestNetworkError("")
            })
    }

    /**
     * Saving speed-and-report params does not re-run getAlarmSense, so the list built by
     * onGetAlarmData is not fetched again after success.
     */
    override fun setAlarmSpeedAndReport(data: AlarmSpeedAndReportParams) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setAlarmSpeedAndReport(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }, { throwable ->
                ErrorHandler.handle(throwable, mView.requireContext(), "setAlarmSpeedAndReport")
                mView.requestNetworkError("")
            })
    }
}
