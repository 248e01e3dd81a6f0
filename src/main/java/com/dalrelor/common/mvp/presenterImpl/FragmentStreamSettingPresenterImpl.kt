/*
 * Loads and changes main-stream, sub-stream and camera-enable settings for a fragment's view
 * through RetrofitHelper.api. Each call runs on an IO thread, delivers on the main thread and is
 * bound to the view's lifecycle. The get methods push results into setMainStream, setSubStream or
 * setCameraEnable. The change methods wrap one item in a list body and treat status 0 as success.
 * Failures go to ErrorHandler with a string naming the endpoint, and a successful main-stream
 * change also calls HeartbeatManager.getMainStream.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.CameraEnable
import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.StreamData
import com.dalrelor.common.bean.StreamList
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentStreamSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentStreamSettingPresenterImpl:FragmentStreamSettingContract.FragmentStreamSettingPresenter(){

    /**
     * Unlike the other getters, this one brackets the load with requestNetworkStart and then
     * either requestNetworkSuccess("") or requestNetworkError(""). It does not check
     * userVisibleHint, so errors are reported even when the fragment is hidden.
     */
    override fun getMainStream() {
        mView.requestNetworkStart()

        RetrofitHelper
            .api
            .getMainStream()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // requestNetworkSuccess is called with an empty message before the data is
                    // applied, which ends the start state without showing text.
                    mView.requestNetworkSuccess("")
                    mView.setMainStream(it)
                },
                { e ->
                    mView.context?.let { ErrorHandler.handle(e,it,"mainStream.do") }
                    mView.requestNetworkError("")
                }
            )
    }

    /**
     * No start indicator is shown here. A successful result always reaches setSubStream, and only
     * errors are dropped while the fragment is not visible.
     */
    override fun getSubStream() {
        RetrofitHelper
            .api
            .getSubStream()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { mView.setSubStream (it) },
                { e ->
                    //如果不可见则忽略
                    if (!mView.userVisibleHint) {
                        return@subscribe
                    }
                    mView.context?.let { ErrorHandler.handle(e,it,"subStream.do") }
                }
            )
    }

    override fun getCameraEnable() {
        RetrofitHelper
            .api
            .getCameraEnable()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { mView.setCameraEnable(it) },
                { e ->
                    //如果不可见则忽略
                    if(!mView.userVisibleHint){
                        return@subscribe
                    }
                    mView.context?.let { ErrorHandler.handle(e,it,"cameraEnable.do") }
                }
            )
    }

    /**
     * With notifyUser false, the change is quiet: there is no start call and no success message. A
     * non-zero status or a failure still calls requestNetworkError. For example, notifyUser=false
     * with status 2 shows the server's msg.
     */
    override fun changeCameraEnable(data: CameraEnable,notifyUser:Boolean) {
        if(notifyUser){
            mView.requestNetworkStart()
        }

        RetrofitHelper
            .api
            .setCameraEnable(CameraEnableList(listOf(data)))
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.status == 0) {
                        if(notifyUser){
                            mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                        }
                    } else {
                        mView.requestNetworkError(it.msg)
                    }},
                { e ->
                    mView.context?.let { ErrorHandler.handle(e,it,"setCameraEnable.do") }
                    // After ErrorHandler reports the failure, the view also gets
                    // requestNetworkError with an empty message, which pairs with the earlier
                    // start call.
                    mView.requestNetworkError("")
                }
            )
    }

    /**
     * The request body is a StreamList holding just this one StreamData entry.
     */
    override fun changeMainStream(data: StreamData) {
        mView.requestNetworkStart()

        RetrofitHelper
            .api
            .setMainStream(StreamList(listOf(data)))
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.status == 0) {
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                        // Runs only after the server confirms the change with status 0.
                        HeartbeatManager.getMainStream()
                    } else {
                        mView.requestNetworkError(it.msg)
                    }},
                { e ->
                    mView.context?.let { ErrorHandler.handle(e,it,"setMainStream.do") }
                    mView.requestNetworkError("")
                }
            )
    }

    /**
     * Mirrors changeMainStream, except that success does not call HeartbeatManager.
     */
    override fun changeSubStream(data: StreamData) {
        mView.requestNetworkStart()

        RetrofitHelper
            .api
            .setSubStream(StreamList(listOf(data)))
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.status == 0) {
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    } else {
                        mView.requestNetworkError(it.msg)
                    }},
                { e ->
                    mView.context?.let { ErrorHandler.handle(e, it,"setSubStream.do") }
                    mView.requestNetworkError("")
                }
            )
    }
}
