/*
 * Fetches and saves speed settings through RetrofitHelper.api. Each request runs on an IO thread,
 * delivers its result on the main thread, and is tied to the view's lifecycle through
 * compose(mView.bindToLifecycle()). getSpeed hands the data to onGetSpeed, and setSpeed reports
 * the outcome of a save.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.contract.FragmentSpeedSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentSpeedSettingPresenterImpl():FragmentSpeedSettingContract.FragmentSpeedSettingPresenter(){

    /**
     * Both handlers check userVisibleHint first, so a response or failure arriving while the
     * fragment is not visible to the user neither updates the view nor shows an error.
     */
    override fun getSpeed() {
        RetrofitHelper
            .api
            .getSpeed()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    //如果不可见则忽略
                    if(!mView.userVisibleHint){
                        return@subscribe
                    }
                    mView.onGetSpeed(data)
                },
                { e ->
                    //如果不可见则忽略
                    if (!mView.userVisibleHint) {
                        return@subscribe
                    }
                    mView.context?.let { ErrorHandler.handle(e, it) }
                }
            )
    }


    override fun setSpeed(data: SpeedData) {
        // Called before the request starts; a reply with status 0 ends with requestNetworkSuccess,
        // and any other status ends with requestNetworkError.
        mView.requestNetworkStart()

        RetrofitHelper
            .api
            .setSpeed(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Status 0 means the server accepted the setting. Any other value, for example
                    // 1, passes the server's msg text to requestNetworkError.
                    if (it.status == 0) {
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    } else {
                        mView.requestNetworkError(it.msg)
                    }},
                { e -> mView.context?.let { ErrorHandler.handle(e, it) } }
            )
    }

}
