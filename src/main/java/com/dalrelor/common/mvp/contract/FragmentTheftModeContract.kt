/*
 * Binds an abstract presenter to an abstract lazy fragment view for TheftModeData, each naming the
 * other as its generic type argument.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.TheftModeData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentTheftModeContract {

    abstract class FragmentTheftPresenter : BasePresenterImpl<FragmentTheftMode>() {

        //get ---------------------------------------------------------
        abstract fun getTheftMode()

        //set ---------------------------------------------------------
        abstract fun setTheftMode(theftModeData: TheftModeData)

    }

    abstract class FragmentTheftMode : LazyFragment<FragmentTheftPresenter>(), IRequestView {
        /**
         * Receives the same TheftModeData type that setTheftMode sends.
         */
        abstract fun onGetTheftMode(theftModeData: TheftModeData)
    }
}
