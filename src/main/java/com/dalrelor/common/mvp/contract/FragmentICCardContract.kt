/*
 * Declares the presenter and lazy-fragment view pair for IC card data: queryICCard is answered by
 * onGetICCardInfo, and setICCard reports through IRequestView.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.ICCardData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentICCardContract
 */
interface FragmentICCardContract {

    abstract class FragmentICCardPresenter: BasePresenterImpl<FragmentICCardView>() {
        abstract fun queryICCard()
        abstract fun setICCard(icCardData: ICCardData)
    }

    abstract class FragmentICCardView: LazyFragment<FragmentICCardPresenter>(), IRequestView {

        abstract fun onGetICCardInfo(icCardData: ICCardData)
    }
}
