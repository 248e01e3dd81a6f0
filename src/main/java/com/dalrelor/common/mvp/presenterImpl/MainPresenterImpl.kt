/*
 * Main-screen presenter; detaching the view also releases HeartbeatManager, after the base detach.
 */
package com.dalrelor.common.mvp.presenterImpl

import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.MainContract

class MainPresenterImpl : MainContract.MainPresenter() {

    override fun detachView() {
        super.detachView()
        HeartbeatManager.release()
    }
}
