/*
 * Tracks an update-file upload in the dialog's pbUpdate bar and tvProgress text, pausing
 * HeartbeatManager for the transfer. Start stops the heartbeat. Success and failure both clear the
 * caller's shared hasStart flag and restart the heartbeat, and only success shows a toast and
 * dismisses the dialog.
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

internal class UpdateFileUploadObserver(
    private val dialog: ToastDialog,
    private val hasStart: Ref.BooleanRef,
    private val presenter: FragmentOtherSettingPresenterImpl
) : FileUploadObserver<ResponseBody>() {

    override fun onUpLoadSuccess(t: ResponseBody) {
        dialog.findViewById<ProgressBar>(R.id.pbUpdate).apply {
            showToast(context, context.getString(R.string.update_file_success))
        }
        hasStart.element = false
        dialog.dismiss()
        HeartbeatManager.start()
    }

    override fun onUpLoadFail(e: Throwable?) {
        // ErrorHandler is called only with a non-null throwable; the flag and heartbeat reset
        // either way.
        e?.apply { ErrorHandler.handle(this, dialog.context) }
        hasStart.element = false
        HeartbeatManager.start()
    }

    override fun onProgress(progress: Int) {
        dialog.findViewById<ProgressBar>(R.id.pbUpdate).post {
            dialog.findViewById<ProgressBar>(R.id.pbUpdate).progress = progress
            // For example, progress 42 shows the uploading string followed by 42.
            dialog.findViewById<TextView>(R.id.tvProgress).text =
                presenter.mView.getString(R.string.uploading) + progress
        }
    }

    override fun onUpLoadStart() {
        HeartbeatManager.stop()
    }

}
