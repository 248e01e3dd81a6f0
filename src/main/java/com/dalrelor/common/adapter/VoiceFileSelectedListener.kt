/*
 * Stores the voiceId of the chosen voice file spinner entry into a shared IntRef that the caller
 * reads.
 */
package com.dalrelor.common.adapter

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import com.dalrelor.common.bean.VoiceName
import kotlin.jvm.internal.Ref

/**
 * 语音文件配置监听
 */
class VoiceFileSelectedListener(
    private val voiceFile: Ref.IntRef,
    private val voiceFileList: ArrayList<VoiceName>
) : OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // An out-of-range position throws and is caught, falling back to 1; a cleared selection
        // keeps the old value.
        voiceFile.element = try {
            voiceFileList[position].voiceId
        } catch (e: java.lang.Exception) {
            1
        }
    }
}
