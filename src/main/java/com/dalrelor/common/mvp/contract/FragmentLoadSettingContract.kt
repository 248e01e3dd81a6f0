/*
 * Declares the presenter and lazy-fragment view pair for load settings. The presenter reads and
 * updates the whole LoadSettingData, and adds or deletes single LoadCalibration entries by
 * position. Add and delete callbacks echo position and entry so the view can update that row.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.LoadCalibration
import com.dalrelor.common.bean.LoadSettingData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentLoadSettingContract
 */
interface FragmentLoadSettingContract {

    abstract class FragmentLoadSettingPresenter : BasePresenterImpl<FragmentLoadSettingView>() {

        abstract fun getLoadInfo()
        abstract fun updateLoadInfo(loadSettingData: LoadSettingData)
        /**
         * position is passed through to addSuccess unchanged, so the view knows where to place the
         * entry.
         */
        abstract fun addLoadInfo(position: Int, loadCalibration: LoadCalibration)
        /**
         * position is passed through to deleteSuccess so the view can remove that row.
         */
        abstract fun deleteLoadInfo(position: Int, loadCalibration: LoadCalibration)
    }

    abstract class FragmentLoadSettingView : LazyFragment<FragmentLoadSettingPresenter>(), IRequestView {
        abstract fun onLoadInfo(loadSettingData: LoadSettingData)
        abstract fun addSuccess(position: Int, loadCalibration: LoadCalibration)
        abstract fun deleteSuccess(position: Int, loadCalibration: LoadCalibration)
    }
}
