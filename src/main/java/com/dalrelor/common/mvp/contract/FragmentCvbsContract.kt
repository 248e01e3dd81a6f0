/*
 * Declares the presenter and lazy-fragment view pair for the Cvbs show type: reads come back
 * through onGetCvbsShowType as a result object, while writes take a separate params type.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.CvbsShowTypeParams
import com.dalrelor.common.bean.CvbsShowTypeResult
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentCvbsContract
 */
interface FragmentCvbsContract {

    abstract class FragmentCvbsPresenter: BasePresenterImpl<FragmentCvbsView>() {

        abstract fun getCvbsShowType()
        /**
         * Takes CvbsShowTypeParams, a different type from the CvbsShowTypeResult read back.
         */
        abstract fun setCvbsShowType(params: CvbsShowTypeParams)
    }

    abstract class FragmentCvbsView: LazyFragment<FragmentCvbsPresenter>(), IRequestView {
        abstract fun onGetCvbsShowType(outTypeResult: CvbsShowTypeResult)
    }
}
