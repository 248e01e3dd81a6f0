/*
 * Wraps a calibration-data callback so that the dialog is dismissed first, and the wrapped
 * callback then gets the same data.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.bean.BsdCalibrationData
import com.dalrelor.common.widget.ToastDialog

internal class DialogDismissingResultCallback(
    private val dialog: ToastDialog,
    private val result: (BsdCalibrationData) -> Unit
) : (BsdCalibrationData) -> Unit {
    override fun invoke(data: BsdCalibrationData) {
        dialog.dismiss()
        result.invoke(data)
    }
}
