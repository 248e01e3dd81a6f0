/*
 * Declares a presenter and a lazy fragment view that name each other as generic type arguments and
 * add no members of their own.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentQuickContract {

    abstract class FragmentQuickPresenter : BasePresenterImpl<FragmentQuickView>() {
    }

    abstract class FragmentQuickView : LazyFragment<FragmentQuickPresenter>(), IRequestView {
    }
}
