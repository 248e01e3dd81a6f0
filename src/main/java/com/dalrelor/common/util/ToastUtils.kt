/*
 * Shows one toast at a time and one loading dialog at a time, both held in file-level variables,
 * plus date and time pickers that return a Date through a callback. Each toast call cancels the
 * previous toast before it creates a new one, and the plain toasts also close any loading dialog
 * first. On API 24 and later the pickers use the platform dialogs. On older versions they put an
 * inline picker inside a ToastDialog whose confirm button delivers the value. The Context
 * extension forms just pass their arguments on to the plain functions.
 */
package com.dalrelor.common.util

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import com.dalrelor.common.R
import com.dalrelor.common.widget.ToastDialog
import java.util.Calendar
import java.util.Date

/**
 * The only toast kept by reference, so a new message cuts off the one still showing instead of
 * waiting behind it in a queue.
 */
private var mToast: Toast? = null
private val mDuration = 5
/**
 * The loading dialog on screen, or null when there is none; hideLoadingDialog clears it so the
 * null checks in the show functions stay accurate.
 */
private var mDialog: Dialog? = null

/**
 * Here type is a set of Gravity flags that place the custom toast_custom view, with no offset.
 */
fun showCustomToast(context: Context, msg: String, type: Int) {
    mToast?.cancel()
    mToast = Toast(context)
    mToast!!.setGravity(type, 0, 0)
    val view = View.inflate(context, R.layout.toast_custom, null)
    view.findViewById<TextView>(R.id.tv_message).text = msg
    mToast!!.view = view
    mToast!!.show()
}

fun showCustomToast(context: Context?, msg: String) {
    mToast?.cancel()
    mToast = Toast(context)
    mToast!!.setGravity(Gravity.CENTER, 0, 0)
    val view = View.inflate(context, R.layout.toast_custom, null)
    view.findViewById<TextView>(R.id.tv_message).text = msg
    mToast!!.view = view
    mToast!!.show()
}

/**
 * Here type is a Toast duration such as LENGTH_SHORT, not a gravity as in showCustomToast; any
 * loading dialog is dismissed first, so the message replaces the spinner.
 */
fun showToast(context: Context?, msg: String, type: Int) {
    if (mDialog != null) {
        hideLoadingDialog()
    }
    mToast?.cancel()
    mToast = Toast.makeText(context, msg, type)
    mToast!!.show()
}

fun showToast(context: Context?, msg: String) {
    if (mDialog != null) {
        hideLoadingDialog()
    }
    mToast?.cancel()
    mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
    mToast!!.show()
}

/**
 * An existing dialog is dismissed first. Back presses and outside touches can't cancel this one,
 * so it stays until hideLoadingDialog, a showToast call, or the late tap below.
 */
fun showLoadingDialog(context: Context) {
    if (mDialog != null) {
        hideLoadingDialog()
    }
    // Captured before the listener is built, so the tap check measures time since this particular
    // dialog was created.
    val startTime = System.currentTimeMillis()
    mDialog = Dialog(context)
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
    // A tap only closes the loading dialog once it has been shown for more than 20 seconds
    view.findViewById<LinearLayout>(R.id.lin_root).setOnClickListener {
        if (System.currentTimeMillis() - startTime <= 20000) return@setOnClickListener
        hideLoadingDialog()
    }
    mDialog!!.setContentView(view)
    mDialog!!.setCanceledOnTouchOutside(false)
    mDialog!!.setCancelable(false)
    mDialog!!.show()
    // Making the window's decor view transparent leaves only the inflated layout's own background
    // visible.
    mDialog!!.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
}

fun hideLoadingDialog() {
    mDialog?.dismiss()
    mDialog = null
}

/**
 *日期选择器
 */
