/*
 * Downloads an exported configuration file from a returned URL. The dialog is never dismissed
 * here, and a hasStart flag is shared with the caller through a Ref.BooleanRef. Each call into the
 * view is posted through the pbConfig bar, so it runs on that bar's UI thread. hasStart is set
 * back to false on every ending path: a failure, a success, or an empty URL.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.util.Log
import android.widget.ProgressBar
import com.dalrelor.common.R
import com.dalrelor.common.mvp.contract.FragmentOtherSettingContract
import com.dalrelor.common.network.download.JsDownloadListener
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import kotlin.jvm.internal.Ref

internal class ConfigSettingUrlHandler(
        private val path: String,
        private val presenter: FragmentOtherSettingPresenterImpl,
        private val hasStart: Ref.BooleanRef,
        private val dialog: ToastDialog
) : Function1<String, Unit> {
    override fun invoke(url: String) {
        if (url.isNotEmpty()) {

            // The part of the URL from the last slash is appended, so "/data/cfg" with
            // ".../conf/s.zip" gives "/data/cfg/s.zip".
            val downLoadPath = "$path${url.substring(url.lastIndexOf("/"))}"


            Log.d("TAG", "download path: $downLoadPath")
            presenter.downLoadFile(url, downLoadPath, object : JsDownloadListener {

                override fun onStartDownload(url: String, length: Long) {
                    // The start notice is posted as well, so every view call in this listener goes
                    // through the same UI thread queue.
                    dialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                        (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkStart()
                    }
                }

                override fun onProgress(progress: Int) {

                    dialog.findViewById<ProgressBar>(R.id.pbConfig).post { dialog.findViewById<ProgressBar>(R.id.pbConfig).progress = progress }
                }

                override fun onFail(errorInfo: String?) {
                    // When let yields null, which includes a null errorInfo, the elvis branch
                    // sends the view an empty error instead of showing a toast.
                    dialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                        errorInfo?.let {
                            dialog.context.showToast(it)
                        }
                                ?: (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkError("")
                    }
                    // The flag is cleared outside the posted block, so it is already false before
                    // the queued view update runs.
                    hasStart.element = false
                }

                override fun onSuccess() {
                    // Success only informs the view, and the dialog stays on screen.
                    dialog.findViewById<ProgressBar>(R.id.pbConfig).post { (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkSuccess((presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).getString(R.string.export_success)) }
                    hasStart.element = false
                }
            })
        } else {

            // Without a URL no download begins, so the flag is reset at once.
            hasStart.element = false
        }
    }
}
