/*
 * Drives the disk settings screen, covering disk info, storage purpose, camera enable flags and
 * disk formatting. Reads report results only while the fragment is visible. Writes are judged by a
 * status of 0, and failures are passed to ErrorHandler tagged with the endpoint name. Every call
 * runs on the io scheduler, is observed on the main thread, and is composed with the view's
 * bindToLifecycle transformer.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.FormatDiskParams
import com.dalrelor.common.bean.StorageParam
import com.dalrelor.common.mvp.contract.FragmentDiskSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FragmentDiskSettingPresenterImpl : FragmentDiskSettingContract.FragmentDiskSettingPresenter() {

    override fun getDiskInfo() {
        RetrofitHelper.api.getDiskInfo()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Replies are dropped while the fragment is hidden, so a background page does
                    // not update or show errors.
                    if (!mView.userVisibleHint) return@subscribe
                    mView.onDiskInfo(it)
                },
                {
                    if (!mView.userVisibleHint) return@subscribe
                    // requireContext throws if the fragment is no longer attached. This is unlike
                    // the null-safe context lookup in getCameraEnable.
                    ErrorHandler.handle(it, mView.requireContext(), url = "disk.do")
                }
            )
    }

    override fun getStoragePurposeInfo() {
        RetrofitHelper.api.getStorageParam()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (!mView.userVisibleHint) return@subscribe
                    mView.onStoragePurposeInfo(it)
                },
                {
                    if (!mView.userVisibleHint) return@subscribe
                    ErrorHandler.handle(it, mView.requireContext(), url = "recordParam.do")
                }
            )
    }

    override fun getCameraEnable() {
        RetrofitHelper.api.getCameraEnable()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (!mView.userVisibleHint) return@subscribe
                    mView.onCameraEnableList(it)
                },
                {
                    if (!mView.userVisibleHint) return@subscribe
                    // The endpoint name is passed here as the third positional argument rather
                    // than as the named url argument.
                    mView?.context?.let { context ->
                        ErrorHandler.handle(it, context, "cameraEnable.do")
                    }
                }
            )
    }

    override fun formatDisk(data: FormatDiskParams) {
        // The view enters its pending state first. It leaves that state through
        // requestNetworkSuccess or requestNetworkError on a status reply.
        mView.requestNetworkStart()
        RetrofitHelper.api.formatDisk(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.status == 0) {
                        // format_success is shown only for status 0. Any other status shows the
                        // device's msg.
                        mView.requestNetworkSuccess(mView.getString(R.string.format_success))
                    } else {
                        mView.requestNetworkError(it.msg)
                    }
                },
                {
                    // A thrown error is reported through ErrorHandler with the formatDisk.do tag,
                    // and requireContext needs the fragment to still be attached.
                    ErrorHandler.handle(it, mView.requireContext(), url = "formatDisk.do")
                }
            )
    }

    override fun setStoragePurpose(data: StorageParam) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setStorageParam(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Same status rule as formatDisk, but with the generic setting_success text.
                    if (it.status == 0) mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    else mView.requestNetworkError(it.msg)
                },
                {
                    ErrorHandler.handle(it, mView.requireContext(), url = "setRecordParam.do")
                }
            )
    }

    override fun changeCameraEnable(data: CameraEnableList) {
        // No pending state is started, so toggling a camera gives no progress feedback.
        RetrofitHelper.api.setCameraEnable(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (!mView.userVisibleHint) return@subscribe
                    // Success stays silent. Only a non-zero status while the fragment is visible
                    // reaches the view, as an error with the device's msg.
                    if (it.status != 0) mView.requestNetworkError(it.msg)
                },
                {
                    if (!mView.userVisibleHint) return@subscribe
                    mView?.context?.let { context ->
                        ErrorHandler.handle(it, context, url = "setCameraEnable.do")
                    }
                }
            )
    }
}
