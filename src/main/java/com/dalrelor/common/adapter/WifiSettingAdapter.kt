/*
 * Binds each WifiData to a row with editable name and password fields, a settings button and a
 * delete button. The settings tap first copies the edited text back into the same item and then
 * passes it to the settings callback. The delete tap sets the item's enable to 0 and then passes
 * it to the delete callback. Both callbacks are no-ops until the host sets them.
 */
package com.dalrelor.common.adapter

import android.widget.Button
import android.widget.EditText
import com.dalrelor.common.R
import com.dalrelor.common.bean.WifiData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class WifiSettingAdapter(data: MutableList<WifiData>) :
    BaseQuickAdapter<WifiData, BaseViewHolder>(R.layout.item_set_wifi_list, data) {

    private var listener: (wifiData: WifiData) -> Unit = {}
    private var deleteListener: (wifiData: WifiData) -> Unit = {}


    fun settingListener(listener: (wifiData: WifiData) -> Unit) {
        this.listener = listener
    }


    fun deleteListener(listener: (wifiData: WifiData) -> Unit) {
        this.deleteListener = listener
    }


    override fun convert(helper: BaseViewHolder?, item: WifiData?) {
        helper?.apply {
            // Rows are not recycled, so each row keeps its own item and its click handlers.
            setIsRecyclable(false)
            getView<EditText>(R.id.etWifiName).setText(item?.ssid)
            getView<EditText>(R.id.etWifiPwd).setText(item?.ssidpwd)
            getView<Button>(R.id.btnSetting).setOnClickListener {
                item?.apply {
                    // The text is read when the button is tapped, so whatever was typed since
                    // binding is written into the item before the listener sees it.
                    ssid = getView<EditText>(R.id.etWifiName).text.toString()
                    ssidpwd = getView<EditText>(R.id.etWifiPwd).text.toString()
                    listener(this)
                }
            }
            getView<Button>(R.id.btnDelete)?.setOnClickListener {
                item?.apply {
                    // The item is marked disabled before the callback runs, so the listener
                    // receives it with enable already 0.
                    enable = 0
                }
                item?.apply {
                    deleteListener(this)
                }
            }
        }

    }

}
