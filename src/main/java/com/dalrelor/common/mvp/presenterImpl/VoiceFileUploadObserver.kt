/*
 * Follows the same upload lifecycle as the update-file observer, but for a voice file shown in
 * pbVoiceFile and tvProgressMsg. HeartbeatManager stops at start and restarts on either outcome,
 * and the shared hasStart flag is cleared at the same time. Success also shows a toast, dismisses
 * the dialog and reports success to the presenter's view.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.widget.ProgressBar
import android.widget.TextView
import com.dalrelor.common.R
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.converter.FileUploadObserver
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody

internal class VoiceFileUploadObserver(
    private val dialog: ToastDialog,
    private val hasStart: Ref.BooleanRef,
    private val presenter: FragmentOtherSettingPresenterImpl
) : FileUploadObserver<ResponseBody>() {
    override fun onUpLoadSuccess(t: ResponseBody) {
        dialog.findViewById<ProgressBar>(R.id.pbVoiceFile).apply {
            showToast(context, context.getString(R.string.update_file_success))
        }
        hasStart.element = false
        dialog.dismiss()
        HeartbeatManager.start()
        // The view is told after dismissal and the heartbeat restart, with the same success text
        // as the toast.
        presenter.mView.requestNetworkSuccess(dialog.context.getString(R.string.update_file_success))
    }

    override fun onUpLoadFail(e: Throwable?) {
        // Failure leaves the dialog open; only the error handler, the flag and the heartbeat
        // react.
        e?.apply { ErrorHandler.handle(this, dialog.context) }
        hasStart.element = false
        HeartbeatManager.start()
    }

    override fun onProgress(progress: Int) {
        dialog.findViewById<ProgressBar>(R.id.pbVoiceFile).post {
            dialog.findViewById<ProgressBar>(R.id.pbVoiceFile).progress = progress
            dialog.findViewById<TextView>(R.id.tvProgressMsg).text =
                presenter.mView.getString(R.string.uploading) + progress
        }
    }

    override fun onUpLoadStart() {
        HeartbeatManager.stop()
    }
}
