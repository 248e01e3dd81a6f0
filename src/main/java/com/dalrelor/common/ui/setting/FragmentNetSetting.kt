/*
 * Shows and edits a device's network settings on four tabs (server, APN, gateway and wifi) plus an
 * SMS center phone field. Each change goes to the presenter as a NetInfoData that fills only the
 * fields being changed. lazyInitData wires the widgets and requests the current settings.
 * onNetInfo then rebuilds the tabs from the enable flags and fills the fields and lists. Server
 * and wifi entries sit in full lists where enable 0 marks a free slot: the adapters show only
 * enabled entries, the add buttons enable the next free slot, and deleteSuccess frees a slot
 * again. Saved APNs are kept as JSON through SettingsHelper, at most ten, and are mirrored in
 * apnInfoData for the autocomplete field.
 */
package com.dalrelor.common.ui.setting

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrelor.common.R
import com.dalrelor.common.adapter.ServerSettingAdapter
import com.dalrelor.common.adapter.WifiSettingAdapter
import com.dalrelor.common.bean.NetInfoData
import com.dalrelor.common.bean.NetInfoList
import com.dalrelor.common.bean.ServerData
import com.dalrelor.common.bean.WifiData
import com.dalrelor.common.mvp.contract.FragmentNetSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentNetSettingPresenterImpl
import com.dalrelor.common.util.SettingsHelper
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_net_setting.*

class FragmentNetSetting : FragmentNetSettingContract.FragmentNetSettingView() {
    private val TAG = "FragmentNetSetting"

    // Full wifi list from the last onNetInfo, including entries with enable 0. The add button and
    // deleteSuccess flip enable on these same entries, while the adapter holds only the enabled
    // ones.
    private var wifiList: List<WifiData>? = null
    // True when the first server entry has a non-null feature. onNetInfo uses it to choose between
    // enable slots with add and delete, or a plain list of every server.
    private var isNew = true
    private var serverList: List<ServerData>? = null
    private lateinit var wifiListAdapter: WifiSettingAdapter
    private lateinit var serverListAdapter: ServerSettingAdapter

    // APN names in the same order as the saved APN list, so index 0 is the oldest in both.
    // saveApnInfo relies on this when it drops the oldest entry, and the autocomplete adapter is
    // built on this list.
    private val apnInfoData = ArrayList<String>()
    private lateinit var apnListAdapter: ArrayAdapter<String>

    override fun requestNetworkStart() {
        requireContext().showLoadingDialog()
    }

