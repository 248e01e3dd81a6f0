/*
 * Shows and edits a device's time settings through a presenter. Each time the page becomes visible
 * it requests misc info, and onGetMiscInfo stores the result in miscInfoData and sets up the
 * views. A timeVersion of 0 gets time-zone or date/time controls; any other value hides the
 * time-zone row and asks for region info, which onGetRegionInfo turns into the area and city
 * spinners. The setting button copies the current spinner and text values back into the stored
 * miscInfoData and sends it to setMiscInfo.
 */
package com.dalrelor.common.ui.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.dalrelor.common.R
import com.dalrelor.common.bean.MiscInfoData
import com.dalrelor.common.bean.RegionData
import com.dalrelor.common.mvp.contract.FragmentDeviceTimeSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentDeviceTimeSettingPresenterImpl
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showDatePicker
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showTimePicker
import com.dalrelor.common.util.showToast

import java.util.Calendar

/**
 * 设备时间设置页面
 */
class FragmentDeviceTimeSetting :
    FragmentDeviceTimeSettingContract.FragmentDeviceTimeSettingView() {
    private val TAG = "FragmentDeviceTimeSetting"
    /**
     * Assigned only in onGetMiscInfo. The button checks isInitialized, but onGetRegionInfo reads
     * it without a check, so region info must arrive after misc info; here it is requested only
     * from onGetMiscInfo.
     */
    lateinit var miscInfoData: MiscInfoData
    private lateinit var regionData: RegionData

    /**
     * Each request opens the loading dialog; the success and error callbacks below decide what
     * happens next.
     */
    override fun requestNetworkStart() {
        requireContext().showLoadingDialog()
    }

    /**
     * An empty message hides the loading dialog; any other message is shown as a toast.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Uses the same message branching as requestNetworkSuccess.
     */
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Fetches the device state again on each visit, so the views reflect the device rather than
     * earlier edits.
     */
    override fun onUserVisible() {
        mPresenter?.getMiscInfo()
    }

    override fun initInjector(): FragmentDeviceTimeSettingContract.FragmentDeviceTimeSettingPresenter {
        return FragmentDeviceTimeSettingPresenterImpl()
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view itself; inflater
     * is assumed non-null.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_device_time_setting, container, false)
    }

    override fun lazyInitData() {
        // Spinner position 0 means time-zone mode and shows the zone spinner; position 1 means
        // manual date/time mode and shows the time field.
        requireView().findViewById<Spinner>(R.id.spTimeType).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Positions other than 0 and 1 leave the views as they are.
                when(position) {
                    0 -> {
                        requireView().findViewById<Spinner>(R.id.spTimeZone).visibility = View.VISIBLE
                        requireView().findViewById<EditText>(R.id.etSelectTime).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvTimeSetting).text = context?.getString(R.string.time_zone_setting)
                    }
                    1 -> {
                        requireView().findViewById<Spinner>(R.id.spTimeZone).visibility = View.GONE
                        requireView().findViewById<EditText>(R.id.etSelectTime).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvTimeSetting).text = context?.getString(R.string.time_date_setting)
                    }
                }
            }
        }
        // Prefilled with the current system time, so saving without using the picker still sends a
        // valid time.
        requireView().findViewById<EditText>(R.id.etSelectTime).setText(DateUtil.getSystemTime())
        requireView().findViewById<EditText>(R.id.etSelectTime).setOnClickListener {
            // Two steps: the chosen date seeds a time picker with its year, zero-based month and
            // day, and the combined result is written back into the field.
            requireContext().showDatePicker {
                val calendar = Calendar.getInstance()
                calendar.time = it
                requireContext().showTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) {
                    requireView().findViewById<EditText>(R.id.etSelectTime).setText(DateUtil.getSystemTime(it.time))
                }
            }
        }
        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {
            // Clicks are ignored until the first onGetMiscInfo has stored the device data.
            if (::miscInfoData.isInitialized) {
                // Overwritten only when the device reported a time type, so devices without one
                // keep null.
                if (miscInfoData.timeType != null) {
                    miscInfoData.timeType = requireView().findViewById<Spinner>(R.id.spTimeType).selectedItemPosition
                }
                // Region-based devices store area and city names, keeping the old value if a
                // spinner has no selection; other versions store a numeric zone.
                if (miscInfoData.timeVersion == 1) {
                    miscInfoData.area = requireView().findViewById<Spinner>(R.id.spArea).selectedItem?.toString() ?: miscInfoData.area
                    miscInfoData.city = requireView().findViewById<Spinner>(R.id.spCity).selectedItem?.toString() ?: miscInfoData.city
                } else {
                    // 位置 1..12 对应时区 +1..+12，13..24 对应 -1..-12
                    miscInfoData.timeZone = if (requireView().findViewById<Spinner>(R.id.spTimeZone).selectedItemPosition in 1..12) {
                        // Example: position 5 gives zone +5.
                        requireView().findViewById<Spinner>(R.id.spTimeZone).selectedItemPosition
                    } else if (requireView().findViewById<Spinner>(R.id.spTimeZone).selectedItemPosition in 13..24) {
                        // Example: position 15 gives 12 - 15 = -3, and position 24 gives -12.
                        12 - requireView().findViewById<Spinner>(R.id.spTimeZone).selectedItemPosition
                    } else {
                        // Position 0, or any position outside 1..24, gives zone 0.
                        0
                    }
                }
                miscInfoData.dateTime = requireView().findViewById<EditText>(R.id.etSelectTime).text.toString()
                // The text is parsed with the given pattern and divided by 1000 to get seconds,
                // matching the multiplication by 1000 in onGetMiscInfo.
                miscInfoData.timeDate = DateUtil.utcToTimeLong(requireView().findViewById<EditText>(R.id.etSelectTime).text.toString(), "yyyy-MM-dd HH:mm:ss") / 1000
                Log.d(TAG, "MiscInfoData:${miscInfoData}")
                mPresenter?.setMiscInfo(miscInfoData)
            }
        }
        // The first fetch runs only after all listeners are installed, so the response can drive
        // them.
        onUserVisible()
    }

    override fun onGetRegionInfo(data: RegionData) {
        regionData = data
        val city: MutableList<String> = mutableListOf()
        // ArrayAdapter works on the passed list itself, so its addAll and clear calls change city,
        // and city.isEmpty() tells whether the adapter was ever filled.
        val cityAdapter = ArrayAdapter<String>(requireContext(), R.layout.item_spinner_text, city)
        requireView().findViewById<Spinner>(R.id.spCity).adapter = cityAdapter
        requireView().findViewById<Spinner>(R.id.spArea).apply {
            adapter = ArrayAdapter<String>(context, R.layout.item_spinner_text, data.area)
            setSelection(data.area.indexOf(miscInfoData.area))
            // Each area selection reloads the city spinner with that area's cities, sorted
            // alphabetically.
            onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Guards against a position beyond the area list.
                    if (data.area.size <= position) return
                    val valueArea = data.area[position]
                    // The first fill restores the device's saved city; later area changes reset to
                    // the first city. The !! throws if an area has no entry in cities.
                    if (city.isEmpty()) {
                        cityAdapter.addAll(data.cities[valueArea]!!.sorted())
                        requireView().findViewById<Spinner>(R.id.spCity).setSelection(city.indexOf(miscInfoData.city))
                    } else {
                        cityAdapter.clear()
                        cityAdapter.addAll(data.cities[valueArea]!!.sorted())
                        requireView().findViewById<Spinner>(R.id.spCity).setSelection(0)
                    }
                }
            }
        }
    }

    override fun onGetMiscInfo(data: MiscInfoData) {
        miscInfoData = data
        // Version 0 uses the numeric time zone, so the region row is hidden.
        if (data.timeVersion == 0) {
            requireView().findViewById<LinearLayout>(R.id.llRegion).visibility = View.GONE
            // Inverse of the button mapping: zone +5 selects position 5, and zone -3 selects 12 -
            // (-3) = 15. Zones outside -12..12 leave the selection unchanged.
            if (data.timeZone == 0) {
                requireView().findViewById<Spinner>(R.id.spTimeZone).setSelection(0)
            } else if (data.timeZone in 1..12) {
                requireView().findViewById<Spinner>(R.id.spTimeZone).setSelection(data.timeZone)
            } else if (data.timeZone in -12..-1) {
                requireView().findViewById<Spinner>(R.id.spTimeZone).setSelection(12 - data.timeZone)
            }
            if (data.timeType != null) {
                requireView().findViewById<LinearLayout>(R.id.llTimeType).visibility = View.VISIBLE
                if (requireView().findViewById<Spinner>(R.id.spTimeType) != null) {
                    requireView().findViewById<Spinner>(R.id.spTimeType).setSelection(data.timeType!!)
                }
                // The views are set directly here as well as through the spinner listener, so the
                // layout matches timeType right away.
                if (data.timeType == 0) {
                    requireView().findViewById<Spinner>(R.id.spTimeZone).visibility = View.VISIBLE
                    requireView().findViewById<EditText>(R.id.etSelectTime).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvTimeSetting).text = context?.getString(R.string.time_zone_setting)
                } else if (data.timeType == 1) {
                    requireView().findViewById<Spinner>(R.id.spTimeZone).visibility = View.GONE
                    requireView().findViewById<EditText>(R.id.etSelectTime).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTimeSetting).text = context?.getString(R.string.time_date_setting)
                }
                // timeDate is in seconds; it is multiplied by 1000 and shifted by the zone in
                // hours. For example, zone 8 adds 8 × 3,600,000 = 28,800,000 ms before formatting.
                if (data.timeDate != null) {
                    requireView().findViewById<EditText>(R.id.etSelectTime).setText(DateUtil.getUtcTime((data.timeDate?.times(1000)
                        ?: 0L) + data.timeZone * 3600 * 1000L))
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llTimeType).visibility = View.GONE
            }
        } else {
            // Region-based versions hide the zone row, and the area and city spinners are filled
            // once onGetRegionInfo runs.
            requireView().findViewById<LinearLayout>(R.id.llTimeZone).visibility = View.GONE
            mPresenter?.getRegionInfo()
        }
    }
}
