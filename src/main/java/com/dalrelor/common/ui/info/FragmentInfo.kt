/*
 * Shows the info tab: device, peripheral, vehicle and storage details, plus the main and sub
 * record times, with each section in its own list. lazyInitData builds four RecyclerViews with
 * empty adapters and then starts the first load. Every later return to the tab asks the presenter
 * again for base info and storage info. The presenter answers through onGetInfo, which splits one
 * BaseInfoData across the four init methods, and through onStoragePurposeInfo, which fills two
 * text lines. Each init method builds rows only from non-null fields, replaces its adapter's data
 * and hides or shows its section, so repeated loads overwrite the lists rather than append to
 * them.
 */
package com.dalrelor.common.ui.info

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrelor.common.R
import com.dalrelor.common.adapter.DiskInfoAdapter
import com.dalrelor.common.adapter.InfoAdapter
import com.dalrelor.common.bean.BaseInfoData
import com.dalrelor.common.bean.DiskData
import com.dalrelor.common.bean.InfoBean
import com.dalrelor.common.bean.StorageParam
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.manager.ShowingManager
import com.dalrelor.common.mvp.contract.FragmentInfoContract
import com.dalrelor.common.mvp.presenterImpl.FragmentInfoPresenterImpl
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast

class FragmentInfo : FragmentInfoContract.FragmentInfoView() {
    private val TAG = "FragmentInfo"

    /**
     * These stay null until lazyInitData creates them. The init methods reach them through safe
     * calls, so data that arrives before setup fills no list but still toggles section visibility.
     */
    private var deviceInfoAdapter: InfoAdapter? = null
    private var periInfoAdapter: InfoAdapter? = null
    private var carInfoAdapter: InfoAdapter? = null
    private var saveInfoAdapter: DiskInfoAdapter? = null

    override fun requestNetworkStart() {
        requireContext().showLoadingDialog()
    }

