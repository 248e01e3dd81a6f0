/*
 * Serves as the click callback for a Wi-Fi item. It checks the SSID and password lengths and, if
 * they pass, asks the FragmentNetSetting presenter to apply a NetInfoData that holds only this one
 * network, passing false as the second argument.
 */
package com.dalrelor.common.ui.setting

import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.bean.NetInfoData
import com.dalrelor.common.bean.WifiData
import com.dalrelor.common.mvp.contract.FragmentNetSettingContract
import com.dalrelor.common.util.showToast

class NetSettingWifiItemAction(private val view: RecyclerView, private val setting: FragmentNetSetting) :
    (WifiData) -> Unit {
    override fun invoke(wifiData: WifiData) {
        // An empty SSID or one over 30 characters shows the tip toast and sends nothing; a null or
        // empty password is accepted, but one over 30 characters is rejected the same way.
        if (wifiData.ssid.isEmpty() || wifiData.ssid.length > 30) {
            showToast(view.context, setting.getString(R.string.tv_export_tip))
            return
        }
        val pwd = wifiData.ssidpwd
        if (!pwd.isNullOrEmpty()) {
            if (pwd.length > 30) {
                showToast(view.context, setting.getString(R.string.tv_export_tip))
                return
            }
        }
        (setting.mPresenter as FragmentNetSettingContract.FragmentNetSettingPresenter).setNetInfo(
            NetInfoData(wifi = mutableListOf(wifiData)),
            false
        )
    }
}
