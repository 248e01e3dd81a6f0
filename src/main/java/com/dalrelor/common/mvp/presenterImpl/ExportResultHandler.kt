/*
 * Export callback that takes the file URL from the result's data and asks the presenter to
 * download it to the given path under the given name.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.bean.ExportBsdCalibrationResult
import kotlin.jvm.internal.Ref

internal class ExportResultHandler(
    private val presenter: FragmentBsdItemPresenterImpl,
    private val path: String,
    private val name: Ref.ObjectRef<String>
) : (ExportBsdCalibrationResult) -> Unit {
    override fun invoke(result: ExportBsdCalibrationResult) {
        val url = result.data
        // The name is read from the Ref when the callback runs, so a value set after this handler
        // was built is still used.
        presenter.downloadFile(url, path, name.element)
    }
}
