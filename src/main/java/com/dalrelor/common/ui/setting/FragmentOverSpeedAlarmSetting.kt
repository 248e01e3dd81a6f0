/*
 * Edits the over-speed alarm settings in a lazily loaded fragment. Each time the page becomes
 * visible it asks the presenter for the current OverSpeedParams, and onGetOverSpeedParams fills
 * the toggle, the day start and end times, the day and night limits and the pre-alarm difference,
 * then keeps that object. The toggle and time-picker callbacks write straight into the kept
 * object. The save button checks the text fields, copies them into that object and hands it back
 * to the presenter. Until the first load arrives the kept object is null, so toggles, picked times
 * and saves are all dropped.
 */
package com.dalrelor.common.ui.setting

import android.app.TimePickerDialog
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import com.dalrelor.common.R
import com.dalrelor.common.bean.OverSpeedParams
import com.dalrelor.common.mvp.contract.FragmentOverSpeedSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentOverSpeedSettingPresenterImpl
import com.dalrelor.common.util.InputCheckUtil
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.zcw.togglebutton.ToggleButton
import java.util.Calendar

class FragmentOverSpeedAlarmSetting : FragmentOverSpeedSettingContract.FragmentOverSpeedSettingView() {
    private val TAG = "FragmentOverSpeed"
    /**
     * Set only by onGetOverSpeedParams; every edit path reaches it through ?. or let, so nothing
     * is written or sent while it is null.
     */
    private var overSpeedParams: OverSpeedParams? = null
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * A non-empty message is shown as a toast and leaves the loading dialog as it is; only an
     * empty message hides the dialog.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Same handling as success: only an empty message hides the loading dialog.
     */
    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Fetches the parameters again each time the page becomes visible; lazyInitData also calls it
     * once, after the listeners are wired.
     */
    override fun onUserVisible() {
        mPresenter?.getOverSpeedParams()
    }

