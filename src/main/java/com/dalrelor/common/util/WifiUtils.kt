/*
 * Connects the device to a chosen Wi-Fi access point and reports progress through one shared
 * OnCheckWifiListener. Below Android Q it finds or builds a WifiConfiguration, enables it through
 * WifiManager, starts a 10-second RxJava timer and registers the receiver mbr. mbr ends the
 * attempt on a matching CONNECTED state or an authentication error, and the timer ends it with
 * onTimeOut. On Q and above it issues a NetworkRequest with a WifiNetworkSpecifier and lets
 * connectCallback bind the process to the granted network. listener, mSsid, firstConnect and
 * subscriber live in the object and each connect call overwrites them, so only the latest attempt
 * is tracked.
 */
package com.dalrelor.common.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.MacAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

import com.dalrelor.common.R
import com.dalrelor.common.application.C019Application

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.lang.reflect.Method
import java.util.concurrent.TimeUnit

object WifiUtils {

    private const val TAG = "WifiUtils"
    private val CHECK_WIFI_FINISH = 1
    /**
     * Delay in milliseconds, 10 seconds, before the timer in sendTimeOutMessageDelay unregisters
     * mbr and reports onTimeOut.
     */
    private val CHECK_WIFI_WAITING_TIME: Long = 10000

    /**
     * Security kinds returned by getSecurity and compared in createConfig. When getSecurity yields
     * SECURITY_EAP, createConfig sets no key fields beyond hiddenSSID and priority.
     */
    internal val SECURITY_NONE = 0
    internal val SECURITY_WEP = 1
    internal val SECURITY_PSK = 2
    internal val SECURITY_EAP = 3
    /**
     * Set to true only when a new configuration was added and to false when a saved one was
     * reused; mbr passes it to onConnected, while the Q path always reports false.
     */
    private var firstConnect: Boolean = false//是否第一次连接

    /**
     * onStart follows a request that was issued successfully. onFailed can also come instead of
     * onStart when WifiManager refuses the network, and the flag given to onConnected is
     * firstConnect.
     */
    interface OnCheckWifiListener {
        fun onStart()
        fun onConnected(first: Boolean)
        fun onPasswordError()
        fun onTimeOut()
        fun onFailed(msg: String)
    }

    /**
     * Read by mbr, the timer and connectCallback at the time they fire, so callbacks from an
     * earlier attempt reach whichever listener the latest connectWifi call stored.
     */
    var listener: OnCheckWifiListener? = null

    /**
     * Target SSID, unquoted as in the scan result. mbr compares it with the connected SSID and
     * uses it to find the saved entry to remove after a wrong password.
     */
    private var mSsid: String? = null

    /**
     * Handle to the pending timeout. mbr disposes it when the attempt ends so that onTimeOut is
     * not sent afterwards.
     */
    private var subscriber: Disposable? = null

