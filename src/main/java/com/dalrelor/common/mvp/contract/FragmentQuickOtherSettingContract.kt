/*
 * Ties an abstract presenter to an abstract lazy fragment view for disk and network settings, each
 * being the other's generic type argument. Every presenter call returns nothing, and the view has
 * one callback for a DiskInfoList and one for NetInfoData.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.DiskInfoList
import com.dalrelor.common.bean.FormatDiskParams
import com.dalrelor.common.bean.NetInfoData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentQuickOtherSettingContract {

    abstract class FragmentQuickOtherPresenter : BasePresenterImpl<FragmentQuickOtherView>() {

        //get ---------------------------------------------------------

        abstract fun getDiskInfo()

        abstract fun getNetInfo()

        //set ---------------------------------------------------------

        abstract fun formatDisk(data: FormatDiskParams)

        abstract fun setNetInfo(data: NetInfoData)
    }

    abstract class FragmentQuickOtherView : LazyFragment<FragmentQuickOtherPresenter>(), IRequestView {

        /**
         * Receives a whole DiskInfoList, while formatDisk sends FormatDiskParams.
         */
        abstract fun onDiskInfo(data: DiskInfoList)

        abstract fun onNetInfo(data: NetInfoData)
    }
}
