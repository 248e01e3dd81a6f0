/*
 * Declares the presenter and lazy-fragment view pair for device misc info and region data. The
 * presenter reads and writes MiscInfoData and only reads region data; each read reaches the view
 * through its onGet callback.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.MiscInfoData
import com.dalrelor.common.bean.RegionData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentDeviceTimeSettingContract
 */
interface FragmentDeviceTimeSettingContract {

    abstract class FragmentDeviceTimeSettingPresenter: BasePresenterImpl<FragmentDeviceTimeSettingView>() {

        abstract fun getMiscInfo()
        abstract fun setMiscInfo(data: MiscInfoData)
        abstract fun getRegionInfo()
    }

    abstract class FragmentDeviceTimeSettingView: LazyFragment<FragmentDeviceTimeSettingPresenter>(), IRequestView {

        /**
         * 设备信息获取与设置
         */
        abstract fun onGetMiscInfo(data: MiscInfoData)

        /**
         * Receives the region data asked for by getRegionInfo.
         */
        abstract fun onGetRegionInfo(data: RegionData)
    }
}
