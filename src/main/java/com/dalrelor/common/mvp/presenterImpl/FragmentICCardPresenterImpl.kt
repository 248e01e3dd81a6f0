/*
 * Reads and writes IC card settings through the Retrofit API. It signals requestNetworkStart
 * before each call and reports the outcome to the view on the main thread. Both streams are bound
 * to the view's lifecycle.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.ICCardData
import com.dalrelor.common.mvp.contract.FragmentICCardContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentICCardPresenterImpl : FragmentICCardContract.FragmentICCardPresenter() {

    override fun queryICCard() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getICCardInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any emitted value counts as success; no status field is checked on this query.
                mView.requestNetworkSuccess("")
                mView.onGetICCardInfo(it)
            }, {
                ErrorHandler.handle(it, mView.requireContext())
            })

    }

    override fun setICCard(icCardData: ICCardData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setICCardInfo(icCardData)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    // Status 0 means the write succeeded and shows the localized setting_success
                    // text. Other statuses show the server's msg instead.
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }, {
                ErrorHandler.handle(it, mView.requireContext())
                // After a request failure, ErrorHandler reports it, and an empty-message
                // requestNetworkError pairs with the requestNetworkStart issued above.
                mView.requestNetworkError("")
            })
    }
}