    /**
     * Stores the SSID and listener first, because mbr, the timer and connectCallback read them
     * later. Below Q it reuses a saved configuration if findConfiguration finds one, ignoring the
     * password, or else adds one from createConfig. An addNetwork result of -1 is reported as a
     * password error and a false enableNetwork as a connect failure; both return without starting
     * the timer or the receiver. On Q and above the work passes to connectWifiQ.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun connectWifi(wifiInfo: ScanResult, password: String, listener: OnCheckWifiListener?) {
        val mApplication = C019Application.instance!!
        //ssid处理
        mSsid = wifiInfo.SSID

        WifiUtils.listener = listener

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val wifiManager = mApplication
                .getSystemService(Context.WIFI_SERVICE) as WifiManager

            // 检查wifi是否打开
            if (!wifiManager.isWifiEnabled) {
                // Turning Wi-Fi on is only requested here and is not awaited; the calls below run
                // straight away.
                wifiManager.isWifiEnabled = true
            }

            val targetSsid = wifiInfo.SSID
            //查看以前是否已经配置过该SSID
            val existing = findConfiguration(targetSsid)

            if (existing != null) {
                //wifi模块已经记住以前输入的密码
                firstConnect = false

                // 无需再输密码直接连接
                val res = wifiManager.enableNetwork(existing.networkId, true)
                if (!res) {
                    listener?.onFailed(mApplication.getString(R.string.wifi_connect_failed))
                    return
                }
                Log.d(TAG, "enableNetwork returned $res")
                // reconnect asks the supplicant to associate with the enabled network; the outcome
                // arrives later as broadcasts handled by mbr.
                wifiManager.reconnect()

                // 启动超时计时
                sendTimeOutMessageDelay()
                // 动态注册广播接收器mbr
                val intentFilter = IntentFilter()
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                // The timer starts before the receiver is registered. Whichever of the two ends
                // the attempt first cleans up the other: mbr disposes subscriber, and the timer
                // unregisters mbr.
                C019Application.instance?.registerReceiver(mbr, intentFilter)
            } else {
                //该wifi模块未配置过，需要输密码
                firstConnect = true

                //使用新的密码生成新的配置，再连接网络
                val config = createConfig(wifiInfo.SSID, password)
                // addNetwork returns the new network id, or -1 when the configuration is rejected.
                val netId = wifiManager.addNetwork(config)

                Log.d(TAG, "add Network returned $netId")
                if (netId == -1) {
                    listener?.onFailed(mApplication.getString(R.string.wifi_password_error))
                    return
                }
                val res = wifiManager.enableNetwork(netId, true)
                if (!res) {
                    listener?.onFailed(mApplication.getString(R.string.wifi_connect_failed))
                    return
                }
                Log.d(TAG, "enableNetwork returned $res")
                // Persisting the new entry lets findConfiguration find it on a later call, so that
                // attempt can skip the password.
                wifiManager.saveConfiguration()
                wifiManager.reconnect()

                // 启动超时计时
                sendTimeOutMessageDelay()
                // 动态注册广播接收器mbr
                val intentFilter = IntentFilter()
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                C019Application.instance?.registerReceiver(mbr, intentFilter)
            }
            // onStart is reached only on branches that did not return early with onFailed.
            listener?.onStart()
        } else {
            connectWifiQ(mApplication, wifiInfo, password, listener)
        }
    }

    /**
     * Builds a specifier pinned to the scanned SSID and BSSID and requests a Wi-Fi network that
     * need not have internet access. connectCallback is one shared object, so it is unregistered
     * first, and IllegalArgumentException is swallowed because it only means the callback was not
     * registered. Any process binding is also cleared before requestNetwork. The outcome arrives
     * in connectCallback, not here, and this path uses no timer or receiver.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun connectWifiQ(
        context: Context,
        wifiInfo: ScanResult,
        password: String,
        listener: OnCheckWifiListener?
    ) {

        val wifiNet = WifiNetworkSpecifier.Builder()
            .setSsid(wifiInfo.SSID)
            .setBssid(MacAddress.fromString(wifiInfo.BSSID))

        // The match ignores case. An empty password sets no passphrase, so the network is joined
        // as open. Otherwise any capabilities text containing "wpa3" gets a WPA3 passphrase,
        // and everything else is treated as WPA2.
        if (password.isNotEmpty() && wifiInfo.capabilities.contains("wpa3", true)) {
            wifiNet.setWpa3Passphrase(password)
        } else if (password.isNotEmpty()) {
            wifiNet.setWpa2Passphrase(password)
        }

        // Removing NET_CAPABILITY_INTERNET lets the request match an access point that has no
        // internet; the NOT_RESTRICTED and TRUSTED capabilities are also required.
        val network = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            .setNetworkSpecifier(wifiNet.build())
            .build()

        val connectionManager =
            (context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

        // While no network is bound, process traffic uses the default network until onAvailable
        // binds the requested one.
        connectionManager.bindProcessToNetwork(null)

        try {
            connectionManager.unregisterNetworkCallback(connectCallback)
        } catch (e: IllegalArgumentException) {
        }

        connectionManager.requestNetwork(network, connectCallback)

        listener?.onStart()
    }

    /**
     * Submits a WPA2 suggestion for ssid that requires app interaction. A status other than
     * success is reported through onFailed. Otherwise onStart is sent and, as in the older path,
     * the timer and mbr are started, so success depends on a CONNECTED broadcast whose SSID equals
     * mSsid, which only connectWifi assigns.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun connectBySug(
        context: Context,
        ssid: String,
        password: String,
        listener: OnCheckWifiListener?
    ) {
        val sug = WifiNetworkSuggestion.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(password)
            .setIsAppInteractionRequired(true)
            .build()

        val l = ArrayList<WifiNetworkSuggestion>()
        l.add(sug)

        val manager =
            (context.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        if (manager.addNetworkSuggestions(l) != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
            listener?.onFailed(context.getString(R.string.wifi_connect_failed))
            return
        }
        listener?.onStart()

        // 启动超时计时
        sendTimeOutMessageDelay()
        // 动态注册广播接收器mbr
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        C019Application.instance?.registerReceiver(mbr, intentFilter)
    }

    /**
     * The single callback used for every connectWifiQ request. It reports through the listener
     * field, so results go to the listener of the latest connectWifi call.
     */
    @SuppressLint("NewApi")
    @RequiresApi(Build.VERSION_CODES.Q)
    private val connectCallback = object : ConnectivityManager.NetworkCallback() {
        // Binds all process sockets to the granted network unless they are already bound to it;
        // otherwise traffic would not use this network, which is not the default. A failed bind is
        // reported with onFailed and skips onConnected.
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Log.d(TAG, "onAvailable: ")
            val mApplication = C019Application.instance!!
            val connectionManager =
                mApplication.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // 上次绑定的网络与本次网络不一致时需要重新绑定
            if (connectionManager.boundNetworkForProcess != network) {
                if (connectionManager.boundNetworkForProcess != network) {
                    if (!connectionManager.bindProcessToNetwork(network)) {
                        listener?.onFailed(mApplication.getString(R.string.wifi_connect_failed))
                        return
                    }
                }
            }
            listener?.onConnected(false)
        }

