/*
 * Loads and saves IO/CVBS settings and loads the signal source list through the Retrofit API. Each
 * call is bound to the view's lifecycle, runs on the IO scheduler and is observed on the main
 * thread. setIOInfo reports its outcome through the view's network callbacks and also through the
 * caller's result lambda. After a successful save it calls getIOInfo, so the view receives the
 * stored values again.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.IoCvbsList
import com.dalrelor.common.mvp.contract.FragmentIOContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentIOPresenterImpl : FragmentIOContract.FragmentIOPresenter() {

    override fun getIOInfo() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getIoCvbs()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                mView.onGetIOInfo(it)
            }, {
                // Load errors are reported only while the fragment is visible; a hidden fragment
                // skips them.
                if (mView.userVisibleHint) {
                    ErrorHandler.handle(it, mView.requireContext())
                }
            })
    }

    /**
     * result is invoked at most once per call. It gets true for status 0 and false for any other
     * status or for a failed request.
     */
    override fun setIOInfo(list: IoCvbsList, result: (success: Boolean) -> Unit) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setIoCvbs(list)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    result.invoke(true)
                    // Reloading issues a second requestNetworkStart, and fresh data reaches the
                    // view through onGetIOInfo.
                    getIOInfo()
                } else {
                    mView.requestNetworkError(it.msg)
                    result.invoke(false)
                }
            }, {
                ErrorHandler.handle(it, mView.requireContext())
                mView.requestNetworkError("")
                result.invoke(false)
            })
    }

    override fun querySigSource() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getIoSigSource()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                mView.onGetSigSource(it)
            }, {
                // Errors follow the same visibility rule as getIOInfo.
                if (mView.userVisibleHint) {
                    ErrorHandler.handle(it, mView.requireContext())
                }
            })
    }
}
