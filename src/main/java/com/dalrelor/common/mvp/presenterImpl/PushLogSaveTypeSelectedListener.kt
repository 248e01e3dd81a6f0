/*
 * Maps a spinner row to a log save type. The chosen entry's index is written both into the shared
 * PushLogData and into the presenter's pushLogType. The llLogPath row is shown only when that
 * index is 3.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import com.dalrelor.common.R
import com.dalrelor.common.bean.LogSaveType
import com.dalrelor.common.bean.PushLogData

class PushLogSaveTypeSelectedListener(
        private val saveTypeList: MutableList<LogSaveType>,
        private val pushLogData: PushLogData,
        private val presenter: FragmentOtherSettingPresenterImpl,
        private val rootView: View
) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Positions past the end of the list are ignored, which leaves both stored values and the
        // layout unchanged.
        if (saveTypeList.size > position) {
            pushLogData.saveType = saveTypeList[position].index
            presenter.pushLogType = saveTypeList[position].index
            // The entry's index is compared, not the spinner position, so the row shows for
            // whichever entry carries index 3.
            if (pushLogData.saveType == 3) {
                rootView.findViewById<LinearLayout>(R.id.llLogPath).visibility = View.VISIBLE
            } else {
                rootView.findViewById<LinearLayout>(R.id.llLogPath).visibility = View.GONE
            }
        }

    }
}
