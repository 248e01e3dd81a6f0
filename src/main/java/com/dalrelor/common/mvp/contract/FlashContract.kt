/*
 * Pairs an empty presenter with an activity-based view (not a fragment) that takes IRequestView's
 * start, success and error callbacks; neither class adds any method.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.mvp.base.view.IRequestView
import com.dalrelor.common.mvp.base.view.RxBaseActivity
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FlashContract
 */
interface FlashContract {

    abstract class FlashPresenter: BasePresenterImpl<FlashBaseView>()

    abstract class FlashBaseView: RxBaseActivity<FlashPresenter>(), IRequestView
}
