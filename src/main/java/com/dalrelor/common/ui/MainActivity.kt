/*
 * Hosts the main tabbed screen. initData registers a broadcast receiver for Wi-Fi and connectivity
 * changes, registers this activity as the heartbeat disconnect listener, shows the current SSID,
 * and sets up a four-page ViewPager2 whose pages are switched only by the bottom buttons, each of
 * which also recolours the button row. Losing the Wi-Fi network and a heartbeat disconnect both
 * open WifiActivity with AutoConnect set to false and finish this activity. Back must be pressed
 * twice within two seconds to leave.
 */
package com.dalrelor.common.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.util.Log
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dalrelor.common.R
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.MainContract
import com.dalrelor.common.mvp.presenterImpl.MainPresenterImpl
import com.dalrelor.common.ui.info.FragmentMain
import com.dalrelor.common.ui.record.FragmentRecord
import com.dalrelor.common.ui.setting.FragmentSetting
import com.dalrelor.common.ui.video.FragmentLive
import com.dalrelor.common.util.WifiUtils
import com.dalrelor.common.util.showToast

class MainActivity : MainContract.MainView(), HeartbeatManager.DisconnectListener {
    private lateinit var adapter: TabAdapter
    private val TAG = "MainActivity"
    /**
     * Time of the last back press that showed the exit toast; 0 until the first one.
     */
    private var exitTime: Long = 0

    override fun requestNetworkStart() {
    }

    override fun requestNetworkSuccess(msg: String) {
    }

    override fun requestNetworkError(msg: String) {
    }

    override fun initInjector(): MainContract.MainPresenter = MainPresenterImpl()

