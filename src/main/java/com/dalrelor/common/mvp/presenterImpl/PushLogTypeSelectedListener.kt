/*
 * Records the chosen push log type as the raw spinner position in PushLogData. The start and end
 * date rows are shown only for the type at position 2.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import com.dalrelor.common.R
import com.dalrelor.common.bean.PushLogData

class PushLogTypeSelectedListener(
        private val pushLogData: PushLogData,
        private val rootView: View
) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        pushLogData.logType = position

        // Any position other than 2 hides both date rows. Dates that were already entered stay in
        // PushLogData.
        if (position == 2) {
            rootView.findViewById<LinearLayout>(R.id.llStartDate).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.llEndDate).visibility = View.VISIBLE
        } else {
            rootView.findViewById<LinearLayout>(R.id.llStartDate).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.llEndDate).visibility = View.GONE

        }

    }
}
