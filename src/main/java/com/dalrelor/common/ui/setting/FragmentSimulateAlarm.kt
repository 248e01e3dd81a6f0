/*
 * Shows and sends simulated alarm settings: the presenter from initInjector fetches a
 * SimulateAlarmData, onGetSimulateAlarmData caches it, sets the on/off radio group and rebuilds
 * the tabs from periInfo, and selecting a tab filters alarmInfo into the list adapter. Tapping an
 * alarm row's setting or changing the on/off switch sends a new, partial SimulateAlarmData through
 * the presenter. The cache is shared by the tab filter and the switch listener, so it must be set
 * before the radio group is checked.
 */
package com.dalrelor.common.ui.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrelor.common.R
import com.dalrelor.common.adapter.SimulateAlarmAdapter
import com.dalrelor.common.bean.SimulateAlarmData
import com.dalrelor.common.mvp.contract.FragmentAlarmImitateContract
import com.dalrelor.common.mvp.presenterImpl.FragmentAlarmImitatePresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showToast
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_alarm_imitate.*

/**
 * 功能：模拟报警联动
 *
 */
class FragmentSimulateAlarm : FragmentAlarmImitateContract.FragmentAlarmImitateView() {
    private val TAG = "FragmentSimulateAlarm"

    private lateinit var simulateAdapter: SimulateAlarmAdapter

    // Null until the first onGetSimulateAlarmData, so until then the tab filter does nothing.
    private var simulateAlarmData: SimulateAlarmData? = null

    override fun requestNetworkStart() {

    }

    override fun requestNetworkSuccess(msg: String) {
        // A non-empty message is only toasted; an empty one only hides the loading dialog.
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun onUserVisible() {
        mPresenter?.getSimulateAlarmData()
    }

    override fun initInjector(): FragmentAlarmImitateContract.FragmentAlarmImitatePresenter {
        return FragmentAlarmImitatePresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_alarm_imitate, container, false)
    }

    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")
        // These three tabs are placeholders until onGetSimulateAlarmData removes them and adds one
        // tab per periInfo entry.
        tabAlarm.addTab(tabAlarm.newTab().setText("ADAS"))
        tabAlarm.addTab(tabAlarm.newTab().setText("DSM"))
        tabAlarm.addTab(tabAlarm.newTab().setText(getString(R.string.other_setting_title)))
        tabAlarm.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Keeps alarms whose associated equals the type of the peripheral at the tab's
                // index; for example tab 1 with periInfo[1].type T shows only alarms associated
                // with T. A null tab uses index 0, and a null alarmInfo passes null to the
                // adapter.
                simulateAlarmData?.let {
                    val data = it.alarmInfo?.filter { data ->
                        data.associated == it.periInfo?.get(
                            tab?.position ?: 0
                        )?.type
                    }
                    simulateAdapter.setNewData(data)
                }
            }
        })

        rlvAlarm.layoutManager = LinearLayoutManager(rlvAlarm.context)
        rlvAlarm.setHasFixedSize(false)
        rlvAlarm.isNestedScrollingEnabled = false
        simulateAdapter = SimulateAlarmAdapter(emptyList())
        simulateAdapter.setEnableLoadMore(false)
        // Sends only the tapped alarm, wrapped in a one-element list, not the whole cached data.
        simulateAdapter.setOnSettingListener {
            mPresenter?.setSimulateAlarmData(
                SimulateAlarmData(
                    mutableListOf(it)
                )
            )
        }
        simulateAdapter.setOnDeleteListener {
            // Removes the row from the adapter only; the presenter is not told.
            simulateAdapter.remove(it)
        }

        rlvAlarm.adapter = simulateAdapter

        rgSimulate.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbSimulateOpen -> {
                    // Skips the request when the cache already holds this value, so the check in
                    // onGetSimulateAlarmData is not echoed back. With no data yet, null != 1
                    // holds, so the request is still sent while the assignment does nothing.
                    if (simulateAlarmData?.switch != 1) {
                        simulateAlarmData?.`switch` = 1
                        mPresenter?.setSimulateAlarmData(SimulateAlarmData(switch = 1))
                    }
                }
                R.id.rbSimulateClose -> {
                    if (simulateAlarmData?.`switch` != 0) {
                        simulateAlarmData?.`switch` = 0
                        mPresenter?.setSimulateAlarmData(SimulateAlarmData(switch = 0))
                    }
                }
            }

        }

        onUserVisible()
    }

    override fun onGetSimulateAlarmData(data: SimulateAlarmData) {
        // Cached before rgSimulate.check so the checked-change listener sees a matching switch and
        // sends nothing.
        simulateAlarmData = data
        // Values other than 0 or 1 leave the radio group as it was.
        when (data.switch) {
            1 -> rgSimulate.check(R.id.rbSimulateOpen)
            0 -> rgSimulate.check(R.id.rbSimulateClose)
        }
        // Adding the first tab to an empty TabLayout selects it, which runs onTabSelected and
        // fills the list for periInfo[0]; a null periInfo leaves no tabs.
        tabAlarm.removeAllTabs()
        data.periInfo?.forEach {
            tabAlarm.addTab(tabAlarm.newTab().setText(it.name))
        }
    }

}