    override fun getLayoutResId(): Int {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)// 隐藏状态栏
        return R.layout.activity_main
    }

    override fun onBackPressed() {
        exitApp()
    }

    private fun exitApp() {
        // With exitTime at 0 the first press always shows the toast; a second press 1500 ms later
        // finishes, while one 2500 ms later shows the toast again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(
                this, getString(R.string.exit_message), Toast.LENGTH_LONG
            ).show()
            exitTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    /**
     * 重建前移除所有 fragment
     */
    override fun recreate() {
        // Every attached fragment is removed in one transaction before the activity is rebuilt;
        // errors are only printed, so recreation still happens.
        try {
            val ft = supportFragmentManager.beginTransaction() // 开启一个事务
            val fragments: List<Fragment> = supportFragmentManager.fragments
            if (fragments.isNotEmpty()) {
                for (fragment in fragments) {
                    ft.remove(fragment) // 移除fragment
                }
            }
            // State loss is allowed so the commit does not throw if the activity state has already
            // been saved.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.recreate()
    }

    private fun initReceiver() {
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(wifiStateReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Wrapped because unregisterReceiver throws when the receiver is not registered, for
        // example if initData never ran.
        try {
            unregisterReceiver(wifiStateReceiver)
        } catch (e: Exception) {

        }
        Log.d(TAG, "onDestroy")
    }

    /**
     * 监听wifi连接状态
     */
    private val wifiStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the network-state action is handled; Wi-Fi enable/disable and connectivity
            // broadcasts also arrive here but are ignored.
            if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                Log.i(TAG, "网络状态改变")
                val networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO) as NetworkInfo?
                if (networkInfo!!.state == NetworkInfo.State.DISCONNECTED) {
                    //系统尝试断开和某个热点的连接
                    Log.i(TAG, "wifi网络连接断开")

                    val message = getString(R.string.net_disconnect)
                    showToast(context, message, Toast.LENGTH_LONG)
                    // 连接到网络
                    startActivity(Intent(context, WifiActivity::class.java).apply {
                        // AutoConnect is false on every route from this screen back to
                        // WifiActivity.
                        putExtra("AutoConnect", false)
                    })
                    finish()
                } else if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                    //网络处于连接成功
                    val wifiInfo =
                        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
                    // The system reports the SSID wrapped in double quotes, which are stripped for
                    // display.
                    findViewById<TextView>(R.id.tvWifi).text = wifiInfo.ssid.replace("\"", "")
                    Log.i(TAG, "连接到网络 " + wifiInfo.ssid)
                }
            }
        }
    }

    override fun initData() {
        Log.d(TAG, "initData")
        initReceiver()
        // A lost device (missed heartbeats) calls onDisconnect; MainPresenterImpl's release drops it again.
        HeartbeatManager.setDisconnectListener(this)
        setStatusBar(0)
        // A missing or empty name, or one containing the text "unknown ssid", falls back to
        // WifiUtils.getWIFISSID.
        val wifiName = intent.getStringExtra("WifiName")
        findViewById<TextView>(R.id.tvWifi).text = if (wifiName.isNullOrEmpty()) WifiUtils.getWIFISSID(this)
            else if (wifiName.contains("unknown ssid")) WifiUtils.getWIFISSID(this)
            else wifiName
        findViewById<LinearLayout>(R.id.llWifi).setOnClickListener {
            if (fastClick()) return@setOnClickListener
            val intent = Intent(context, WifiActivity::class.java).apply {
                putExtra("AutoConnect", false)
            }
            startActivity(intent)
            finish()
        }
        initViewPagerFragment()
        initTitle()
        //初始显示第一个界面 防止初始不显示fragment
        findViewById<LinearLayout>(R.id.llInfo).postDelayed({
            findViewById<LinearLayout>(R.id.llInfo)?.performClick()
        }, 200L)
    }

    private fun initTitle() {
        findViewById<LinearLayout>(R.id.llInfo).setOnClickListener {
            findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(0, false)
            changeButtonState(0)
        }
        findViewById<LinearLayout>(R.id.llVideo).setOnClickListener {
            findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(1, false)
            changeButtonState(1)
        }
        findViewById<LinearLayout>(R.id.llRecord).setOnClickListener {
            findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(2, false)
            changeButtonState(2)
        }
        findViewById<LinearLayout>(R.id.llSetting).setOnClickListener {
            findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(3, false)
            changeButtonState(3)
        }
    }

    //根据索引切换按钮颜色
    private fun changeButtonState(index: Int) {
        val buttonArray = arrayOf(
            findViewById<LinearLayout>(R.id.llInfo),
            findViewById<LinearLayout>(R.id.llVideo),
            findViewById<LinearLayout>(R.id.llRecord),
            findViewById<LinearLayout>(R.id.llSetting)
        )
        // Only the button at index gets the red background; the other three get the normal menu
        // colour, so an index outside 0..3 leaves no button highlighted.
        buttonArray.forEachIndexed { position, materialCardView ->
            if (position == index) {
                materialCardView.setBackgroundColor(ContextCompat.getColor(context, R.color.red_background))
            } else {
                materialCardView.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_menu_layout_color))
            }
        }
    }

    private fun initViewPagerFragment() {
        adapter = TabAdapter(this)
        findViewById<ViewPager2>(R.id.viewPager2).apply {
            // A limit of 4 with four pages keeps every tab's fragment alive while another tab is
            // shown.
            offscreenPageLimit = 4
            adapter = this@MainActivity.adapter
        }
        // Swiping is disabled, so pages change only through the buttons set up in initTitle.
        findViewById<ViewPager2>(R.id.viewPager2).isUserInputEnabled = false
    }

    override fun onDisconnect() {
        // 提示设备已断开连接
        findViewById<LinearLayout>(R.id.llSetting)?.post {
            showToast(context, getString(R.string.device_disconnect))
        }
        val intent = Intent(context, WifiActivity::class.java).apply {
            putExtra("AutoConnect", false)
        }
        startActivity(intent)
        finish()
    }

    /**
     * ViewPager的适配器
     */
    inner class TabAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
        /**
         * Positions follow the button order in initTitle: 0 info, 1 live video, 2 records, 3
         * settings; the blank Fragment is unreachable while getItemCount returns 4.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> FragmentMain()
                1 -> FragmentLive()
                2 -> FragmentRecord()
                3 -> FragmentSetting()
                else -> Fragment()
            }
        }

        override fun getItemCount(): Int {
            return 4
        }
    }
}
