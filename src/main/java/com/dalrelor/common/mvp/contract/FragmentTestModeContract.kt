/*
 * Pairs an abstract presenter with an abstract lazy fragment view for TestModeData and user log
 * download, each naming the other as its generic type argument.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.TestModeData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentTestModeContract {

    abstract class FragmentTestModePresenter : BasePresenterImpl<FragmentTestMode>() {

        //get ---------------------------------------------------------

        abstract fun getTestMode()

        //set ---------------------------------------------------------

        abstract fun setTestMode(testModeData: TestModeData)

        //other ---------------------------------------------------------

        abstract fun getDownloadPath(listener: (String) -> Unit)

        /**
         * getDownloadPath passes its String to a listener rather than returning it, so the path
         * for this call is only known once that listener has run.
         */
        abstract fun downloadUserLog(path: String)
    }

    abstract class FragmentTestMode : LazyFragment<FragmentTestModePresenter>(), IRequestView {
        abstract fun onGetTestMode(testModeData: TestModeData)
    }
}
