/*
 * Stores the row position picked in a spinner into a shared Ref.IntRef, so any code holding the
 * same reference can later read the chosen alarm export type.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.util.Log
import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

class AlarmAllFileExportTypeListener(val alarmType: Ref.IntRef) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        alarmType.element = position
        Log.d("setPositiveButton", "alarmType ${alarmType.element}")
    }


}
