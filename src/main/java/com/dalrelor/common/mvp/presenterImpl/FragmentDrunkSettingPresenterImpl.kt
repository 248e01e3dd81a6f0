/*
 * Loads and saves the drunk detection settings. Each call brackets its work with
 * requestNetworkStart and then a success or error call on the view. Both calls run on the io
 * scheduler, deliver on the main thread, and go through bindToLifecycle. Errors are reported
 * through ErrorHandler using requireContext.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.DrunkSettingParams
import com.dalrelor.common.mvp.contract.FragmentDrunkSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentDrunkSettingPresenterImpl :
    FragmentDrunkSettingContract.FragmentDrunkSettingPresenter() {

    override fun getDrunkSettingParams() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getDrunkDetectParams()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Any reply counts as success here, with no status check. The pending state is
                    // closed with an empty message before the parameters are handed to the view.
                    mView.requestNetworkSuccess("")
                    mView.onGetDrunkSettingParams(it)
                },
                {
                    // requireContext throws if the fragment is detached. In that case the
                    // requestNetworkError call below is not reached.
                    ErrorHandler.handle(it, mView.requireContext())
                    mView.requestNetworkError("")
                }
            )
    }

    override fun setDrunkSettingParams(params: DrunkSettingParams) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setDrunkDetectParams(params)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Status 0 shows setting_success. Any other value shows the device's msg.
                    if (it.status == 0)
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    else
                        mView.requestNetworkError(it.msg)
                },
                {
                    ErrorHandler.handle(it, mView.requireContext())
                    mView.requestNetworkError("")
                }
            )
    }
}
