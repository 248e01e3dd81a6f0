/*
 * Pairs an empty presenter with a lazy-fragment view that only takes IRequestView's start, success
 * and error callbacks.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentBsdContract
 */
interface FragmentBsdContract {

    abstract class FragmentBsdPresenter: BasePresenterImpl<FragmentBsdView>()

    abstract class FragmentBsdView: LazyFragment<FragmentBsdPresenter>(), IRequestView
}
