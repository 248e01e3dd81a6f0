/*
 * Downloads one exported file from the path it is given, saves it under basePath and has the
 * presenter unpack it. The download listener reports start, progress and failure by posting to the
 * dialog's progress bar, so the view is updated on the UI thread. The response body is written and
 * unpacked on an IO thread. The shared hasStart flag is cleared on each way the work ends,
 * including an empty path, so the caller can start another export.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.util.Log
import android.widget.ProgressBar
import com.dalrelor.common.R
import com.dalrelor.common.mvp.contract.FragmentRecordContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import com.dalrelor.common.network.download.JsDownloadListener
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.getpicture.utils.JKFile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * 下载导出文件并写入本地
 */
internal class ExportDownloader(
    private val basePath: String,
    private val hasStart: Ref.BooleanRef,
    private val presenter: FragmentRecordPresenterImpl,
    private val view: FragmentRecordContract.FragmentRecordView,
    private val dialog: ToastDialog
) : (String) -> Unit {

    override fun invoke(path: String) {
        if (path.isNotEmpty()) {
            // The substring keeps the last slash, so "/exports/log.tar" gives "/log.tar" and
            // localpath becomes basePath + "/log.tar"; no separator is added between the two.
            val filename = path.substring(
                path.lastIndexOf(
                    "/"
                )
            )
            val localpath = basePath + filename
            Log.d("TAG", "download path: $localpath")
            RetrofitHelper.getDownloadApi(
                object : JsDownloadListener {

                    override fun onStartDownload(url: String, length: Long) {
                        // Listener callbacks may arrive off the main thread; posting to the
                        // progress bar runs the view call on its UI thread.
                        dialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                            view.requestNetworkStart()
                        }
                    }

                    override fun onProgress(progress: Int) {
                        dialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                            dialog.findViewById<ProgressBar>(R.id.pbConfig).progress = progress
                        }
                    }

                    override fun onFail(errorInfo: String?) {
                        dialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                            view.requestNetworkError("")
                            errorInfo?.let {
                                dialog.context.showToast(errorInfo)
                            }
                        }
                        // This is set outside the post, so the flag drops at once rather than when
                        // the queued UI update runs.
                        hasStart.element = false
                    }

                    override fun onSuccess() {
                        // The body has been read; the archive is unpacked below, once the file is written.
                    }
                }
            ).download(path)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map {
                    // The directory is created before WriteFile streams the body into localpath;
                    // the presenter then unpacks the archive there.
                    JKFile.CreateDir(localpath, false)
                    JKFile.WriteFile(localpath, it.byteStream())
                    presenter.archiveTar(localpath)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // This runs on the main thread only after writing and unpacking both finished
                    // without throwing.
                    hasStart.element = false
                    view.requestNetworkSuccess("")
                    dialog.dismiss()
                }, {
                    // A failure while writing or unpacking lands here as well, so the dialog is
                    // closed whichever step failed.
                    hasStart.element = false
                    dialog.dismiss()
                    ErrorHandler.handle(it, dialog.context)
                })
        } else {
            // An empty path means there is nothing to fetch: the flag is cleared and success is
            // reported, and the dialog is left open.
            hasStart.element = false
            view.requestNetworkSuccess("")
        }
    }
}
