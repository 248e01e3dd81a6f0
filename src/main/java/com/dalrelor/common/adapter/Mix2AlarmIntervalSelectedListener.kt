/*
 * Writes the alarm interval spinner's chosen position into a shared reference the caller reads
 * later.
 */
package com.dalrelor.common.adapter

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import kotlin.jvm.internal.Ref

/**
 * mix2使用
 * 报警间隔选择
 */
class Mix2AlarmIntervalSelectedListener(
    private val mix2AlarmInterval: Ref.ObjectRef<Int>
) : OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Stores the raw index, not an item value; a cleared selection keeps the old one.
        mix2AlarmInterval.element = position
    }
}
