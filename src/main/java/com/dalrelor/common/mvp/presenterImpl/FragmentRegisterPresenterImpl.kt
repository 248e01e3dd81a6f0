/*
 * Presenter for face registration: getPersonFace loads the person's current face image and
 * registerFace uploads a new one. Both go through the API on the IO scheduler with results on the
 * main thread. Neither call triggers requestNetworkStart, and both treat status 0 as success.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.UpdateFaceParams
import com.dalrelor.common.mvp.contract.FragmentRegisterContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentRegisterPresenterImpl : FragmentRegisterContract.FragmentRegisterPresenter() {
    override fun getPersonFace() {
        RetrofitHelper.api.getPersonFace()
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The response is ignored if the user cannot see the fragment; only a status-0
                    // reply hands its image to the view.
                    if (!mView.userVisibleHint) return@subscribe
                    if (it.status == 0) {
                        mView.onGetPersonFace(it.image)
                    } else {
                        mView.requestNetworkError(it.msg)
                    }
                }, {
                    if (!mView.userVisibleHint) return@subscribe
                    // Reporting is skipped when the fragment is hidden or has no context, rather
                    // than throwing.
                    ErrorHandler.handle(it, mView.context ?: return@subscribe)
                })
    }

    override fun registerFace(params: UpdateFaceParams) {
        RetrofitHelper.api.updateFace(params)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Success shows the register_success string; any other status shows the
                    // server's msg.
                    if (it.status == 0) mView.requestNetworkSuccess(mView.getString(R.string.register_success))
                    else mView.requestNetworkError(it.msg)
                }, {
                    // There is no visibility check here, so the error is reported whenever a
                    // context exists.
                    ErrorHandler.handle(it, mView.context ?: return@subscribe)
                })
    }
}
