/*
 * Lets the user view and edit driving fatigue alarm settings: an on/off toggle, day start and end
 * times, and day, night and pre-alarm limits entered in hours. lazyInitData wires the listeners
 * and then asks the presenter for the stored params. onGetOverTimeParams fills the widgets and
 * replaces overTimeParams, the one object that all listeners edit. Pressing btnSetting validates
 * the inputs, converts hours to seconds and hands overTimeParams to the presenter. The request
 * callbacks show the loading dialog, hide it, or toast a message.
 */
package com.dalrelor.common.ui.setting

import android.app.TimePickerDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalrelor.common.R
import com.dalrelor.common.bean.DrivingFatigueParams
import com.dalrelor.common.mvp.contract.FragmentOverTimeSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentOverTimeSettingPresenterImpl
import com.dalrelor.common.util.InputCheckUtil
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.zcw.togglebutton.ToggleButton
import java.util.Calendar

class FragmentOverTimeAlarmSetting : FragmentOverTimeSettingContract.FragmentOverTimeSettingView() {

    override fun initInjector(): FragmentOverTimeSettingContract.FragmentOverTimeSettingPresenter {
        return FragmentOverTimeSettingPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_over_time_setting, container, false)
    }

    private val TAG = "FragmentOverTime"

    /**
     * Starts as an all-zero placeholder, so listeners have an object to edit before the stored
     * params load. onGetOverTimeParams swaps it for the loaded object.
     */
    var overTimeParams: DrivingFatigueParams? = DrivingFatigueParams(0, 0, 0, 0, 0, 0, 0, 0)

    override fun lazyInitData() {
        // Init toggleButton
        requireView().findViewById<ToggleButton>(R.id.toggleOverTime).setOnToggleChanged {
            // Only the in-memory object changes, and nothing is sent until btnSetting is pressed.
            // If overTimeParams is null, the ?. call skips the change.
            overTimeParams?.run {
                this.driveFatigueAlarm_Enable = if (it) 1 else 0
            }
        }

        // Init dayStartTime
        requireView().findViewById<TextView>(R.id.tvDayStartTime).setOnClickListener {
            showTimePicker { hour, minute ->
                overTimeParams?.run {
                    this.dayStart_hour = hour
                    this.dayStart_min = minute
                    // The text is hour:minute without padding, so a pick of 9:05 shows as 9:5.
                    // onGetOverTimeParams uses the same format.
                    requireView().findViewById<TextView>(R.id.tvDayStartTime).text =
                        "${this.dayStart_hour}:${this.dayStart_min}"
                }
            }
        }

        // Init dayEndTime
        requireView().findViewById<TextView>(R.id.tvDayEndTime).setOnClickListener {
            showTimePicker { hour, minute ->
                overTimeParams?.run {
                    this.dayEnd_hour = hour
                    this.dayEnd_min = minute
                    requireView().findViewById<TextView>(R.id.tvDayEndTime).text =
                        "${this.dayEnd_hour}:${this.dayEnd_min}"
                }
            }
        }
        // init btnSetting
        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {
            // These text checks fail only while a label is still empty, that is, before a time is
            // picked or loaded.
            if (requireView().findViewById<TextView>(R.id.tvDayStartTime).text.isNullOrEmpty()) {
                context.showToast(getString(R.string.please_select_day_start_time))
                return@setOnClickListener
            }
            if (requireView().findViewById<TextView>(R.id.tvDayEndTime).text.isNullOrEmpty()) {
                context.showToast(getString(R.string.please_select_day_end_time))
                return@setOnClickListener
            }
            val dayValue = requireView().findViewById<EditText>(R.id.etDayValue).text.toString()
            // Each field must pass isSingleDecimal before toFloat is called on it below. Otherwise
            // a toast names the field and the save stops.
            if (!InputCheckUtil.isSingleDecimal(dayValue)) {
                context.showToast(getString(R.string.day_limit_time_error))
                return@setOnClickListener
            }
            val nightValue =
                requireView().findViewById<EditText>(R.id.etNightValue).text.toString()
            if (!InputCheckUtil.isSingleDecimal(nightValue)) {
                context.showToast(getString(R.string.night_limit_time_error))
                return@setOnClickListener
            }
            val differenceValue =
                requireView().findViewById<EditText>(R.id.etDifferenceValue).text.toString()
            if (!InputCheckUtil.isSingleDecimal(differenceValue)) {
                context.showToast(getString(R.string.difference_limit_time_interval_error_1))
                return@setOnClickListener
            }
            // The pre-alarm time may not exceed either limit. With day 4, night 2 and difference
            // 2.5, the input is rejected because 2.5 > 2. Equal values pass.
            if (differenceValue.toFloat() > dayValue.toFloat() || differenceValue.toFloat() > nightValue.toFloat()) {
                context.showToast(getString(R.string.difference_limit_time_interval_error_2))
                return@setOnClickListener
            }
            overTimeParams?.let {
                // Hours are stored as whole seconds, with the fraction cut off: 4.5 h gives 16200.
                it.dayDriveTimeLimit = (dayValue.toFloat() * 3600).toInt()
                it.nightDriveTimeLimit = (nightValue.toFloat() * 3600).toInt()
                it.driveFatiguePreAlarmTime = (differenceValue.toFloat() * 3600).toInt()
                mPresenter?.setOverTimeParams(it)
                return@setOnClickListener
            }

        }

        // Loads the stored params once the listeners exist, so the widgets show the current
        // values.
        onUserVisible()
    }

    override fun onUserVisible() {
        // Fetches again on every call, so applying the reloaded data replaces any unsaved edits in
        // the widgets and in overTimeParams.
        mPresenter?.getOverTimeParams()
    }

    override fun onGetOverTimeParams(data: DrivingFatigueParams) {
        if (data.driveFatigueAlarm_Enable == 1) {
            requireView().findViewById<ToggleButton>(R.id.toggleOverTime).setToggleOn()
        } else {
            requireView().findViewById<ToggleButton>(R.id.toggleOverTime).setToggleOff()
        }
        requireView().findViewById<TextView>(R.id.tvDayStartTime).text =
            "${data.dayStart_hour}:${data.dayStart_min}"
        requireView().findViewById<TextView>(R.id.tvDayEndTime).text =
            "${data.dayEnd_hour}:${data.dayEnd_min}"
        // Converts seconds back to hours for display: 16200 / 3600f shows 4.5, and 0 shows 0.0.
        requireView().findViewById<EditText>(R.id.etDayValue).setText((data.dayDriveTimeLimit / 3600f).toString())
        requireView().findViewById<EditText>(R.id.etNightValue).setText((data.nightDriveTimeLimit / 3600f).toString())
        requireView().findViewById<EditText>(R.id.etDifferenceValue).setText((data.driveFatiguePreAlarmTime / 3600f).toString())
        // Later edits and the save act on this loaded object instead of the placeholder.
        overTimeParams = data
    }

    override fun requestNetworkStart() {
        requireContext().showLoadingDialog()
    }

    override fun requestNetworkSuccess(msg: String) {
        // A non-empty message is only toasted. The loading dialog is hidden only when the message
        // is empty.
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Handles the message the same way as requestNetworkSuccess.
     */
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    private fun showTimePicker(listener: (hour: Int, minute: Int) -> Unit) {
        val timeByToday = Calendar.getInstance()
        // Opens a 24-hour picker preset to the current hour and minute.
        TimePickerDialog(
            context, R.style.ThemeDialog,
            { view, hour, minute ->
                // Only the picked hour and minute are used; the date part is fixed
                timeByToday.set(2020, 8, 29, hour, minute)
                // The calendar is set and then read back, so the listener receives the picked hour
                // (0–23) and minute unchanged.
                listener(
                    timeByToday.get(Calendar.HOUR_OF_DAY),
                    timeByToday.get(Calendar.MINUTE)
                )
            }, timeByToday.get(Calendar.HOUR_OF_DAY), timeByToday.get(Calendar.MINUTE), true
        ).show()
    }
}