    override fun initInjector(): FragmentOverSpeedSettingContract.FragmentOverSpeedSettingPresenter {
        return FragmentOverSpeedSettingPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_over_speed_setting, container, false)
    }

    override fun lazyInitData() {
        requireView().findViewById<ToggleButton>(R.id.toggleOverSpeed)
            .setOnToggleChanged { on ->
                overSpeedParams?.overSpeedAlarm_Enable = if (on) 1 else 0
            }

        requireView().findViewById<TextView>(R.id.tvDayStartTime)
            .setOnClickListener {
                // The picked time updates the start fields and the label only when parameters are
                // loaded; the label has no zero padding, so hour 9 and minute 5 show as 9:5.
                showTimePicker { hour, min ->
                    overSpeedParams?.let {
                        it.dayStart_hour = hour
                        it.dayStart_min = min
                        requireView().findViewById<TextView>(R.id.tvDayStartTime)
                            .text = "${it.dayStart_hour}:${it.dayStart_min}"
                    }

                }
            }
        requireView().findViewById<TextView>(R.id.tvDayEndTime)
            .setOnClickListener {
                showTimePicker { hour, min ->
                    overSpeedParams?.let {
                        it.dayEnd_hour = hour
                        it.dayEnd_min = min
                        requireView().findViewById<TextView>(R.id.tvDayEndTime)
                            .text = "${it.dayEnd_hour}:${it.dayEnd_min}"
                    }

                }
            }
        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {

            // An empty time label means nothing was loaded or picked yet, so the save stops here
            // with a toast.
            requireView().findViewById<TextView>(R.id.tvDayStartTime).text.let {
                if (it.isNullOrEmpty()) {
                    showToast(context, getString(R.string.please_select_day_start_time))
                    return@setOnClickListener
                }
            }
            requireView().findViewById<TextView>(R.id.tvDayEndTime).text.let {
                if (it.isNullOrEmpty()) {
                    showToast(context, getString(R.string.please_select_day_end_time))
                    return@setOnClickListener
                }
            }

            val day =
                requireView().findViewById<EditText>(R.id.etDayValue).text.toString()
            // Each limit must parse as a whole number of zero or more; "-1", "" and "60.5" all
            // give null here and stop the save.
            if (day.toIntOrNull()?.takeIf { it >= 0 } == null) {
                showToast(context, getString(R.string.day_limit_speed_error))
                return@setOnClickListener
            }
            val night =
                requireView().findViewById<EditText>(R.id.etNightValue).text.toString()
            if (night.toIntOrNull()?.takeIf { it >= 0 } == null) {
                showToast(context, getString(R.string.night_limit_speed_error))
                return@setOnClickListener
            }

            val difference =
                requireView().findViewById<EditText>(R.id.etDifferenceValue).text.toString()
            // The format check is left to InputCheckUtil, and the difference is parsed as a float
            // only after this check passes.
            if (!InputCheckUtil.isSingleDecimal(difference)) {
                showToast(context, getString(R.string.difference_limit_speed_interval_error_1))
                return@setOnClickListener
            }
            // The difference may not exceed either limit; with day 60 and night 40, a difference
            // of 45 is rejected because 45 > 40.
            if (difference.toFloat() > day.toFloat() || difference.toFloat() > night.toFloat()) {
                showToast(context, getString(R.string.difference_limit_speed_interval_error_2))
                return@setOnClickListener
            }

            overSpeedParams?.let {
                it.dayOverSpeedLimit = day.toInt()
                it.nightOverSpeedLimit = night.toInt()
                // The difference is stored ×10, so entering 5.5 saves 55.
                it.overSpeedPreAlarm_diff = Math.round(difference.toFloat() * 10)
                // Sends the same object that onGetOverSpeedParams stored, now carrying the toggle
                // state, the picked times and these values.
                mPresenter?.setOverSpeedParams(it)
            }
        }

        // Triggers the first load once all listeners exist, so the results land on a fully wired
        // view.
        onUserVisible()
    }

    override fun onGetOverSpeedParams(data: OverSpeedParams) {
        if (data.overSpeedAlarm_Enable == 1) {
            requireView().findViewById<ToggleButton>(R.id.toggleOverSpeed).setToggleOn()
        } else {
            requireView().findViewById<ToggleButton>(R.id.toggleOverSpeed).setToggleOff()
        }
        requireView().findViewById<TextView>(R.id.tvDayStartTime)
            .text = "${data.dayStart_hour}:${data.dayStart_min}"
        requireView().findViewById<TextView>(R.id.tvDayEndTime)
            .text = "${data.dayEnd_hour}:${data.dayEnd_min}"

        requireView().findViewById<EditText>(R.id.etDayValue)
            .setText("${data.dayOverSpeedLimit}")
        requireView().findViewById<EditText>(R.id.etNightValue)
            .setText("${data.nightOverSpeedLimit}")
        // Reverses the ×10 storage, so a stored 55 shows as 5.5 and a stored 50 as 5.0.
        requireView().findViewById<EditText>(R.id.etDifferenceValue)
            .setText("${data.overSpeedPreAlarm_diff / 10f}")
        // Stored after the views are filled, and from then on this object takes the later edits
        // and is what the next save sends.
        overSpeedParams = data
    }

    /**
     * Reports the chosen hour (24-hour) and minute to listener, and nothing if the dialog is
     * cancelled.
     */
    private fun showTimePicker(listener: (Int, Int) -> Unit) {
        val calendar = Calendar.getInstance()
        // API 24 and newer use the platform TimePickerDialog in 24-hour mode, starting at the
        // current hour and minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TimePickerDialog(
                context, R.style.ThemeDialog, { _, hour, min ->
                    calendar.set(2020, 8, 29, hour, min)
                    // The calendar is set to a fixed date with the picked hour and minute, so
                    // reading HOUR_OF_DAY and MINUTE back returns exactly the picked values.
                    listener.invoke(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
                }, calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE], true
            ).show()

        } else {
            // Older devices pick the time in a ToastDialog hosting a TimePicker
            val dialog = ToastDialog(requireContext())
            dialog.setTitle(getString(R.string.time_picker))
            val view = LayoutInflater.from(dialog.context)
                .inflate(R.layout.holder_time, null)
            view.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)
            // Each change is written into the calendar; if the user confirms without touching the
            // picker, the time from Calendar.getInstance is reported.
            view.findViewById<TimePicker>(R.id.timePicker)
                .setOnTimeChangedListener { _, hour, min ->
                    calendar.set(2020, 8, 29, hour, min)
                }
            dialog.setMainView(view)
            dialog.setNegativeButton(getString(R.string.cancel), null)
            // The listener runs only on confirm; the cancel button gets a null action and reports
            // nothing.
            dialog.setPositiveButton(getString(R.string.confirm)) {
                dialog.dismiss()
                listener.invoke(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
            }
            dialog.show()

        }
    }
}
