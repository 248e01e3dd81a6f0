/*
 * Spinner listener that stores the chosen storage type in a shared IntRef and shows the alarm-type
 * row only for type 3.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import com.dalrelor.common.R
import kotlin.jvm.internal.Ref

private class StorageTypeSelectedListener(private val storageType: Ref.IntRef, private val root: View) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // Spinner positions start at 0 while types start at 1: position 2 gives type 3, which
        // shows llAlarmType, and any other position hides it.
        storageType.element = position + 1
        if (storageType.element == 3) {
            root.findViewById<LinearLayout>(R.id.llAlarmType).visibility = View.VISIBLE
        } else {
            root.findViewById<LinearLayout>(R.id.llAlarmType).visibility = View.GONE
        }
    }
}
