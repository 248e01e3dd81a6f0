/*
 * Handles the outcome of the screen-saver setting request and decides whether a file upload
 * follows. On failure it reports msg as an error. On success with an empty path it reports that
 * the setting is done and dismisses the dialog. Otherwise it uploads path under the screenCustom
 * key, and ScreenSaverUploadObserver takes over the dialog.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.mvp.contract.FragmentOtherSettingContract
import com.dalrelor.common.widget.ToastDialog

internal class ScreenSaverSettingResultHandler(
    private val path: String,
    private val presenter: FragmentOtherSettingPresenterImpl,
    private val dialog: ToastDialog
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, msg: String) {
        if (success) {
            // mView must implement FragmentOtherSettingView, or the cast throws.
            if (path.isEmpty())
                (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkSuccess(
                    presenter.mView.getString(R.string.setting_success)
                ).also { dialog.dismiss() }
            else
                presenter.upload(
                    "screenCustom",
                    path,
                    ScreenSaverUploadObserver(presenter, dialog)
                )
        } else
            (presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requestNetworkError(
                msg
            )
    }
}
