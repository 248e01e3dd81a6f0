/*
 * Stores the volume chosen in a spinner into a shared IntRef, reading it from the data's
 * volumeList.
 */
package com.dalrelor.common.adapter

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import com.dalrelor.common.bean.PeriAdvancedOptionsData
import kotlin.jvm.internal.Ref

/**
 * 音量配置监听
 */
class VoiceLevelSelectedListener(
    private val voiceLevel: Ref.IntRef,
    private val data: PeriAdvancedOptionsData
) : OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int, id: Long
    ) {
        // If volumeList is null or too short, the exception is caught and position + 1 is used;
        // for example, position 2 gives 3.
        voiceLevel.element = try {
            data.volumeList!![position]
        } catch (e: Exception) {
            position + 1
        }
    }
}
