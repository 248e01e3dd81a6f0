/*
 * Presenter for the test-mode screen: it loads and saves test-mode settings through the API, lets
 * the user pick a folder, and exports a user log into it. Each API call first reports the start to
 * the view, runs on the IO scheduler, delivers its result on the main thread and is bound to the
 * view lifecycle. Exporting takes two requests: testModeExport returns a file URL, and
 * downLoadFile then streams that URL to disk. downloadUserLog takes a folder path, such as one
 * chosen through getDownloadPath, and appends the URL's file name to it.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.util.Log

import com.dalrelor.common.BuildConfig
import com.dalrelor.common.R
import com.dalrelor.common.bean.AppVersionData
import com.dalrelor.common.bean.TestModeData
import com.dalrelor.common.mvp.contract.FragmentTestModeContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import com.dalrelor.common.network.download.JsDownloadListener
import com.dalrelor.common.util.showToast
import com.dalrelor.getpicture.utils.JKFile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class FragmentTestModePresenterImpl : FragmentTestModeContract.FragmentTestModePresenter() {
    override fun getTestMode() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getTestMode()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success is reported with an empty message before the settings are handed to the
                // view.
                mView.requestNetworkSuccess("")
                mView.onGetTestMode(it)
            }) {
                // Failures go only to ErrorHandler; requestNetworkError is not called here.
                ErrorHandler.handle(it, mView.requireContext())
            }
    }

    override fun setTestMode(testModeData: TestModeData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setTestMode(testModeData)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Status 0 counts as success; any other status shows the server's msg instead.
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }) {
                ErrorHandler.handle(it, mView.requireContext())
            }
    }

    /**
     * The download API gets the listener for start, progress, failure and success events. The body
     * becomes a byte stream on the IO scheduler and is written on the computation scheduler.
     * Unlike the other requests, this chain is not bound to the view lifecycle.
     */
    private fun downLoadFile(url: String, path: String, listener: JsDownloadListener) {
        Log.d("TAG", "download path: $path")
        RetrofitHelper.getDownloadApi(listener).download(url)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .map { it.byteStream() }
            .observeOn(Schedulers.computation()) // 用于计算任务
            .subscribe({
                // Any file already at the target is removed, the directory is prepared and then
                // the stream is written, so a repeated export replaces the earlier file.
                JKFile.DeleteFile(path)
                JKFile.CreateDir(path, false)
                JKFile.WriteFile(path, it)
            }) {
                ErrorHandler.handle(it, mView.requireContext())
            }
    }

    override fun getDownloadPath(listener: (String) -> Unit) {
        // The listener runs only when the chooser returns a non-null path that exists on disk. A
        // missing path shows a toast containing that path, and a null result does nothing.
        JKFile.ChoiceFolderPath(mView!!.activity, object : JKFile.JKChoiceListener {
            override fun FinishChoice(tPath: String?) {
                if (tPath != null) {
                    if (!File(tPath).exists()) {
                        showToast(
                            mView.requireContext(),
                            mView.requireContext().getString(R.string.file_not_exist) + ":" + tPath
                        )
                        return
                    }
                    listener.invoke(tPath)
                }
            }
        })
    }

    override fun downloadUserLog(path: String) {
        mView.requestNetworkStart()
        // The request carries the app's version name.
        RetrofitHelper.api.testModeExport(AppVersionData(BuildConfig.VERSION_NAME))
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->
                if (it.status == 0) {
                    // The substring starts at the URL's last "/", so the slash is kept and path
                    // should have no trailing slash. For example, path "/sdcard/logs" and a URL
                    // ending in "/a/log.zip" give "/sdcard/logs/log.zip".
                    val data = it.data as String?
                    downLoadFile(
                        it.data as String,
                        path + data?.substring(data.lastIndexOf("/")),
                        object : JsDownloadListener {
                            override fun onStartDownload(url: String, length: Long) {
                                Log.d("Tag", "startDownLoad url:$url" + " length:" + length)
                            }

                            // Progress updates are ignored.
                            override fun onProgress(progress: Int) {
                            }

                            override fun onFail(errorinfo: String?) {
                                // A null error text is reported as an empty message.
                                mView.requestNetworkError(errorinfo ?: "")
                            }

                            override fun onSuccess() {
                                mView.requestNetworkSuccess(mView.getString(R.string.export_success))
                            }
                        })
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }) {
                ErrorHandler.handle(it, mView.requireContext())
            }
    }
}
