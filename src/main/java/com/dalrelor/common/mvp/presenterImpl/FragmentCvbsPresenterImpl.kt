/*
 * Reads and writes the CVBS show type through Retrofit and RxJava, on the io scheduler with
 * results on the main thread, and with streams bound to the view's lifecycle. Both methods call
 * requestNetworkStart first. The getter reports an empty success and then hands the result to
 * onGetCvbsShowType; its failures call requestNetworkError with an empty message and skip
 * ErrorHandler.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.CvbsShowTypeParams
import com.dalrelor.common.mvp.contract.FragmentCvbsContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentCvbsPresenterImpl : FragmentCvbsContract.FragmentCvbsPresenter() {
    override fun getCvbsShowType() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getCvbsShowType()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                mView.requestNetworkSuccess("")
                mView.onGetCvbsShowType(result)
            }, { throwable ->
                mView.requestNetworkError("")
            })
    }

    override fun setCvbsShowType(params: CvbsShowTypeParams) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setCvbsShowType(params)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    // Status 0 is the only success case; any other status shows the server's msg.
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }, { throwable ->
                ErrorHandler.handle(throwable, mView.requireContext())
                // Write failures go through ErrorHandler first and then end the request on the
                // view with an empty error message.
                mView.requestNetworkError("")
            })
    }
}
