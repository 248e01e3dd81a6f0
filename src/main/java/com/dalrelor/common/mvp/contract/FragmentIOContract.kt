/*
 * Declares the presenter and lazy-fragment view pair for IO settings and signal sources. Reads
 * come back through the view's onGet callbacks, while the write reports to a lambda.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.IoCvbsList
import com.dalrelor.common.bean.IoSigSourceList
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentIOContract
 */
interface FragmentIOContract {

    abstract class FragmentIOPresenter: BasePresenterImpl<FragmentIOView>() {
        abstract fun getIOInfo()
        /**
         * The outcome goes to the result lambda as a Boolean rather than to a view callback.
         */
        abstract fun setIOInfo(ioCvbsList: IoCvbsList, result: (Boolean)->Unit)
        abstract fun querySigSource()
    }

    abstract class FragmentIOView: LazyFragment<FragmentIOPresenter>(), IRequestView {
        abstract fun onGetIOInfo(ioCvbsList: IoCvbsList)
        abstract fun onGetSigSource(ioSigSourceList: IoSigSourceList)
    }
}