fun showDatePicker(context: Context, listener: (Date) -> Unit) {
    // The picker opens on today's date, and the month is zero-based as in Calendar.
    val calendar = Calendar.getInstance()
    if (Build.VERSION.SDK_INT >= 24) {
        DatePickerDialog(
            context,
            R.style.ThemeDialog,
            { _, year: Int, month: Int, dayOfMonth: Int ->
                calendar.set(year, month, dayOfMonth)
                // set(year, month, day) leaves the time fields alone, so the Date keeps the clock
                // time from when the dialog was opened.
                listener(calendar.time)
            },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(
                Calendar.DAY_OF_MONTH
            )
        ).show()
    } else {
        val dialog = ToastDialog(context)
        dialog.setTitle(context.getString(R.string.time_picker))
        val view = LayoutInflater.from(context).inflate(R.layout.holder_date, null)
        // On this path the change listener only updates calendar. The callback fires from the
        // confirm button, so cancelling reports nothing.
        view.findViewById<DatePicker>(R.id.datePicker).init(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(
                Calendar.DAY_OF_MONTH
            )
        ) { _: DatePicker, year: Int, month: Int, dayOfMonth: Int ->
            calendar.set(year, month, dayOfMonth)
        }
        dialog.setMainView(view)
        dialog.setNegativeButton(context.getString(R.string.cancel), null)
        dialog.setPositiveButton(context.getString(R.string.confirm)) {
            dialog.dismiss()
            listener(calendar.time)
        }
        dialog.show()
    }
}

/**
 *时间选择器
 */
fun showTimePicker(context: Context, year: Int, month: Int, date: Int, listener: (Date) -> Unit) {
    val calendar = Calendar.getInstance()
    // Only the date is replaced, so the picker opens on the current hour and minute.
    calendar.set(year, month, date)
    if (Build.VERSION.SDK_INT >= 24) {
        TimePickerDialog(
            context,
            R.style.ThemeDialog,
            { _, hourOfDay: Int, minute: Int ->
                calendar.set(year, month, date, hourOfDay, minute, 0)
                // Seconds are zeroed, but set() leaves MILLISECOND at whatever value getInstance
                // gave it.
                listener(calendar.time)
            },
            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
            true
        ).show()
    } else {
        val dialog = ToastDialog(context)
        dialog.setTitle(context.getString(R.string.time_picker))
        val view = LayoutInflater.from(context).inflate(R.layout.holder_time, null)
        // This dial is always 24-hour, unlike the overload that reads a format pattern.
        view.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)
        // If the user confirms without changing the time, calendar still holds the current time,
        // including its seconds.
        view.findViewById<TimePicker>(R.id.timePicker).setOnTimeChangedListener { _: TimePicker, hour: Int, minute: Int ->
            calendar.set(year, month, date, hour, minute, 0)
        }
        dialog.setMainView(view)
        dialog.setNegativeButton(context.getString(R.string.cancel), null)
        dialog.setPositiveButton(context.getString(R.string.confirm)) {
            dialog.dismiss()
            listener(calendar.time)
        }
        dialog.show()
    }
}

/*
 * The same dialogs and toast called on a Context. Their JVM names differ from the plain forms above,
 * which have the same parameter lists on the JVM.
 */
@JvmName("showToastOn")
fun Context?.showToast(msg: String) = showToast(this, msg)

@JvmName("showLoadingDialogOn")
fun Context.showLoadingDialog() = showLoadingDialog(this)

@JvmName("showDatePickerOn")
fun Context.showDatePicker(listener: (Date) -> Unit) = showDatePicker(this, listener)

@JvmName("showTimePickerOn")
fun Context.showTimePicker(year: Int, month: Int, date: Int, listener: (Date) -> Unit) =
    showTimePicker(this, year, month, date, listener)

/**
 * Time-of-day picker on today's date. The picked minute is rounded down to a multiple of [m]
 * (1 = any minute). [outputTimeFormat] is the pattern the caller shows the time in: one with 'H' or
 * 'k' (24-hour fields) gives a 24-hour dial, otherwise a 12-hour one.
 */
fun showTimePicker(context: Context, m: Int, outputTimeFormat: String, listener: (Date) -> Unit) {
    val calendar = Calendar.getInstance()
    // For example, "HH:mm" gives a 24-hour dial and "hh:mm a" gives a 12-hour one.
    val is24Hour = outputTimeFormat.contains('H') || outputTimeFormat.contains('k')
    TimePickerDialog(
        context,
        R.style.ThemeDialog,
        { _, hourOfDay: Int, minute: Int ->
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            // With m = 15 and minute 37, the result is 37 - 37 % 15 = 30. The m > 1 guard also
            // avoids taking a remainder by zero.
            calendar.set(Calendar.MINUTE, if (m > 1) minute - minute % m else minute)
            calendar.set(Calendar.SECOND, 0)
            listener(calendar.time)
        },
        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
        is24Hour
    ).show()
}
