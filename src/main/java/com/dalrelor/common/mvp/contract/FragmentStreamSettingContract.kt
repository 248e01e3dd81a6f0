/*
 * Joins an abstract presenter and an abstract lazy fragment view for main stream, sub stream and
 * camera enable settings, each class naming the other as its generic type argument. Each change
 * call sends a single item, while the view's set methods receive whole lists.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.CameraEnable
import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.StreamData
import com.dalrelor.common.bean.StreamList
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentStreamSettingContract {

    abstract class FragmentStreamSettingPresenter : BasePresenterImpl<FragmentStreamSettingView>() {

        //get ---------------------------------------------------------

        abstract fun getMainStream()

        abstract fun getSubStream()

        abstract fun getCameraEnable()

        //set ---------------------------------------------------------

        abstract fun changeMainStream(data: StreamData)

        abstract fun changeSubStream(data: StreamData)

        /**
         * Alone among the change calls, this one takes a notifyUser flag, and the implementation
         * decides what that flag does.
         */
        abstract fun changeCameraEnable(data: CameraEnable, notifyUser: Boolean)
    }

    abstract class FragmentStreamSettingView : LazyFragment<FragmentStreamSettingPresenter>(), IRequestView {
        abstract fun setMainStream(data: StreamList)

        abstract fun setSubStream(data: StreamList)

        abstract fun setCameraEnable(data: CameraEnableList)
    }
}
