/*
 * Boolean callback that refetches the configuration list through the presenter when the answer is
 * true. The fetched list is then applied by a ConfigListApplier built from the same list, adapter
 * and camera positions.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.adapter.BsdConfigListAdapter
import com.dalrelor.common.bean.BsdConfigList
import com.dalrelor.common.bean.CameraPosition

internal class ConfirmConfigCallback(
    private val presenter: FragmentBsdItemPresenterImpl,
    private val bsdConfigList: BsdConfigList?,
    private val bsdAdapter: BsdConfigListAdapter?,
    private val cameraPositionList: List<CameraPosition>?
) : (Boolean) -> Unit {
    override fun invoke(enter: Boolean) {
        // A false answer does nothing, so the list on screen stays as it was.
        if (enter) {
            presenter.getBsdConfigList(ConfigListApplier(bsdConfigList, bsdAdapter, presenter, cameraPositionList))
        }
    }
}