        // Called when the request cannot be met; it is reported as a connect failure.
        override fun onUnavailable() {
            super.onUnavailable()
            Log.d(TAG, "onUnavailable: ")
            val mApplication = C019Application.instance!!
            listener?.onFailed(mApplication.getString(R.string.wifi_connect_failed))
        }

        // Clears the process binding only if it still points at the lost network, so a binding
        // made for a newer network is left in place. No listener callback is sent.
        override fun onLost(network: Network) {
            super.onLost(network)
            Log.d(TAG, "onLost: ")
            val connectionManager = C019Application.instance
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectionManager?.boundNetworkForProcess == network) {
                connectionManager?.bindProcessToNetwork(null)
            }
        }
    }

    // 启动超时计时
    private fun sendTimeOutMessageDelay() {
        // Emits once after CHECK_WIFI_WAITING_TIME and delivers on the main thread. The assignment
        // replaces subscriber, so only the latest timer can be disposed by mbr.
        subscriber = Observable.timer(
            CHECK_WIFI_WAITING_TIME,
            TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                // unregisterReceiver throws IllegalArgumentException when mbr is not registered,
                // for example after mbr has already unregistered itself. The catch covers both
                // calls, so in that case onTimeOut is skipped as well.
                try {
                    C019Application.instance?.unregisterReceiver(mbr)
                    listener?.onTimeOut()
                } catch (e: Exception) {
                }
            }
    }

    /**
     ## 检查是否曾经连接过
     @param SSID 手机名字
     @return 如果已经连接过返回对应的WifiConfiguration
     没有返回null
     */
    fun findConfiguration(SSID: String): WifiConfiguration? {
        // Without fine location permission this returns null, which connectWifi treats as a
        // network never configured. A stored SSID matches in bare or quoted form; createConfig
        // stores it quoted, so MyAP matches a stored "MyAP". The first match in list order wins.
        val wifiManager = C019Application.instance!!
            .applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        if (ActivityCompat.checkSelfPermission(
                C019Application.instance!!.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }

        // A null list of configured networks also yields null.
        val existingConfigs = wifiManager.configuredNetworks ?: return null
        val length = existingConfigs.size

        for (i in 0 until length) {
            if (existingConfigs[i].SSID == SSID || existingConfigs[i].SSID == "\"" + SSID + "\"") {
                return existingConfigs[i]
            }
        }
        return null
    }

    /**  根据wifi信息创建WifiConfiguration
     * @param SSID 手机名字
     * @param password 密码
     * @return 创建好的无线通信配置配置
     */
    private fun createConfig(SSID: String, password: String): WifiConfiguration {
        // Security comes from the scan result when the SSID is in the latest scan. Otherwise the
        // network is marked hidden and the security of a saved entry is reused, or PSK is assumed
        // when no entry exists. Priority is set to 100000 on every path.
        val config = WifiConfiguration()

        // Quoted form marks a text SSID; scan results provide it unquoted.
        config.SSID = "\"" + SSID + "\""

        // 根据手机扫描结果里的wifi加密方式，注入相应的配置
        val result = findScanResult(SSID) //检查是否在扫描的结果中
        if (result != null) {
            val capabilities = result.capabilities
            Log.i(TAG, "capabilities=$capabilities")
            // An empty capabilities string leaves no key management bit set at all, unlike the
            // open-network branch below.
            if (!TextUtils.isEmpty(capabilities)) {
                // Any WPA variant matches, because for example "[WPA2-PSK-CCMP][ESS]" contains
                // WPA.
                if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                    // A 64-character password is passed unquoted and any other length quoted; for
                    // example, password12 is stored as "password12".
                    if (password.length == 64) {
                        // 64位密码不需要引号
                        config.preSharedKey = password
                    } else {
                        config.preSharedKey = "\"$password\""
                    }
                    // TKIP and CCMP are both allowed for group and pairwise ciphers, so one
                    // configuration accepts whichever cipher the access point offers.
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)

                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)

                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)

                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)

                } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                    // An empty WEP password leaves wepKeys[0] unset, but the WEP key management
                    // and ciphers below are still set.
                    if (password.length > 0) {

                        val length = password.length
                        // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                        if ((length == 10 || length == 26 || length == 58) && password.matches(
                                "[0-9A-Fa-f]*".toRegex()
                            )
                        ) {
                            config.wepKeys[0] = password
                        } else {
                            config.wepKeys[0] = "\"" + password + "\""
                        }
                    }

                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)

                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                } else {
                    // Any other capabilities, such as only [ESS], are set up as an open network.
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                }
            }
        } else {
            // The SSID is not in the last scan, so the supplicant is told to probe for it by name.
            config.hiddenSSID = true
            val existingConfig = findConfiguration(SSID)
            if (existingConfig != null) {
                // The saved entry only decides the security type; its key is replaced with the
                // given password.
                val security = getSecurity(existingConfig)
                if (security == SECURITY_PSK) {
                    Log.i(TAG, "getSecurity=SECURITY_PSK")
                    if (password.length == 64) {
                        // 64位密码不需要引号
                        config.preSharedKey = password
                    } else {
                        config.preSharedKey = "\"" + password + "\""
                    }
                } else if (security == SECURITY_WEP) {
                    Log.i(TAG, "getSecurity=SECURITY_WEP")
                    if (password.length != 0) {
                        // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                        val length = password.length
                        if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*".toRegex())) {
                            config.wepKeys[0] = password
                        } else {
                            config.wepKeys[0] = "\"" + password + "\""
                        }
                    }
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                } else if (security == SECURITY_NONE) {
                    Log.i(TAG, "getSecurity=SECURITY_NONE")
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                }
            } else {
                // With neither a scan result nor a saved entry, WPA PSK is assumed and only
                // preSharedKey is filled; no key management bit is set.
                if (password.length == 64) {
                    // 64位密码不需要引号
                    config.preSharedKey = password
                } else {
                    config.preSharedKey = "\"" + password + "\""
                }
            }
        }
        config.priority = 100000
        return config
    }

    /**
     ## 返回result.SSID==ssid的ScanResult元素
     @param ssid 手机名字
     @return 找到了就返回该ScanResult
     */
    fun findScanResult(ssid: String): ScanResult? {
        // Reads the cached scan results without starting a scan and returns the first entry whose
        // SSID equals ssid in bare or quoted form.
        val wifiManager = C019Application.instance!!
            .applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        val results = wifiManager.scanResults
        for (result in results) {
            if (result.SSID == ssid || result.SSID == "\"$ssid\"") {
                return result
            }
        }
        return null
    }

    /**
     ## 重新扫描wifi
     @return 返回wifi扫描结果
     */
    fun getWifiInfo(): List<ScanResult> {
        // startScan only requests a scan and scanResults is read right away, so the returned list
        // comes from a scan that finished earlier.
        val wifiManager = C019Application.instance!!
            .applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.startScan()
        val results = wifiManager.scanResults

        for (r in results) {
            Log.d(
                TAG,
                "wifi结果: ${r.SSID}  RSSI:${r.level}  Time：${System.currentTimeMillis()}"
            )
        }
        //处理去掉重复wifi名的情况，保留信号强度较强的。
        return filterScanResult(results)
    }

    /**
     * Keeps one entry per SSID, the one with the highest level (RSSI in dBm, larger is stronger);
     * for example, two access points named Lab at -70 and -55 leave the -55 one. LinkedHashMap
     * keeps the order in which each SSID first appeared, even after a replacement, and an equal
     * level keeps the earlier entry. Entries with an empty SSID collapse into one.
     */
    private fun filterScanResult(results: List<ScanResult>): List<ScanResult> {
        val map = LinkedHashMap<String, ScanResult>(results.size)
        for (r in results) {
            if (map.containsKey(r.SSID)) {
                if (r.level > map[r.SSID]!!.level) {
                    map[r.SSID] = r
                }
            } else {
                map[r.SSID] = r
            }
        }
        val list =
            ArrayList<ScanResult>()//返回的结果集
        list.addAll(map.values)
        return list
    }

    /**  广播接收器
     * ## wifi连接情况监听
     * 处理异常情况：连接异常、密码错误*/
    private var mbr: BroadcastReceiver = object : BroadcastReceiver() {

        // Handles the pre-Q attempt. A CONNECTED state ends it successfully only if the current
        // SSID, quotes removed, equals mSsid; other networks are ignored and the timer keeps
        // running. ERROR_AUTHENTICATING ends it as a password error and removes the saved entry
        // for mSsid, so the next attempt asks for the password again. Both endings dispose the
        // timer and unregister this receiver. WIFI_STATE_CHANGED and CONNECTIVITY_ACTION are
        // received but not acted on.
        @RequiresApi(Build.VERSION_CODES.M)
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                // The !! throws if the broadcast carries no network info extra.
                val netWorkInfo =
                    intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)!!
                Log.i(TAG, "网络状态改变:${netWorkInfo.state}")

                if (netWorkInfo.state == NetworkInfo.State.DISCONNECTED) {
                    //wifi网络连接断开
                    Log.i(TAG, "wifi网络连接断开")
                    val connManager = context.applicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // Any Wi-Fi disconnect clears the process-wide network binding.
                    connManager.bindProcessToNetwork(null)
                } else if (netWorkInfo.state == NetworkInfo.State.CONNECTED) {
                    val wifiManager = context.applicationContext
                        .getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val ssid = wifiManager.connectionInfo.ssid
                    // connectionInfo.ssid is quoted for text SSIDs, so the quotes are stripped
                    // before comparing it with the unquoted mSsid; for example, "Lab" becomes Lab.
                    val ssidReal = ssid.replace("\"", "")
                    Log.i(TAG, "连接到网络 $ssidReal")
                    if (mSsid == ssidReal) {
                        subscriber?.dispose()

                        //连接的就是我们要连接的wifi
                        C019Application.instance?.unregisterReceiver(this)
                        listener?.onConnected(firstConnect)
                    }
                }
            } else if (intent.action == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
                // 123 is only the default for a missing extra, and any value other than
                // ERROR_AUTHENTICATING is ignored.
                val error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 123)
                if (error == WifiManager.ERROR_AUTHENTICATING) {
                    Log.i(TAG, "连接失败：密码错误 ")
                    subscriber?.dispose()

                    C019Application.instance?.unregisterReceiver(this)
                    //密码错误,删除这个网络
                    mSsid?.let { mSsid ->
                        val connManager = context.applicationContext
                            .getSystemService(Context.WIFI_SERVICE) as WifiManager

                        // 是否已经配置
                        val existing = findConfiguration(mSsid)

                        existing?.let {
                            // With the entry removed, findConfiguration misses it next time and
                            // connectWifi builds a fresh configuration from the new password.
                            connManager.removeNetwork(existing.networkId)
                        }
                    }
                    listener?.onPasswordError()
                }
            }
        }
    }

    /**
     ## 返回指定配置的wifi的加密方式
     @param wifiConfig 无线通信配置
     @return 加密方式静态常量
     */
    private fun getSecurity(wifiConfig: WifiConfiguration): Int {
        // Checks key management in this order: PSK, then EAP or 802.1X, then a non-null WEP key 0.
        // For example, a configuration with WPA_PSK and a WEP key still gives SECURITY_PSK, and
        // anything else gives SECURITY_NONE.
        if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK
        }
        return if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || wifiConfig.allowedKeyManagement.get(
                WifiConfiguration.KeyMgmt.IEEE8021X
            )
        ) {
            SECURITY_EAP
        } else if (wifiConfig.wepKeys[0] != null) {
            SECURITY_WEP
        } else {
            SECURITY_NONE
        }
    }

    /**
     * On API 27 the SSID is read from the active network's extraInfo with quotes removed, and
     * "unknown id" is returned when the device is not connected or extraInfo is null. Every other
     * level reads WifiManager.connectionInfo and removes quotes from API 19 on.
     */
    fun getWIFISSID(activity: Activity): String {
        var ssid: String
        // The outer range contains only 27, so the inner check and the "unknown id" fallback apply
        // to that level alone.
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT < 28) {
            if (Build.VERSION.SDK_INT == 27) {
                val cm = activity.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val ni = cm.activeNetworkInfo
                if (ni != null && ni.isConnected) {
                    if (null != ni.extraInfo) {
                        ssid = ni.extraInfo.replace("\"", "")
                        return ssid
                    }
                }
            }
            return "unknown id"
        } else {
            val wiFiManager = activity
                .applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager

            val wifiInfo = wiFiManager.connectionInfo

            ssid = if (Build.VERSION.SDK_INT < 19) {
                wifiInfo.ssid
            } else {
                wifiInfo.ssid.replace("\"", "")
            }
            return ssid
        }
    }

    // 尝试连接Wifi的SDK版本API
    private fun connectWifiByReflectMethod(netId: Int, mWifiManager: WifiManager): Method? {
        // Finds a WifiManager connect method by name through reflection and calls it with netId.
        // From API 17 it uses a method named connect, matched ignoring case, whose first parameter
        // is int, and passes a null second argument. On API 14 and 15 it uses connectNetwork(int),
        // and API 16 does nothing. It returns the method that was invoked, or null if none was
        // found, the call threw, or the level is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.d(TAG, "connectWifiByReflectMethod road 1")
            val methods = mWifiManager.javaClass.declaredMethods
            var connect: Method? = null
            for (method in methods) {
                if ("connect".equals(method.name, ignoreCase = true)) {
                    val types = method.parameterTypes
                    // Later matches overwrite earlier ones, so with several overloads the last one
                    // in declaredMethods order is used, and that order is not defined.
                    if (types.isNotEmpty() && "int".equals(types[0].name, ignoreCase = true)) {
                        connect = method
                    }
                }
            }
            if (connect != null) {
                try {
                    // invoke passes exactly two arguments; a matching method with another
                    // parameter count throws, and the exception is caught below.
                    connect.invoke(mWifiManager, netId, null)
                    return connect
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d(TAG, "connectWifiByReflectMethod Android ${Build.VERSION.SDK_INT} error!")
                }
            }
            return null
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            Log.d(TAG, "connectWifiByReflectMethod road 2")
            return null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Log.d(TAG, "connectWifiByReflectMethod road 3")
            val methods = mWifiManager.javaClass.declaredMethods
            var connect: Method? = null
            for (method in methods) {
                if ("connectNetwork".equals(method.name, ignoreCase = true)) {
                    val types = method.parameterTypes
                    if (types.isNotEmpty() && "int".equals(types[0].name, ignoreCase = true)) {
                        connect = method
                    }
                }
            }
            if (connect != null) {
                try {
                    connect.invoke(mWifiManager, netId)
                    return connect
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d(TAG, "connectWifiByReflectMethod Android ${Build.VERSION.SDK_INT} error!")
                }
            }
            return null
        }
        return null
    }

}
