/*
 * Requests the face list and deletes faces through the shared Retrofit API. Each call runs on the
 * IO scheduler, delivers its result on the main thread and is bound to the view's lifecycle.
 * Outcomes go back to the view through mView callbacks.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.QueryPersonParams
import com.dalrelor.common.bean.UpdateFaceParams
import com.dalrelor.common.mvp.contract.FragmentFaceListContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentFaceListPresenterImpl : FragmentFaceListContract.FragmentFaceListPresenter() {

    override fun getFaceList(params: QueryPersonParams) {
        // Both outcomes are dropped when mView.userVisibleHint is false, so a fragment that is
        // hidden when the response arrives shows neither data nor an error.
        RetrofitHelper.api.getFaceList(params)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (mView.userVisibleHint) {
                    mView.requestNetworkSuccess("")
                    mView.onGetFaceList(params, result)
                }
            }, {
                if (mView.userVisibleHint) {
                    ErrorHandler.handle(it, mView.requireContext())
                    mView.requestNetworkError("")
                }
            })
    }

    override fun deleteFace(params: UpdateFaceParams) {
        mView.requestNetworkStart()
        // Deletion is sent through updateFace. A response status of 0 counts as success, and any
        // other value shows result.msg through requestNetworkError.
        RetrofitHelper.api.updateFace(params)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.delete_success))
                    // onDeleteSuccess receives the params that were sent, not data from the
                    // response.
                    mView.onDeleteSuccess(params)
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }, { e ->
                mView?.context?.let { context -> ErrorHandler.handle(e, context) }
            })
    }

}