    /**
     * Success and error both close the loading dialog opened in requestNetworkStart. An empty
     * message shows no toast.
     */
    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        }
    }

    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        }
    }

    /**
     * Runs each time the tab becomes visible, so the info is fetched again on every return to this
     * tab, not just once. The record times (recordParam.do) are fetched with it.
     */
    override fun onUserVisible() {
        mPresenter?.getBaseInfo()
        mPresenter?.getStoragePurposeInfo()
    }

    override fun onUserInvisible() {
        // Closing the dialog here keeps it from staying on screen after the user leaves the tab
        // while a request is still pending.
        hideLoadingDialog()
    }

    override fun initInjector(): FragmentInfoContract.FragmentInfoPresenter? {
        return FragmentInfoPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // inflater is asserted non-null. attachToRoot is false, so the fragment attaches the
        // returned view itself.
        return inflater!!.inflate(R.layout.fragment_info, container, false)
    }

    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")
        //设备
        requireView().findViewById<RecyclerView>(R.id.rlvDeviceInfo).apply {
            layoutManager = LinearLayoutManager(this.context)
            deviceInfoAdapter = InfoAdapter(mutableListOf())
            // Load-more is turned off because each section shows a complete list, which setNewData
            // replaces on every fetch.
            deviceInfoAdapter?.setEnableLoadMore(false)
            adapter = deviceInfoAdapter
        }
        //外设
        requireView().findViewById<RecyclerView>(R.id.rlvPeriInfo).apply {
            layoutManager = LinearLayoutManager(this.context)
            periInfoAdapter = InfoAdapter(mutableListOf())
            periInfoAdapter?.setEnableLoadMore(false)
            adapter = periInfoAdapter
        }
        //车辆
        requireView().findViewById<RecyclerView>(R.id.rlvCarInfo).apply {
            layoutManager = LinearLayoutManager(this.context)
            carInfoAdapter = InfoAdapter(mutableListOf())
            carInfoAdapter?.setEnableLoadMore(false)
            adapter = carInfoAdapter
        }
        //存储
        requireView().findViewById<RecyclerView>(R.id.rlvSaveInfo).apply {
            layoutManager = LinearLayoutManager(this.context)
            saveInfoAdapter = DiskInfoAdapter(mutableListOf())
            saveInfoAdapter?.setEnableLoadMore(false)
            adapter = saveInfoAdapter
        }

        // This is called directly so the first fetch runs only after all four adapters exist.
        // Otherwise rows from an early response would have no adapter to go into.
        onUserVisible()
    }

    override fun onStoragePurposeInfo(data: StorageParam) {
        // Each line is the localized label, then the value, then the minute unit. For example,
        // mainRecordTime 30 gives label + "30" + unit. requireView throws if the view is gone.
        requireView().findViewById<TextView>(R.id.tvMainVideoTime).text = context?.getString(R.string.main_video_record_time) + data.mainRecordTime + getString(R.string.minute)
        requireView().findViewById<TextView>(R.id.tvSubVideoTime).text = context?.getString(R.string.sub_video_record_time) + data.bakRecordTime + getString(R.string.minute)
    }

    override fun onGetInfo(data: BaseInfoData) {
        // The order only sets which section is filled first. Each init method reads only the
        // shared data object and its own adapter and views.
        initDeviceInfo(data)
        initPeriInfo(data)
        initCarInfo(data)
        initDiskInfo(data)
    }

    private fun initDeviceInfo(data: BaseInfoData) {
        // The whole response goes to HeartbeatManager, and the model goes to ShowingManager,
        // before any rows are built. These shared managers are updated even when no row is shown.
        HeartbeatManager.setDeviceInfo(data)

        data.devModel?.let { ShowingManager.setDeviceType(it) }

        // Each non-null field adds one label/value row in this fixed order. Null fields are
        // skipped with no placeholder, so row positions shift when fields are missing.
        val infoDataList = ArrayList<InfoBean>()
        data.devId?.let { infoDataList.add(InfoBean(getString(R.string.device_id), it)) }
        data.hardwareVer?.let { infoDataList.add(InfoBean(getString(R.string.device_hardware), it)) }
        data.devModel?.let { infoDataList.add(InfoBean(getString(R.string.device_model), it)) }
        data.phone?.let { infoDataList.add(InfoBean(getString(R.string.device_phone), it)) }
        data.mac?.let { infoDataList.add(InfoBean(getString(R.string.device_mac), it)) }
        data.firmwareVer?.let { infoDataList.add(InfoBean(getString(R.string.device_firmware), it)) }
        data.innerVer?.let { infoDataList.add(InfoBean(getString(R.string.inner_version), it)) }
        data.pwrMcuVer?.let { infoDataList.add(InfoBean(getString(R.string.pwr_mcu_version), it)) }
        data.pwrHwVer?.let { infoDataList.add(InfoBean(getString(R.string.pwr_hw_version), it)) }
        data.mcuVer?.let { infoDataList.add(InfoBean(getString(R.string.device_mcu), it)) }
        // The install date is the only device value passed through DateUtil.getSystemTime instead
        // of being shown raw.
        data.instDate?.let { infoDataList.add(InfoBean(getString(R.string.device_install_time), DateUtil.getSystemTime(it))) }

        deviceInfoAdapter?.setNewData(infoDataList)
        // Both the header layout and the list are toggled. The VISIBLE branch brings back a
        // section that an earlier empty response hid.
        if (infoDataList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llDeviceInfo).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rlvDeviceInfo).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llDeviceInfo).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rlvDeviceInfo).visibility = View.VISIBLE
        }
    }

    private fun initPeriInfo(data: BaseInfoData) {
        val infoDataList = ArrayList<InfoBean>()
        // The top-level oemSfVer row comes first and reuses the firmware label. After it, each
        // peripheral's fields are appended in turn into one flat list, so two peripherals produce
        // two runs of the same labels with nothing between them.
        data.oemSfVer?.let { infoDataList.add(InfoBean(getString(R.string.device_firmware), it)) }
        data.peripheral?.forEach {
            it.devId?.let { infoDataList.add(InfoBean(getString(R.string.device_id), it)) }
            it.hardwareVer?.let { infoDataList.add(InfoBean(getString(R.string.device_hardware), it)) }
            it.devModel?.let { infoDataList.add(InfoBean(getString(R.string.device_model), it)) }
            it.firmwareVer?.let { infoDataList.add(InfoBean(getString(R.string.device_firmware), it)) }
            it.mcuVer?.let { infoDataList.add(InfoBean(getString(R.string.device_mcu), it)) }
            it.pwrMcuVer?.let { infoDataList.add(InfoBean(getString(R.string.pwr_mcu_version), it)) }
        }

        periInfoAdapter?.setNewData(infoDataList)
        if (infoDataList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llPeriInfo).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rlvPeriInfo).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llPeriInfo).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rlvPeriInfo).visibility = View.VISIBLE
        }
    }

    private fun initCarInfo(data: BaseInfoData) {
        val infoDataList = ArrayList<InfoBean>()
        data.carNum?.let { infoDataList.add(InfoBean(getString(R.string.car_num), it)) }
        data.carCode?.let { infoDataList.add(InfoBean(getString(R.string.car_code), it)) }
        data.carNumColor?.let {
            // The color code maps to a label: 0 to 4 each have their own string, and any other
            // value, for example 7, gets the "other" label.
            val color =
                    when (data.carNumColor) {
                        0 -> getString(R.string.car_num_color_null)
                        1 -> getString(R.string.car_num_color_blue)
                        2 -> getString(R.string.car_num_color_yellow)
                        3 -> getString(R.string.car_num_color_black)
                        4 -> getString(R.string.car_num_color_white)
                        else -> getString(R.string.car_num_color_other)
                    }
            infoDataList.add(InfoBean(getString(R.string.car_num_color), color))
        }
        // Numeric fields get a fixed unit suffix that is not localized. Height 180 shows as "180
        // cm", and pulse 3600 shows as "3600 r/km".
        data.height?.let { infoDataList.add(InfoBean(getString(R.string.car_height), "${data.height} cm")) }
        data.pulse?.let { infoDataList.add(InfoBean(getString(R.string.pulse), "${data.pulse} r/km")) }
        data.initMile?.let { infoDataList.add(InfoBean(getString(R.string.total_mile), "${data.initMile} km")) }

        carInfoAdapter?.setNewData(infoDataList)
        if (infoDataList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llCarInfo).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rlvCarInfo).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llCarInfo).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rlvCarInfo).visibility = View.VISIBLE
        }
    }

    private fun initDiskInfo(data: BaseInfoData) {
        val infoDataList = ArrayList<DiskData>()
        // When disk is non-null, a fixed blank DiskData is inserted before the real entries, so
        // the adapter gets one row more than the disk list. A null disk leaves the list empty and
        // hides the section. An empty disk list still gives one row and keeps the section visible.
        data.disk?.let {
            infoDataList.add(DiskData("", 0, 0, 0, 0, ""))
            infoDataList.addAll(it)
        }

        saveInfoAdapter?.setNewData(infoDataList)
        if (infoDataList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llDiskInfo).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rlvSaveInfo).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llDiskInfo).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rlvSaveInfo).visibility = View.VISIBLE
        }
    }
}
