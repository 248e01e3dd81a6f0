/*
 * Talks to the device for the time settings screen: it writes misc info, reads misc info, and
 * parses a bundled region list, then hands each result to the view. Every request runs on the io
 * scheduler, is delivered on the main thread, and passes through the view's bindToLifecycle
 * transformer. Only the write shows progress and judges its reply by status.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.MiscInfoData
import com.dalrelor.common.bean.RegionData
import com.dalrelor.common.mvp.contract.FragmentDeviceTimeSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.InputStreamReader

class FragmentDeviceTimeSettingPresenterImpl :
    FragmentDeviceTimeSettingContract.FragmentDeviceTimeSettingPresenter() {
    /**
     * 设置设备时间
     */
    override fun setMiscInfo(data: MiscInfoData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setMisc(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A status of 0 means the device accepted the change. Any other value shows
                    // the server's msg as the error text.
                    if (it.status == 0)
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    else
                        mView.requestNetworkError(it.msg)
                },
                {
                    // The error goes to ErrorHandler only while the fragment has a context. The
                    // view is then told to end its pending state with an empty message.
                    mView?.context?.let { context ->
                        ErrorHandler.handle(it, context)
                    }
                    mView.requestNetworkError("")
                }
            )
    }

    override fun getMiscInfo() {
        RetrofitHelper.api.getMisc()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A reply that arrives while the fragment is not visible to the user is
                    // dropped. This applies to both results and errors.
                    if (!mView.userVisibleHint) return@subscribe
                    mView.onGetMiscInfo(it)
                },
                {
                    if (!mView.userVisibleHint) return@subscribe
                    mView?.context?.let { context ->
                        ErrorHandler.handle(it, context)
                    }
                }
            )
    }

    override fun getRegionInfo() {
        Observable.create<RegionData> {
            // The file is read from the app's assets, not the network. It is still emitted on the
            // io scheduler and delivered on the main thread like the other calls.
            val json = BufferedReader(InputStreamReader(mView.context?.assets?.open("region.json")))
                .use {
                    // Lines are joined with no separator, and then every space is removed,
                    // including spaces inside string values. For example, the line "name": "New
                    // York" becomes "name":"NewYork" before parsing.
                    it.lineSequence().fold(StringBuilder()) { sb, line -> sb.append(line) }.toString()
                }.replace(" ", "")
            // Exactly one RegionData is emitted, and onComplete is never called. If reading or
            // parsing throws inside create, the error reaches the error callback below.
            it.onNext(Gson().fromJson(json, RegionData::class.java))
        }.compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.onGetRegionInfo(it)
            }, {
                mView?.context?.let { context ->
                    ErrorHandler.handle(it, context)
                }
            })
    }
}
