/*
 * Callback that replaces the shared configuration list with a freshly fetched one and labels each
 * entry with the name of its matching camera position. It then gives that list to the adapter and
 * asks the presenter for the calibration parameters and the common configuration.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.adapter.BsdConfigListAdapter
import com.dalrelor.common.bean.BsdConfigList
import com.dalrelor.common.bean.CameraPosition

internal class ConfigListApplier(
    private val bsdConfigList: BsdConfigList?,
    private val bsdAdapter: BsdConfigListAdapter?,
    private val presenter: FragmentBsdItemPresenterImpl,
    private val cameraPositionList: List<CameraPosition>?
) : (BsdConfigList) -> Unit {
    override fun invoke(it: BsdConfigList) {
        // The list is cleared and refilled in place, so the same list object stays in use rather
        // than being swapped for a new one.
        bsdConfigList?.bsdConfList?.clear()
        bsdConfigList?.bsdConfList?.addAll(it.bsdConfList)
        bsdConfigList?.bsdConfList?.forEach { item ->
            item.title = cameraPositionList?.firstOrNull { p -> p.id == item.setupPosition }?.position ?: ""
        }
        bsdAdapter!!.setNewData(bsdConfigList!!.bsdConfList)
        presenter.getBsdCalibrationParams()
        presenter.getBsdCommonConfig()
    }
}
