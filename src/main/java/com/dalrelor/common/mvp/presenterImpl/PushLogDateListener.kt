/*
 * Callback that runs once a date has been chosen and then asks for the push-log end time. It
 * splits the Date into year, month and day and hands them to showTimePicker. The picker's result
 * is formatted and written to the etEndDate field in view and to pushLogData.endDate.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.view.View
import android.widget.EditText
import com.dalrelor.common.R
import com.dalrelor.common.bean.PushLogData
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.showTimePicker
import java.util.Calendar
import java.util.Date

internal class PushLogDateListener(
    private val presenter: FragmentOtherSettingPresenterImpl,
    private val view: View,
    private val pushLogData: PushLogData
) : (Date) -> Unit {
    override fun invoke(date: Date) {
        // Calendar.MONTH is zero-based, so a March date passes 2 to the picker.
        val calendar = Calendar.getInstance().apply { time = date }
        showTimePicker(
            presenter.mView.requireContext(),
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ) {
            view.findViewById<EditText>(R.id.etEndDate)
                .setText(DateUtil.getSystemTime(it, "yyyy-MM-dd-HH-mm-ss"))
            pushLogData.endDate = DateUtil.getSystemTime(it, "yyyy-MM-dd-HH-mm-ss")
        }
    }
}
