/*
 * Declares the presenter and lazy-fragment view pair for Dsm speed and install mode. The presenter
 * reads and writes both, with reads answered by onGetSpeed and onGetInstallMode, and runs calcDsm.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.DsmInstallModeParams
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentDsmContract
 */
interface FragmentDsmContract {

    abstract class FragmentDsmPresenter: BasePresenterImpl<FragmentDsmView>() {
        abstract fun getSpeed()
        abstract fun setSpeed(speedData: SpeedData)

        abstract fun getInstallMode()
        abstract fun setInstallMode(data: DsmInstallModeParams)

        /**
         * Takes no input and has no paired view callback, so any result is declared to arrive only
         * through IRequestView.
         */
        abstract fun calcDsm()
    }

    abstract class FragmentDsmView: LazyFragment<FragmentDsmPresenter>(), IRequestView {
        /**
         * data is nullable, so the view must handle a missing speed value.
         */
        abstract fun onGetSpeed(data: SpeedData?)
        abstract fun onGetInstallMode(dsmInstallModeParams: DsmInstallModeParams)
    }
}
