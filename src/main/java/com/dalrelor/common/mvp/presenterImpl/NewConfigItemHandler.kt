/*
 * Runs after a new calibration entry is created. It shows a success message on the view, sets the
 * entry's title to its matching camera position name, and adds it to the end of the shared list.
 * The adapter is then reset with the updated list.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.R
import com.dalrelor.common.adapter.BsdConfigListAdapter
import com.dalrelor.common.bean.BsdCalibrationData
import com.dalrelor.common.bean.BsdConfigList
import com.dalrelor.common.bean.CameraPosition
import com.dalrelor.common.mvp.contract.FragmentBsdItemContract

internal class NewConfigItemHandler(
    private val presenter: FragmentBsdItemPresenterImpl,
    private val cameraPositionList: List<CameraPosition>?,
    private val bsdConfigList: BsdConfigList?,
    private val bsdAdapter: BsdConfigListAdapter?
) : (BsdCalibrationData) -> Unit {
    /**
     * The presenter's view is cast to the item-screen view type both times. Any other view type
     * would throw ClassCastException.
     */
    override fun invoke(it: BsdCalibrationData) {
        (presenter.mView as FragmentBsdItemContract.FragmentBsdItemView).requestNetworkSuccess(
            (presenter.mView as FragmentBsdItemContract.FragmentBsdItemView).getString(R.string.setting_success))
        // The entry gets an empty title if no camera position has an id equal to its
        // setupPosition.
        it.title = cameraPositionList?.firstOrNull { i -> i.id == it.setupPosition }?.position ?: ""
        bsdConfigList?.bsdConfList?.add(it)
        // The adapter gets the whole list again, not just the new entry.
        bsdAdapter!!.setNewData(bsdConfigList!!.bsdConfList)
    }
}
