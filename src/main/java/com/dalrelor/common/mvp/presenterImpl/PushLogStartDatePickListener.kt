/*
 * Receives a picked date and opens a time picker seeded with that date's year, month and day. The
 * picker's result is formatted as "yyyy-MM-dd-HH-mm-ss" and written to both the etStartDate field
 * and pushLogData.startDate.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.view.View
import android.widget.EditText
import com.dalrelor.common.R
import com.dalrelor.common.bean.PushLogData
import com.dalrelor.common.mvp.contract.FragmentOtherSettingContract
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.showTimePicker
import java.util.Calendar
import java.util.Date

internal class PushLogStartDatePickListener(
        private val presenter: FragmentOtherSettingPresenterImpl,
        private val rootView: View,
        private val pushLogData: PushLogData
) : Function1<Date, Unit> {
    override fun invoke(date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar.MONTH is zero-based and is passed to showTimePicker unchanged.
        showTimePicker((presenter.mView as FragmentOtherSettingContract.FragmentOtherSettingView).requireContext(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(
                Calendar.DAY_OF_MONTH)) {
            // The field and the data object get the same formatted text, so what is displayed
            // matches what is stored.
            rootView.findViewById<EditText>(R.id.etStartDate).setText(DateUtil.getSystemTime(it, "yyyy-MM-dd-HH-mm-ss"))
            val curDate = DateUtil.getSystemTime(it, "yyyy-MM-dd-HH-mm-ss")
            pushLogData.startDate = curDate
        }
    }
}
