/*
 * Pairs an abstract presenter for face registration with an abstract lazy fragment view, the two
 * naming each other as generic type arguments.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.ImageData
import com.dalrelor.common.bean.UpdateFaceParams
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentRegisterContract {

    abstract class FragmentRegisterPresenter : BasePresenterImpl<FragmentRegisterView>() {

        //get ---------------------------------------------------------

        abstract fun getPersonFace()

        //set ---------------------------------------------------------

        abstract fun registerFace(params: UpdateFaceParams)
    }

    abstract class FragmentRegisterView : LazyFragment<FragmentRegisterPresenter>(), IRequestView {

        /**
         * Receives ImageData, whereas registerFace sends UpdateFaceParams, so the fetched type and
         * the submitted type differ.
         */
        abstract fun onGetPersonFace(data: ImageData)
    }
}
