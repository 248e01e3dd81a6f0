/*
 * Pairs an abstract presenter with an empty activity view based on RxBaseActivity, each naming the
 * other as its generic type argument.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.mvp.base.view.IRequestView
import com.dalrelor.common.mvp.base.view.RxBaseActivity
import com.monke.basemvplib.impl.BasePresenterImpl

interface WifiContract {

    abstract class WifiPresenter : BasePresenterImpl<WifiBaseView>() {
        abstract fun saveServerAddr(serverAddr: String)
        abstract fun getHeartBeat()
        /**
         * Overloads getHeartBeat with start and max integers.
         */
        abstract fun getHeartBeat(start: Int, max: Int)
    }

    abstract class WifiBaseView : RxBaseActivity<WifiPresenter>(), IRequestView {
    }
}