    // A non-empty message is shown as a toast. Only an empty message hides the loading dialog.
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty())
            context.showToast(msg)
        else
            hideLoadingDialog()
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty())
            context.showToast(msg)
        else
            hideLoadingDialog()
    }

    // Fetches the settings each time the page becomes visible, so onNetInfo rebuilds the tabs and
    // fields from current data.
    override fun onUserVisible() {
        mPresenter?.getNetInfo()
    }

    override fun initInjector(): FragmentNetSettingContract.FragmentNetSettingPresenter {
        return FragmentNetSettingPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_net_setting, container, false)
    }

    override fun lazyInitData() {
        // These four tabs are only a first set. onNetInfo removes them and adds back just the tabs
        // whose enable flag allows.
        tabNet.addTab(tabNet.newTab().setText(getString(R.string.tab_server_setting)))
        tabNet.addTab(tabNet.newTab().setText(getString(R.string.tab_apn_setting)))
        tabNet.addTab(tabNet.newTab().setText(getString(R.string.tab_net_setting)))
        tabNet.addTab(tabNet.newTab().setText(getString(R.string.tab_wifi_setting)))
        tabNet.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Panels are picked by comparing the tab label with the string resources, so a
                // tab's text must match one of these four strings. A null tab gives the text
                // "null" and matches no branch.
                when (tab?.text.toString()) {
                    getString(R.string.tab_server_setting) -> {
                        llServer.visibility = View.VISIBLE
                        llApn.visibility = View.GONE
                        llGateway.visibility = View.GONE
                        llWifi.visibility = View.GONE
                    }
                    getString(R.string.tab_apn_setting) -> {
                        llServer.visibility = View.GONE
                        llApn.visibility = View.VISIBLE
                        llGateway.visibility = View.GONE
                        llWifi.visibility = View.GONE
                    }
                    getString(R.string.tab_net_setting) -> {
                        llServer.visibility = View.GONE
                        llApn.visibility = View.GONE
                        llGateway.visibility = View.VISIBLE
                        llWifi.visibility = View.GONE
                    }
                    getString(R.string.tab_wifi_setting) -> {
                        llServer.visibility = View.GONE
                        llApn.visibility = View.GONE
                        llGateway.visibility = View.GONE
                        llWifi.visibility = View.VISIBLE
                    }
                }
            }
        })

        //短信中心
        btnSetting.setOnClickListener {
            val phone = etPhone.text.toString()
            // Only the phone is filled, so the request changes just the SMS center number.
            mPresenter.setNetInfo(NetInfoData(phone = phone))
        }

        //apn
        btnSetApn.setOnClickListener {
            val apn = etApn.text.toString()
            val user = etUserName.text.toString()
            val passwd = etPassword.text.toString()
            mPresenter.setNetInfo(NetInfoData(apn = apn, passwd = passwd, user = user))
        }

        //网关
        btnSetGateway.setOnClickListener {
            val ip = etIp.text.toString().replace(" ", "")
            val mask = etMask.text.toString().replace(" ", "")
            val defaultGateway = etDefault.text.toString().replace(" ", "")
            mPresenter.setNetInfo(NetInfoData(ipAddress = ip, subMask = mask, defaultGateway = defaultGateway))
        }

        //Wifi
        rlvWifi.layoutManager = LinearLayoutManager(rlvWifi.context)
        rlvWifi.setHasFixedSize(false)
        rlvWifi.isNestedScrollingEnabled = false
        wifiListAdapter = WifiSettingAdapter(mutableListOf()).apply {
            this.setEnableLoadMore(false)
            // Each save or delete sends a one-entry wifi list. The delete flag tells the presenter
            // which of the two actions it is.
            settingListener { data ->
                // hide the keyboard before submitting the edited wifi entry
                val imm = rlvWifi.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(rlvWifi.windowToken, 0)
                mPresenter.setNetInfo(NetInfoData(wifi = mutableListOf(data)), delete = false)
            }
            deleteListener { data ->
                mPresenter.setNetInfo(NetInfoData(wifi = mutableListOf(data)), delete = true)
            }
        }

        rlvWifi.adapter = wifiListAdapter
        btnAddWifi.setOnClickListener {
            // Turns on the first free slot and shows it. Example with enable flags 1, 0, 0: the
            // first click enables the second entry and the button stays. The second click enables
            // the third, and the check below then finds no free slot and hides the button.
            val wifi = wifiList?.firstOrNull { it.enable == 0 }
            if (wifi != null) {
                wifi.enable = 1
                wifiListAdapter.addData(wifi)
            }
            // Checked again after enabling, because the slot just used may have been the last one.
            if (wifiList?.firstOrNull { it.enable == 0 } == null) {
                btnAddWifi.visibility = View.GONE
            }
        }

        // Switching the toggle shows or hides the APN fields and at once sends customAPN as 1 or
        // 0.
        tbApn.setOnToggleChanged { on ->
            if (on) {
                llApnSetting.visibility = View.VISIBLE
            } else {
                llApnSetting.visibility = View.GONE
            }
            mPresenter.setNetInfo(NetInfoData(customAPN = if (on) 1 else 0))
        }

        //Server
        rlvServer.layoutManager = LinearLayoutManager(rlvServer.context)
        rlvServer.setHasFixedSize(false)
        rlvServer.isNestedScrollingEnabled = false
        serverListAdapter = ServerSettingAdapter(emptyList()).apply {
            this.setEnableLoadMore(false)
            this.setOnServerSettingListener { data ->
                mPresenter.setNetInfo(NetInfoData(server = mutableListOf(data)), delete = false)
            }
            setOnDeleteListener { data ->
                mPresenter.setNetInfo(NetInfoData(server = mutableListOf(data)), delete = true)
            }
        }

        rlvServer.adapter = serverListAdapter
        btnAddServer.setOnClickListener {
            val server = serverList?.firstOrNull { it.enable == 0 }
            if (server != null) {
                server.enable = 1
                serverListAdapter.addData(server)
            }

            if (serverList?.firstOrNull { it.enable == 0 } == null) {
                btnAddServer.visibility = View.GONE
            }
        }

        btnProtocolSetting.setOnClickListener {
            // The spinner's position index is sent as the active protocol. onNetInfo sets the
            // spinner back from the same value.
            mPresenter.setNetInfo(NetInfoData(activeSecurityProtocol = spProtocol.selectedItemPosition))
        }

        spProtocol.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                //展示对应的服务器数据
                serverListAdapter.setNetProtocolChange(position)
            }
        }

        // Loads the saved APN history into apnInfoData. When nothing is stored the parse yields no
        // list, and the autocomplete starts empty.
        val apnA = Gson().fromJson(SettingsHelper(context).apnData, NetInfoList::class.java)
        val apnList = apnA?.list
        if (!apnList.isNullOrEmpty()) {
            for (data in apnList) {
                apnInfoData.add(data.apn ?: "")
            }
        }

        apnListAdapter = ArrayAdapter<String>(requireContext(), R.layout.item_single_info_list, R.id.tv_single, apnInfoData)
        etApn.setAdapter(apnListAdapter)
        // With threshold 1, suggestions filter from the first typed character. The focus and text
        // listeners below open the full list while the field is empty.
        etApn.threshold = 1

        etApn.setOnItemClickListener { _, _, _, _ ->
            val selectedItem: String = etApn.text.toString()
            // The saved history is read again on each pick and searched by the chosen name. The
            // first match fills user and password, and with no match both fields are set from
            // null.
            val apnInfo = Gson().fromJson(SettingsHelper(etApn.context).apnData, NetInfoList::class.java)
            val nData = apnInfo.list.firstOrNull { it.apn == selectedItem }
            etUserName.setText(nData?.user, TextView.BufferType.EDITABLE)
            etPassword.setText(nData?.passwd, TextView.BufferType.EDITABLE)
            val imm = etApn.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
        }

        etApn.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // enoughToFilter is false while no character is typed, so focusing an empty field
                // opens the dropdown with every saved APN.
                if (!etApn.enoughToFilter()) {
                    etApn.showDropDown()
                }
            }
        }

        etApn.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // show all saved APNs again once the field is cleared
                if (s.isNullOrEmpty()) {
                    etApn.showDropDown()
                }
            }
        })

        mPresenter?.getNetInfo()
    }

    override fun onNetInfo(data: NetInfoData) {
        // Tabs are rebuilt from the flags. A null flag or any value other than 0 shows the tab, so
        // only an explicit 0 hides it.
        tabNet.removeAllTabs()
        if (data.serverEnable == null || data.serverEnable != 0) {
            tabNet.addTab(tabNet.newTab().setText(getString(R.string.tab_server_setting)))
        }

        if (data.apnEnable == null || data.apnEnable != 0) {
            tabNet.addTab(tabNet.newTab().setText(getString(R.string.tab_apn_setting)))
        }

        if (data.netEnable == null || data.netEnable != 0) {
            tabNet.addTab(tabNet.newTab().setText(getString(R.string.tab_net_setting)))
        }

        if (data.wifiEnable == null || data.wifiEnable != 0) {
            tabNet.addTab(tabNet.newTab().setText(getString(R.string.tab_wifi_setting)))
        }

        // Selects the first tab left after the rebuild, whichever section that is.
        tabNet.selectTab(tabNet.getTabAt(0))

        if (data.phoneEnable == null || data.phoneEnable != 0) {
            llPhone.visibility = View.VISIBLE
        } else {
            llPhone.visibility = View.GONE
        }

        etPhone.setText(data.phone)
        etApn.setText(data.apn)
        etUserName.setText(data.user)
        etPassword.setText(data.passwd)
        etIp.setText(data.ipAddress)
        etMask.setText(data.subMask)
        etDefault.setText(data.defaultGateway)

        // Keeps the full list for the add button, while the adapter gets only enabled entries. The
        // button shows only while some entry has enable 0.
        wifiList = data.wifi
        wifiListAdapter.setNewData(data.wifi?.filter { it.enable == 1 })
        val wifi = wifiList?.firstOrNull { it.enable == 0 }
        if (wifi == null) {
            btnAddWifi.visibility = View.GONE
        } else {
            btnAddWifi.visibility = View.VISIBLE
        }

        serverList = data.server
        // If the first server has a feature value, isNew is true and servers use enable slots like
        // wifi. Without it, every server is listed and adding is hidden. An empty or null server
        // list gives false.
        isNew = data.server?.firstOrNull()?.feature != null
        serverListAdapter.isNew = isNew
        if (isNew) {
            serverListAdapter.setNewData(data.server?.filter { it.enable == 1 })
            val server = serverList?.firstOrNull { it.enable == 0 }
            if (server == null) {
                btnAddServer.visibility = View.GONE
            } else {
                btnAddServer.visibility = View.VISIBLE
            }
        } else {
            serverListAdapter.setNewData(data.server)
            btnAddServer.visibility = View.GONE
        }

        // The APN toggle appears only when customAPN is present. A value of 1 turns it on and
        // shows the APN fields; any other value turns it off and hides them.
        data.customAPN?.let {
            tbApn.visibility = View.VISIBLE
            if (it == 1) {
                tbApn.setToggleOn()
                llApnSetting.visibility = View.VISIBLE
            } else {
                tbApn.setToggleOff()
                llApnSetting.visibility = View.GONE
            }
        }

        // The protocol row appears only when the value is present. A changed selection reaches the
        // server adapter through the spinner's listener.
        data.activeSecurityProtocol?.let {
            llProtocol.visibility = View.VISIBLE
            spProtocol.setSelection(it)
        }
    }

    override fun deleteSuccess(data: NetInfoData) {
        // Only the first server and the first wifi entry of the result are handled. Each is
        // removed from its adapter at the index of an equal item. The entry with the same id in
        // the full list goes back to enable 0, so the add button, now shown, can bring it back.
        data.server?.get(0)?.let { ser ->
            serverListAdapter.remove(serverListAdapter.data.indexOf(ser))
            serverList?.firstOrNull { ser.id == it.id }?.enable = 0
            btnAddServer.visibility = View.VISIBLE
            serverListAdapter.notifyDataSetChanged()
        }
        data.wifi?.get(0)?.let { wi ->
            wifiListAdapter.remove(wifiListAdapter.data.indexOf(wi))
            wifiList?.firstOrNull { wi.id == it.id }?.enable = 0
            btnAddWifi.visibility = View.VISIBLE
            wifiListAdapter.notifyDataSetChanged()
        }
    }

    // Records an APN in the saved history and writes the history back as JSON. A new name is
    // appended; an existing name gets its user and password replaced.
    override fun saveApnInfo(data: NetInfoData) {
        val apnInfo = SettingsHelper(context).apnData
        val apnA = Gson().fromJson(apnInfo, NetInfoList::class.java)
        val apnList = apnA?.list
        if (!apnList.isNullOrEmpty()) {
            val nData = apnList.firstOrNull { it.apn == data.apn }
            if (nData == null) {
                // Caps the history at ten. Example: with ten saved and a new name, index 0 is
                // dropped from both lists and the new one is appended, leaving ten with the oldest
                // gone.
                if (apnList.size == 10) {
                    apnList.removeAt(0)
                    apnInfoData.removeAt(0)
                }
                apnList.add(data)
                apnInfoData.add(data.apn ?: "")
                SettingsHelper(context).setApnData(Gson().toJson(NetInfoList(apnList)))
            } else {
                for (da in apnList) {
                    if (da.apn == data.apn) {
                        da.user = data.user
                        da.passwd = data.passwd
                    }
                }
                SettingsHelper(context).setApnData(Gson().toJson(NetInfoList(apnList)))
            }
        } else {
            // With no saved history, the APN becomes a one-entry list.
            apnInfoData.add(data.apn ?: "")
            SettingsHelper(context).setApnData(Gson().toJson(NetInfoList(arrayListOf(data))))
        }

        apnListAdapter.apply {
            clear()
            addAll(apnInfoData)
        }
    }
}
