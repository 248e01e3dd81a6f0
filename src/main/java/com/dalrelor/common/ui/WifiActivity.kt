/*
 * Lets the user choose a Wi-Fi network whose SSID starts with wifiTag, join it, and open
 * MainActivity once the presenter's check of the device succeeds. Scan results go through
 * WifiAdapter into a list. A tap, a QR scan or the current connection sets selectWifi and fills
 * the name and password fields. The connect button either joins another network through startWifi
 * or asks the presenter for a heartbeat on the current one. The presenter callbacks and the
 * WifiUtils listener all drive the one shared ProgressDialog, while a receiver registered in
 * initData keeps the name field matched to connection changes.
 */
package com.dalrelor.common.ui

import android.Manifest
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrelor.bgaqrcode.QRCodeRe
import com.dalrelor.common.R
import com.dalrelor.common.mvp.contract.WifiContract
import com.dalrelor.common.mvp.presenterImpl.WifiPresenterImpl
import com.dalrelor.common.util.FPTextWatcher
import com.dalrelor.common.util.SettingsHelper
import com.dalrelor.common.util.SystemUtils
import com.dalrelor.common.util.WifiUtils
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class WifiActivity : WifiContract.WifiBaseView() {

    private val TAG = "WifiActivity"
    private var wifiAdapter: WifiAdapter? = null
    /**
     * Counts password-error callbacks across startWifi retries. On the second error it is reset to
     * zero.
     */
    private var pwdErrCount = 0
    /**
     * The scan result the connect button joins. It is set by a list tap, a QR match or the
     * initData lookup of the current SSID, and it can stay null.
     */
    private var selectWifi: ScanResult? = null
    /**
     * Time in milliseconds of the last list refresh that ran. Setting it to 0 makes the next
     * refreshWifiList call bypass the throttle.
     */
    private var lastRefreshWifiTime = 0L
    /**
     * SSID prefix used to filter the list, to accept presenter results in requestNetworkSuccess
     * and to build the fallback QR password.
     */
    private val wifiTag = "TTC"
    /**
     * Password that replaces the masked placeholder when the connect button is pressed.
     */
    private val defaultPwd = "TTC1234" + "56"
    /**
     * Progress dialog shared by the presenter callbacks and the startWifi listener, so whichever
     * finishes last dismisses it.
     */
    private var dialog: ProgressDialog? = null

    private val wifiStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Of the three registered actions, only network-state changes are acted on; the others
            // are received and ignored.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION == action) {
                Log.i(TAG, "网络状态改变")
                val networkInfo: NetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)!!
                if (NetworkInfo.State.DISCONNECTED == networkInfo.state) {
                    Log.i(TAG, "wifi网络连接断开")
                    val conManager =
                        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // Passing null clears any process-wide network binding, so traffic goes back
                    // to the default network after a disconnect.
                    conManager.bindProcessToNetwork(null)
                } else if (NetworkInfo.State.CONNECTED == networkInfo.state) {
                    val wifi =
                        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val connectionInfo = wifi.connectionInfo
                    // The reported SSID is wrapped in quotes, e.g. "\"TTC_A1\"" becomes TTC_A1, so
                    // it can be compared with the text field.
                    val name = connectionInfo.ssid.replace("\"", "")
                    Log.i(TAG, "连接到网络 $name")
                    // The fields are rewritten only when the connected name differs from the
                    // field, so a password the user is typing for the same network is kept.
                    if (name != this@WifiActivity.etName.text.toString()) {
                        if (name.contains("unknown ssid")) {
                            return
                        }
                        this@WifiActivity.etName.setText(name)
                        // The masked placeholder tells the connect handler to use defaultPwd
                        // instead of the field text.
                        this@WifiActivity.etPwd.setText("*********")
                    }

                }
            }
        }
    }

    /**
     * Lazy so the lookup happens after the layout is set. The receiver and the callbacks reach the
     * fields through these properties.
     */
    private val etName by lazy { findViewById<EditText>(R.id.etName) }
    private val etPwd by lazy { findViewById<EditText>(R.id.etPwd) }

    /**
     * A showing dialog only gets its message changed. Otherwise any old dialog is dismissed and
     * replaced with a new one.
     */
    override fun requestNetworkStart() {
        if (dialog?.isShowing == true) {
            dialog?.setMessage(getString(R.string.connecting_device))
        } else {
            dialog?.dismiss()
            dialog = ProgressDialog(getContext()).apply {
                setMessage(getString(R.string.connecting_device))
            }
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.show()
        }
    }

    /**
     * Navigates only for an empty message or one starting with wifiTag. For example, "" with the
     * field "TTC_01" passes WifiName "TTC_01", while "ABC" just closes the dialog and stays on
     * this screen.
     */
    override fun requestNetworkSuccess(msg: String) {
        dialog?.dismiss()
        if (msg.startsWith(wifiTag) || msg.isEmpty()) {
            val it = Intent(getContext(), MainActivity::class.java)
            it.putExtra("WifiName", if (msg.isEmpty()) etName.text.toString() else msg)
            startActivity(it)
            finish()
        }
    }

    override fun requestNetworkError(msg: String) {
        showToast(getContext(), getString(R.string.connect_device_failed))
        dialog?.dismiss()
    }


    override fun initInjector(): WifiContract.WifiPresenter? {
        return WifiPresenterImpl()
    }

    override fun getLayoutResId(): Int {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) //设置沉浸状态栏
        return R.layout.activity_wifi
    }

    /**
     * Each resume asks for a refresh, which is still subject to the 8-second throttle, and resets
     * both fields from the current connection.
     */
    override fun onResume() {
        super.onResume()
        refreshWifiList()
        val name = WifiUtils.getWIFISSID(this)
        if (name.length > 0 && !name.contains("unknown ssid")) {
            etName.setText(name)
            etPwd.setText("*********")
        } else {
            etName.setText("")
            etPwd.setText("")
        }
    }

    /**
     * Opens MainActivity with the typed name without connecting or checking the device.
     */
    private fun testUI() {
        val it = Intent(getContext(), MainActivity::class.java)
        it.putExtra("WifiName", etName.text.toString())
        startActivity(it)
        finish()
    }

    /**
     * The order of steps: request permissions, register the receiver, wire the buttons, build the
     * adapter, then check the current connection.
     */
    override fun initData() {
        setStatusBar(ContextCompat.getColor(getContext(), R.color.colorLightBackground))
        initPermission()
        initReceiver()
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvVersion).text =
            "version: ${getPackageManager()?.getPackageInfo(packageName, 0)?.versionName}"
        // 隐藏设置
        findViewById<ImageView>(R.id.ivWifi).setOnClickListener {
            // 强制连续点击3次，触发打开设置对话框
            if (fastClick(3)) {
                // serverAddr starts from SettingsHelper and tracks every edit through the text
                // watcher. It goes to the presenter only on confirm.
                ToastDialog(getContext()).let {
                    var serverAddr = SettingsHelper(it.context).getIP()
                    it.setTitle(getString(R.string.server_addr))
                    val view = LayoutInflater.from(it.context).inflate(R.layout.holder_server_setting, null).apply {
                        findViewById<EditText>(R.id.etServer)!!.setText(serverAddr)
                        findViewById<EditText>(R.id.etServer)!!.addTextChangedListener(FPTextWatcher {
                            serverAddr = findViewById<EditText>(R.id.etServer)!!.text.toString()
                        })
                    }
                    it.setMainView(view)
                    it.setNegativeButton(getString(R.string.cancel), null)
                    it.setPositiveButton(getString(R.string.confirm)) { _ ->
                        it.dismiss()
                        mPresenter?.saveServerAddr(serverAddr)
                    }
                    it.setCanceledOnTouchOutside(false)
                    it.show()
                }
            }
        }
        findViewById<Button>(R.id.btnConnect).setOnClickListener {
            if (fastClick()) {
                return@setOnClickListener
            }
            // The handler joins a network only when the current SSID differs from the field and a
            // network is selected. In every other case, including no selection, it asks for a
            // heartbeat on the current connection.
            if (WifiUtils.getWIFISSID(this) != etName.text.toString() && selectWifi != null) {
                var pwd = etPwd.text.toString()
                if (pwd == "*********") {
                    pwd = defaultPwd
                }
                if (selectWifi == null) {
                    showToast(getContext(), getString(R.string.please_select_wifi))
                    return@setOnClickListener
                }
                // checkDevice is true, so a connection that is not the first one is followed by a
                // delayed heartbeat rather than going straight to MainActivity.
                startWifi(selectWifi!!, pwd, true)
            } else {
                mPresenter?.getHeartBeat()
            }
        }

        findViewById<LinearLayout>(R.id.llScanner).setOnClickListener {
            if (fastClick()) {
                return@setOnClickListener
            }
            // The scanner opens only after camera permission is granted. A denial does nothing.
            RxPermissions(this).request(Manifest.permission.CAMERA).subscribe { isSuccess ->
                if (isSuccess) {
                    scanQRCode()
                }
            }
        }
        findViewById<LinearLayout>(R.id.llRefresh).setOnClickListener {
            // If Wi-Fi is off it is switched on first. The refresh that follows is still
            // throttled, and a scan taken just after enabling may come back empty.
            val wifi = getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifi.isWifiEnabled) {
                refreshWifiList()
            } else {
                wifi.setWifiEnabled(true)
                refreshWifiList()
            }
        }
        wifiAdapter = WifiAdapter(ArrayList())
        // A tap stores the row's ScanResult and fills the fields with its SSID and the masked
        // placeholder.
        wifiAdapter?.setOnItemClickListener { _, _, position ->
            selectWifi = wifiAdapter?.data?.get(position)
            findViewById<EditText>(R.id.etName).setText(wifiAdapter?.data?.get(position)?.SSID)
            etPwd.setText("*********")
        }
        wifiAdapter?.setEnableLoadMore(false)
        findViewById<RecyclerView>(R.id.rlvWifi).run {
            layoutManager = LinearLayoutManager(context)
            adapter = wifiAdapter
        }
        // AutoConnect defaults to true. When a readable SSID is already connected, true starts a
        // heartbeat at once and false only reveals the back button.
        val directionEnter = intent.getBooleanExtra("AutoConnect", true)
        val name = WifiUtils.getWIFISSID(this)
        if (name.length > 0 && !name.contains("unknown ssid")) {
            // May be null if the current network is not in WifiUtils' scan results. The connect
            // button then falls through to a heartbeat.
            selectWifi = WifiUtils.findScanResult(name)
            etName.setText(name)
            etPwd.setText("*********")
            if (directionEnter) {
                mPresenter?.getHeartBeat()
            } else {
                findViewById<RelativeLayout>(R.id.rlBack).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Registered once in initData and unregistered in onDestroy.
     */
    private fun initReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(wifiStateReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Exceptions are swallowed, so a receiver that is not registered does not stop teardown.
        try {
            WifiUtils.listener = null
            unregisterReceiver(wifiStateReceiver)
        } catch (e: Exception) {
        }
    }

    private fun initPermission() {
        RxPermissions(this)
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe({
                // On a grant, the name field is filled when the SSID is readable and the stamp is
                // cleared so the list refreshes right away. A failed request shows a toast
                // instead.
                if (it == true) {
                    val name = WifiUtils.getWIFISSID(this)
                    if (name.isEmpty() || name.contains("unknown ssid")) {

                    } else {
                        etName.setText(name)
                    }
                    lastRefreshWifiTime = 0L
                    refreshWifiList()
                }
            }, {
                showToast(getContext(), getString(R.string.no_wifi_permission))
            })
    }

    private fun refreshWifiList() {
        // Refreshes are throttled to one per 8 seconds. With a refresh at t=0, calls at 5000 ms
        // are skipped and one at 8001 ms runs. The stamp is written only after a refresh, so
        // onResume and the refresh button share the window; a granted permission clears it.
        if (System.currentTimeMillis() - lastRefreshWifiTime > 1000 * 8) {
            wifiAdapter?.run {
                // Keeps only scan results whose SSID starts with wifiTag, in the order given by
                // WifiActivityComparator.
                val list = WifiUtils.getWifiInfo().filter { it -> it.SSID.startsWith(wifiTag) }
                    .sortedWith(WifiActivityComparator())
                // An empty result closes any dialog and explains why, based on whether location is
                // enabled. The stamp is still written, so empty refreshes are throttled too.
                if(list.isEmpty()) {
                    dialog?.dismiss()
                    if(SystemUtils.isLocationEnabled) {
                        showToast(getContext(), getString(R.string.failed_to_get_wifi_list))
                    }else {
                        showToast(getContext(), getString(R.string.location_disable))
                    }
                }
                setNewData(list)
                lastRefreshWifiTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Hands the connection to WifiUtils and reacts through its callbacks. checkDevice decides
     * whether a repeat connection is verified with a heartbeat.
     */
    private fun startWifi(wifiInfo: ScanResult, password: String, checkDevice: Boolean) {
        val ssid = wifiInfo.SSID
        WifiUtils.connectWifi(wifiInfo, password, object : WifiUtils.OnCheckWifiListener {
            override fun onStart() {
                if (dialog == null) {
                    dialog = ProgressDialog(getContext())
                }
                if (dialog?.isShowing == true) {
                    dialog?.setMessage(getString(R.string.connecting_wifi))
                } else {
                    dialog?.setMessage(getString(R.string.connecting_wifi))
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.show()
                }
            }

            override fun onConnected(first: Boolean) {
                // A first connection, or a retry started with checkDevice false, navigates
                // directly. Otherwise a heartbeat with arguments 1 and 2 runs on the main thread
                // after 500 ms.
                if (first || !checkDevice) {
                    requestNetworkSuccess("")
                } else {
                    Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        mPresenter?.getHeartBeat(1, 2)
                    }
                }
            }

            override fun onTimeOut() {
                showToast(getContext(), getString(R.string.wifi_connect_timeout))
                dialog?.dismiss()
            }

            override fun onFailed(msg: String) {
                showToast(getContext(), msg)
                dialog?.dismiss()
            }

            override fun onPasswordError() {
                // The first error either sends a heartbeat if the device already joined this SSID,
                // or retries once with checkDevice false. For example, errors 1 and 2 end in a
                // toast, a cleared password and a count back at 0.
                pwdErrCount++
                if (pwdErrCount >= 2) {
                    showToast(getContext(), getString(R.string.wifi_password_error))
                    dialog?.dismiss()
                    etPwd.setText("")
                    pwdErrCount = 0
                } else {
                    if (WifiUtils.getWIFISSID(this@WifiActivity) == ssid) {
                        mPresenter?.getHeartBeat()
                    } else {
                        startWifi(wifiInfo, password, false)
                    }
                }
            }
        })
    }

    private fun scanQRCode() {
        QRCodeRe.GetInstance().ScanContent(getContext()) {
            if (it == null) {
                return@ScanContent
            }
            // the last six characters of the scanned content identify the device network
            val name = it.drop(if (it.length > 6) it.length - 6 else 0)
            // The adapter's filtered list is searched first. Only if that fails is a fresh,
            // unfiltered scan searched, and an empty scan shows a toast explaining why.
            var result = wifiAdapter?.data?.firstOrNull { wifi ->
                wifi.SSID.contains(name)
            }
            if(result ==null) {
                val list = WifiUtils.getWifiInfo()
                if(list.isNotEmpty()) {
                    result = list.firstOrNull { wifi ->
                        wifi.SSID.contains(name)
                    }
                }else {
                    if(SystemUtils.isLocationEnabled) {
                        showToast(getContext(), getString(R.string.failed_to_get_wifi_list))
                    }else {
                        showToast(getContext(), getString(R.string.location_disable))
                    }
                }
            }
            if (result == null) {
                showToast(getContext(), getString(R.string.scan_wifi_error))
                return@ScanContent
            }
            selectWifi = result
            etName.setText(result.SSID)
            // A saved configuration gets the placeholder, which becomes defaultPwd on connect.
            // Otherwise the password is wifiTag followed by a fixed suffix.
            if (WifiUtils.findConfiguration(etName.text.toString()) != null) {
                etPwd.setText("*********")
            } else {
                etPwd.setText(wifiTag + "123456")
            }
            // Runs the connect handler, including its fastClick guard, as though the user had
            // pressed the button.
            findViewById<Button>(R.id.btnConnect).performClick()
        }
    }

    /**
     * Inner class so it shares the activity's resources. It shows each network's SSID and a signal
     * icon.
     */
    inner class WifiAdapter(data: List<ScanResult>) :
        BaseQuickAdapter<ScanResult, BaseViewHolder>(R.layout.item_wifi_list, data) {

        override fun convert(helper: BaseViewHolder?, item: ScanResult?) {
            helper?.run {
                setText(R.id.tv_wifi_name, item?.SSID)
                // With 4 levels, calculateSignalLevel returns 0 to 3, and a null item counts as
                // -100 dBm. Levels 0, 1 and 2 map to icons 1 to 3, and 3 maps to icon 4.
                val level = WifiManager.calculateSignalLevel(item?.level ?: -100, 4)
                when (level) {
                    0 -> setImageResource(R.id.ivLevel, R.mipmap.wifi_level_1)
                    1 -> setImageResource(R.id.ivLevel, R.mipmap.wifi_level_2)
                    2 -> setImageResource(R.id.ivLevel, R.mipmap.wifi_level_3)
                    else -> setImageResource(R.id.ivLevel, R.mipmap.wifi_level_4)
                }
            }
        }
    }
}
