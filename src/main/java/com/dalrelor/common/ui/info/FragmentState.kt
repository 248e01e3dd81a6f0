/*
 * Shows a vehicle device's status as four icon grids: connections, hardware, cameras and IO lines.
 * lazyInitData registers the fragment with HeartbeatManager, fills each list with placeholder rows
 * at status 0, and binds each list to a StateAdapter in a six-column grid. Each heartbeat then
 * clears and rebuilds all four lists from the non-null fields of HeartbeatData, and notifies the
 * matching adapter. The adapters hold these same list objects, so the lists are changed in place
 * and never replaced. The listener is removed in onDestroy.
 */
package com.dalrelor.common.ui.info

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.StateAdapter
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.StateBean
import com.dalrelor.common.manager.HeartbeatManager
import com.monke.basemvplib.IPresenter
import com.monke.basemvplib.LazyFragment

class FragmentState : LazyFragment<IPresenter>(), HeartbeatManager.HeartbeatListener {

    /**
     * These lists are passed to their adapters in lazyInitData. They must stay the same objects:
     * onHeartbeat only clears and refills them, and the adapters read the new contents from them.
     */
    private val connectStateList = ArrayList<StateBean>()
    private val hardwareStateList = ArrayList<StateBean>()
    private val cameraStateList = ArrayList<StateBean>()
    private val ioStateList = ArrayList<StateBean>()

    /**
     * The adapters are null until lazyInitData runs. Until then the safe-call notify calls in
     * onHeartbeat do nothing.
     */
    private var connectStateAdapter: StateAdapter? = null
    private var hardwareStateAdapter: StateAdapter? = null
    private var cameraStateAdapter: StateAdapter? = null
    private var ioStateAdapter: StateAdapter? = null

