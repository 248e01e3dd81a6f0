/*
 * Handles the URL returned for an all-alarm-file export. A non-empty URL is downloaded by the
 * presenter into the given directory. The listener reports the start, a failure or success to the
 * presenter's view and moves the pbConfig bar in the dialog. A failure or success dismisses the
 * dialog, while an empty URL only hides the bar.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import com.dalrelor.common.R
import com.dalrelor.common.mvp.contract.FragmentOtherSettingContract
import com.dalrelor.common.network.download.JsDownloadListener
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog

internal class AlarmAllFileExportUrlHandler(
        private val path: String,
        private val presenter: FragmentOtherSettingPresenterImpl,
        private val dialog: ToastDialog
) : Function1<String, Unit> {
    override fun invoke(url: String) {
        if (url.isNotEmpty()) {

            // The substring keeps the URL's last slash, so path "/data/exp" with URL
            // ".../files/a.zip" gives "/data/exp/a.zip".
            val downLoadPath = "$path${url.substring(url.lastIndexOf("/"))}"

            Log.d("packageImg", "download path: $path")
            presenter.downLoadFile(url, downLoadPath, object : JsDownloadListener {

                override fun onStartDownload(url: String, length: Long) {
                    (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkStart()
                }

                override fun onProgress(progress: Int) {
                    // The progress value is posted to the bar's UI thread queue rather than set
                    // directly inside the callback.
                    dialog.findViewById<ProgressBar>(R.id.pbConfig).post { dialog.findViewById<ProgressBar>(R.id.pbConfig).progress = progress }
                }

                override fun onFail(errorInfo: String?) {
                    (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkError(errorInfo
                            ?: "")
                    dialog.dismiss()
                    // The toast runs after the dismiss and uses the dialog's context. A null
                    // errorInfo shows no toast, although the view has already received an empty
                    // error string.
                    dialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                        errorInfo?.let {
                            dialog.context.showToast(it)
                        }
                    }
                }

                override fun onSuccess() {
                    (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkSuccess((presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).getString(R.string.export_success))
                    dialog.dismiss()
                }
            })
        } else {

            // With no URL nothing is downloaded, and the dialog stays open with its bar hidden.
            dialog.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.GONE

        }
    }
}
