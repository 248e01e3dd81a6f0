/*
 * Reports the screen-saver file upload to the setting view and drives the pbScreenSaver bar inside
 * the dialog. Start shows the bar and signals the view, and progress updates the bar. Success
 * reports to the view and then dismisses the dialog, while failure reports the error message.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.view.View
import android.widget.ProgressBar
import com.dalrelor.common.R
import com.dalrelor.common.mvp.contract.FragmentOtherSettingContract
import com.dalrelor.common.network.converter.FileUploadObserver
import com.dalrelor.common.widget.ToastDialog
import okhttp3.ResponseBody

internal class ScreenSaverUploadObserver(
    private val presenter: FragmentOtherSettingPresenterImpl,
    private val dialog: ToastDialog
) : FileUploadObserver<ResponseBody>() {
    override fun onUpLoadSuccess(t: ResponseBody) {
        (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkSuccess(
            presenter.mView.getString(R.string.screen_saver_upload_success)
        )
        dialog.dismiss()
    }

    override fun onUpLoadFail(e: Throwable?) {
        (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkError(
            e?.message ?: ""
        )
    }

    override fun onProgress(progress: Int) {
        // Bar updates go through View.post, so they run on the UI thread whichever thread the
        // upload reports from.
        dialog.findViewById<ProgressBar>(R.id.pbScreenSaver).post {
            dialog.findViewById<ProgressBar>(R.id.pbScreenSaver)
                .progress = progress
        }
    }

    override fun onUpLoadStart() {
        dialog.findViewById<ProgressBar>(R.id.pbScreenSaver).post {
            dialog.findViewById<ProgressBar>(R.id.pbScreenSaver).visibility =
                View.VISIBLE
        }
        (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkStart()
    }
}