    private val TAG = "FragmentState"

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_state, container, false)
    }

    override fun onHeartbeat(data: HeartbeatData) {
        // A heartbeat that arrives while isVisibleToUser is false is dropped. The grids keep their
        // last values until a heartbeat arrives while the page is visible.
        if(!isVisibleToUser) {
            return
        }
        this.connectStateList.clear()
        // Inside apply, this is the non-null field value, while getString still resolves on the
        // fragment. That is why the list is reached through this@FragmentState. A row is added
        // only when its field is non-null, so a heartbeat that lacks a field shows fewer rows.
        data.heartBeat?.apply {
            this@FragmentState.connectStateList.add(StateBean(getString(R.string.heart_beat), this, R.mipmap.hearbeat))
        }
        data.gps?.apply {
            this@FragmentState.connectStateList.add(StateBean(getString(R.string.gps), this, R.mipmap.address))
        }
        data.lte?.apply {
            this@FragmentState.connectStateList.add(StateBean(getString(R.string.four_generation), this, R.mipmap.four_generation))
        }
        data.platform?.apply {
            this@FragmentState.connectStateList.add(StateBean(getString(R.string.platform_status), this, R.mipmap.platform))
        }
        data.slavePlatform?.apply {
            this@FragmentState.connectStateList.add(StateBean(getString(R.string.slave_platform_status), this, R.mipmap.platform))
        }
        // Adds one row per connection entry, labelled through a format string with that entry's
        // id. For example, ids 1 and 2 add two rows after the fixed ones. A null connections list
        // adds none.
        data.connections?.forEach {
            this@FragmentState.connectStateList.add(StateBean(getString(R.string.platform_index_status, it.id), it.connected, R.mipmap.platform))
        }
        connectStateAdapter?.notifyDataSetChanged()

        this.hardwareStateList.clear()
        data.power?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.main_power), this, R.mipmap.power))
        }
        data.backupBattery?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.sqare_battery), this, R.mipmap.battery))
        }
        data.sdisk?.apply {
            // Storage values are mapped, not shown raw: any positive value gives status 0, and
            // zero or a negative value gives 1. For example, sdisk 32 gives 0 and sdisk 0 gives 1.
            // The same mapping applies to sd1, sd2 and disasterStorage.
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.main_disk), if(this > 0) 0 else 1, R.mipmap.disk))
        }
        data.sd1?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.sd1), if(this > 0) 0 else 1, R.mipmap.sd1))
        }
        data.sd2?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.sd2), if(this > 0) 0 else 1, R.mipmap.sd2))
        }
        data.disasterStorage?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.disaster_storage), if(this > 0) 0 else 1, R.mipmap.disaster_storage))
        }
        // rs485 and rs232 have no placeholder rows in lazyInitData. They appear only once a
        // heartbeat carries them, which makes the hardware grid longer than its initial ten rows.
        data.rs485?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.rs485), this, R.mipmap.rs232))
        }
        data.rs232?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.rs232), this, R.mipmap.rs232))
        }
        data.usb?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.usb), this, R.mipmap.usb))
        }
        data.speedPulse?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.purlse), this, R.mipmap.purlse))
        }
        data.mic?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.hand_wheat), this, R.mipmap.mike))
        }
        data.videoOut?.apply {
            this@FragmentState.hardwareStateList.add(StateBean(getString(R.string.video_out), this, R.mipmap.video_out))
        }
        hardwareStateAdapter?.notifyDataSetChanged()

        this.cameraStateList.clear()
        // Rows follow the order of data.camera. A name of DSM or ADAS picks its own icon. Any
        // other name, including null, gets the generic channel icon, and a null name is shown as
        // an empty label.
        data.camera?.forEachIndexed { index, state ->
            when(state.name) {
                "DSM" -> {
                    this@FragmentState.cameraStateList.add(StateBean(state.name.orEmpty(), state.status, R.mipmap.dsm_camera))
                }

                "ADAS" -> {
                    this@FragmentState.cameraStateList.add(StateBean(state.name.orEmpty(), state.status, R.mipmap.adas_camera))
                }

                else -> {
                    this@FragmentState.cameraStateList.add(StateBean(state.name.orEmpty(), state.status, R.mipmap.ch_camera))
                }
            }
        }
        cameraStateAdapter?.notifyDataSetChanged()

        // The IO rows come from the heartbeat in the same order as the placeholders, with out5V
        // appended last when present.
        this.ioStateList.clear()
        data.ioLeftTurn?.apply {
            this@FragmentState.ioStateList.add(StateBean(getString(R.string.left_light), this, R.mipmap.turn_left))
        }
        data.ioRightTurn?.apply {
            this@FragmentState.ioStateList.add(StateBean(getString(R.string.right_light), this, R.mipmap.turn_right))
        }
        data.highBeam?.apply {
            this@FragmentState.ioStateList.add(StateBean(getString(R.string.hight_beam), this, R.mipmap.hight_beam))
        }
        data.lowBeam?.apply {
            this@FragmentState.ioStateList.add(StateBean(getString(R.string.low_beam), this, R.mipmap.hight_beam))
        }
        data.brake?.apply {
            this@FragmentState.ioStateList.add(StateBean(getString(R.string.breaks), this, R.mipmap.breaks))
        }
        data.alarmButton?.apply {
            this@FragmentState.ioStateList.add(StateBean(getString(R.string.alarm_button), this, R.mipmap.alarm_button))
        }
        data.door1?.apply {
            this@FragmentState.ioStateList.add(StateBean(getString(R.string.door_1), this, R.mipmap.open_door))
        }
        data.door2?.apply {
            this@FragmentState.ioStateList.add(StateBean(getString(R.string.door_2), this, R.mipmap.close_door))
        }
        // out5V has no placeholder row, so it appears only after a heartbeat that includes it.
        data.out5V?.apply {
            this@FragmentState.ioStateList.add(StateBean(getString(R.string.out_5v), data.out5V!!, R.mipmap.out_12v))
        }
        ioStateAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal happens on fragment destroy, not when the view is destroyed. The listener
        // therefore stays registered for the fragment's whole life after lazyInitData.
        HeartbeatManager.removeHeartbeatListener(this)
    }

    /**
     * Relies on the view already existing, because each view!! call throws otherwise. The listener
     * is registered before the four grids and adapters are built below.
     */
    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")
        HeartbeatManager.addHeartbeatListener(this)

        // Each grid uses six columns and a fixed size. Nested scrolling is turned off, so the
        // RecyclerView does not take part in nested scrolling with a parent.
        view!!.findViewById<RecyclerView>(R.id.rlvConnectState).apply {
            layoutManager = GridLayoutManager(this.context, 6)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            // The placeholder rows all start at status 0, so the grid has content before the first
            // heartbeat rebuilds it.
            connectStateList.add(StateBean(getString(R.string.heart_beat), 0, R.mipmap.hearbeat))
            connectStateList.add(StateBean(getString(R.string.gps), 0, R.mipmap.address))
            connectStateList.add(StateBean(getString(R.string.four_generation), 0, R.mipmap.four_generation))
            connectStateList.add(StateBean(getString(R.string.platform_status), 0, R.mipmap.platform))
            connectStateList.add(StateBean(getString(R.string.slave_platform_status), 0, R.mipmap.platform))

            // Load-more is turned off on each adapter. The lists hold a fixed set of status rows
            // and are never paged.
            connectStateAdapter = StateAdapter(connectStateList).apply {
                setEnableLoadMore(false)
            }
            adapter = connectStateAdapter
        }

        view!!.findViewById<RecyclerView>(R.id.rlvHardwareState).apply {
            layoutManager = GridLayoutManager(this.context, 6)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            // The initial hardware rows cover ten items and leave out rs485 and rs232, which
            // onHeartbeat can add.
            hardwareStateList.add(StateBean(getString(R.string.main_power), 0, R.mipmap.power))
            hardwareStateList.add(StateBean(getString(R.string.sqare_battery), 0, R.mipmap.battery))
            hardwareStateList.add(StateBean(getString(R.string.main_disk), 0, R.mipmap.disk))
            hardwareStateList.add(StateBean(getString(R.string.sd1), 0, R.mipmap.sd1))
            hardwareStateList.add(StateBean(getString(R.string.sd2), 0, R.mipmap.sd2))
            hardwareStateList.add(StateBean(getString(R.string.disaster_storage), 0, R.mipmap.disaster_storage))
            hardwareStateList.add(StateBean(getString(R.string.usb), 0, R.mipmap.usb))
            hardwareStateList.add(StateBean(getString(R.string.purlse), 0, R.mipmap.purlse))
            hardwareStateList.add(StateBean(getString(R.string.hand_wheat), 0, R.mipmap.mike))
            hardwareStateList.add(StateBean(getString(R.string.video_out), 0, R.mipmap.video_out))

            hardwareStateAdapter = StateAdapter(hardwareStateList).apply {
                setEnableLoadMore(false)
            }
            adapter = hardwareStateAdapter
        }

        view!!.findViewById<RecyclerView>(R.id.rlvCameraState).apply {
            layoutManager = GridLayoutManager(this.context, 6)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            // The camera placeholders name six channels from string resources. The first heartbeat
            // replaces them with the names and statuses sent in data.camera.
            cameraStateList.add(StateBean(getString(R.string.dsm_camera), 0, R.mipmap.dsm_camera))
            cameraStateList.add(StateBean(getString(R.string.adas_camera), 0, R.mipmap.adas_camera))
            cameraStateList.add(StateBean(getString(R.string.ch3), 0, R.mipmap.ch_camera))
            cameraStateList.add(StateBean(getString(R.string.ch4), 0, R.mipmap.ch_camera))
            cameraStateList.add(StateBean(getString(R.string.ch5), 0, R.mipmap.ch_camera))
            cameraStateList.add(StateBean(getString(R.string.ch6), 0, R.mipmap.ch_camera))

            cameraStateAdapter = StateAdapter(cameraStateList).apply {
                setEnableLoadMore(false)
            }
            adapter = cameraStateAdapter
        }

        view!!.findViewById<RecyclerView>(R.id.rlvIOState).apply {
            layoutManager = GridLayoutManager(this.context, 6)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            ioStateList.add(StateBean(getString(R.string.left_light), 0, R.mipmap.turn_left))
            ioStateList.add(StateBean(getString(R.string.right_light), 0, R.mipmap.turn_right))
            ioStateList.add(StateBean(getString(R.string.hight_beam), 0, R.mipmap.hight_beam))
            // Low beam reuses the high-beam icon here, the same as in onHeartbeat.
            ioStateList.add(StateBean(getString(R.string.low_beam), 0, R.mipmap.hight_beam))
            ioStateList.add(StateBean(getString(R.string.breaks), 0, R.mipmap.breaks))
            ioStateList.add(StateBean(getString(R.string.alarm_button), 0, R.mipmap.alarm_button))
            ioStateList.add(StateBean(getString(R.string.door_1), 0, R.mipmap.open_door))
            ioStateList.add(StateBean(getString(R.string.door_2), 0, R.mipmap.close_door))

            ioStateAdapter = StateAdapter(ioStateList).apply {
                setEnableLoadMore(false)
            }
            adapter = ioStateAdapter
        }
    }

    /**
     * This fragment uses no presenter, so it returns null.
     */
    override fun initInjector(): IPresenter? {
        return null
    }
}
