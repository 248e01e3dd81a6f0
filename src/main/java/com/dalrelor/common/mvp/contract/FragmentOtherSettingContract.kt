/*
 * Declares the presenter and lazy-fragment view pair for miscellaneous device settings. The
 * presenter reads and writes misc info and Bsd common config, sets a wifi password, resets or
 * restarts the device and opens several dialogs. Only the two reads have view callbacks; every
 * other call returns nothing and reports through IRequestView or its dialogs.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.BsdCommonConfigData
import com.dalrelor.common.bean.MiscInfoData
import com.dalrelor.common.bean.WifiPassword
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentOtherSettingContract
 */
interface FragmentOtherSettingContract {

    abstract class FragmentOtherSettingPresenter: BasePresenterImpl<FragmentOtherSettingView>() {

        abstract fun getMiscInfo()
        abstract fun setMiscInfo(miscInfoData: MiscInfoData)
        abstract fun setBsdCommonConfig(bsdCommonConfigData: BsdCommonConfigData)
        /**
         * Takes no arguments and has no paired view callback.
         */
        abstract fun resetDevice()
        abstract fun restartDevice()
        /**
         * pullFile is a plain Int state with no declared range.
         */
        abstract fun pullFileStateChange(pullFile: Int)
        abstract fun showPushLogDialog()
        /**
         * Returns nothing; no view callback is paired with it.
         */
        abstract fun setWifiPassword(wifiPassword: WifiPassword)
        abstract fun getBsdCommonConfig()

        /**
         * Each show method takes no arguments and returns nothing, so any input is gathered inside
         * the dialog it opens.
         */
        abstract fun showScreenSaverSetting()
        abstract fun showConfigSettingDialog()
        abstract fun showVoiceFileDialog()
        abstract fun showUpdateDialog()
        abstract fun showAlarmPicExportDialog()
        abstract fun showAlarmAllFileExportDialog()

    }

    abstract class FragmentOtherSettingView: LazyFragment<FragmentOtherSettingPresenter>(), IRequestView {
        /**
         * 设备信息获取与设置
         */
        abstract fun onGetMiscInfo(data:MiscInfoData)
        /**
         * Receives the config read by getBsdCommonConfig.
         */
        abstract fun onGetBsdCommonConfig(data: BsdCommonConfigData)
    }
}
