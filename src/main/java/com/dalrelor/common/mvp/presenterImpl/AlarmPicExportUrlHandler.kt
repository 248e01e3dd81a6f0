/*
 * Handles the URL returned for an alarm picture export. The file name of a non-empty URL is
 * appended to the target directory, and the presenter downloads the file there. Each listener
 * callback then tells the view that the download started, failed or succeeded, or updates the
 * dialog's pbConfig bar. A failure or success closes the dialog, and MLog traces each stage under
 * the "packageImg" tag.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.view.View
import android.widget.ProgressBar
import com.c019.log.MLog
import com.dalrelor.common.R
import com.dalrelor.common.mvp.contract.FragmentOtherSettingContract
import com.dalrelor.common.network.download.JsDownloadListener
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog

internal class AlarmPicExportUrlHandler(
        private val path: String,
        private val presenter: FragmentOtherSettingPresenterImpl,
        private val dialog: ToastDialog
) : Function1<String, Unit> {
    override fun invoke(url: String) {
        if (url.isNotEmpty()) {

            // Everything from the last slash is appended, slash included, so path "/data/pics"
            // with URL ".../img/p.zip" becomes "/data/pics/p.zip".
            val downLoadPath = "$path${url.substring(url.lastIndexOf("/"))}"


            MLog.d("packageImg", "download path: $downLoadPath")
            presenter.downLoadFile(url, downLoadPath, object : JsDownloadListener {

                override fun onStartDownload(url: String, length: Long) {
                    (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkStart()
                    MLog.d("packageImg", "onStartDownload...")
                }

                override fun onProgress(progress: Int) {
                    // Both the bar update and its trace run inside the posted block, on the bar's
                    // UI thread queue.
                    dialog.findViewById<ProgressBar>(R.id.pbConfig).post { dialog.findViewById<ProgressBar>(R.id.pbConfig).progress = progress
                        MLog.d("packageImg", "progress---${progress}")
                    }
                }

                override fun onFail(errorInfo: String?) {
                    (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkError(errorInfo
                            ?: "")
                    MLog.d("packageImg", "onFail")
                    // The dialog is dismissed before the posted toast runs. The toast uses the
                    // dialog's context, and a null errorInfo produces no toast.
                    dialog.dismiss()
                    dialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                        errorInfo?.let {
                            dialog.context.showToast(it)
                        }
                    }
                }

                override fun onSuccess() {
                    MLog.d("packageImg", "onSuccess")
                    (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkSuccess((presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).getString(R.string.export_success))
                    dialog.dismiss()
                }
            })
        } else {

            // An empty URL starts no download and leaves the dialog showing, with only the
            // progress bar hidden.
            dialog.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.GONE

        }
    }
}
