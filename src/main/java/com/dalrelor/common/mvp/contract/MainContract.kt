/*
 * Declares a presenter and an activity view based on RxBaseActivity that name each other as
 * generic type arguments and add no members.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.mvp.base.view.IRequestView
import com.dalrelor.common.mvp.base.view.RxBaseActivity
import com.monke.basemvplib.impl.BasePresenterImpl

interface MainContract {

    abstract class MainPresenter : BasePresenterImpl<MainView>() {

    }

    abstract class MainView : RxBaseActivity<MainPresenter>(), IRequestView {

    }
}
