/*
 * RecyclerView adapter for detector rows. Each row's toggle writes enable (1 or 0) back into its
 * item and calls steerSettingListener. The channel spinner offers only the sigSource entries whose
 * sigId the item's chanel_suport contains. Rows whose ID matches an entry of advancedOptions show
 * a button that opens a ToastDialog. Confirming the dialog passes an edited copy of that entry to
 * advanceListener, and cancelling drops it. setSigSource and setAdvancedOptions affect only rows
 * bound after the call.
 */
package com.dalrelor.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalrelor.common.R
import com.dalrelor.common.bean.MutePeriodTime
import com.dalrelor.common.bean.PeriAdvancedOptionsData
import com.dalrelor.common.bean.PeripheralSignalInfo
import com.dalrelor.common.bean.RadarLevel
import com.dalrelor.common.bean.SteeringDetInfo
import com.dalrelor.common.widget.ToastDialog
import com.zcw.togglebutton.ToggleButton
import kotlin.jvm.internal.Ref

/**
 * 转向/外设检测: per detector enable and channel, and an advanced dialog for detectors that have
 * advanced options.
 */
class SteeringAdapter(data: List<SteeringDetInfo>) :
    BaseQuickAdapter<SteeringDetInfo, BaseViewHolder>(R.layout.item_steering_list, data) {

    /**
     * Public, so it can be set directly or through setSteeringListener; it is called after each
     * enable toggle with the changed item.
     */
    var steerSettingListener: (SteeringDetInfo) -> Unit = DefaultSteerSettingListener
    private var advanceListener: (PeriAdvancedOptionsData) -> Unit = DefaultAdvanceListener
    /**
     * Default sources with ids 1 and 2; setSigSource replaces them.
     */
    private var sigSource: List<PeripheralSignalInfo> =
        listOf(PeripheralSignalInfo(1, "ADC1"), PeripheralSignalInfo(2, "ADC2"))
    /**
     * Empty by default, so no row shows the advanced button until setAdvancedOptions is called.
     */
    private var advancedOptions: List<PeriAdvancedOptionsData> = emptyList()

    fun setSteeringListener(listener: (SteeringDetInfo) -> Unit) {
        steerSettingListener = listener
    }

    fun setSigSource(list: List<PeripheralSignalInfo>) {
        sigSource = list
    }

    fun setAdvanceListener(listener: (PeriAdvancedOptionsData) -> Unit) {
        advanceListener = listener
    }

    fun setAdvancedOptions(list: List<PeriAdvancedOptionsData>) {
        advancedOptions = list
    }

    override fun convert(helper: BaseViewHolder?, item: SteeringDetInfo?) {
        helper ?: return
        item ?: return
        // Holders are not reused, so the listeners set on a row's widgets stay tied to that row's
        // item.
        helper.setIsRecyclable(false)
        helper.setText(R.id.tvName, item.name)
        helper.getView<ToggleButton>(R.id.tbEnable).apply {
            // enable is an Int flag: 1 turns the toggle on, any other value turns it off.
            if (item.enable == 1) setToggleOn() else setToggleOff()
            setOnToggleChanged { on ->
                item.enable = if (on) 1 else 0
                steerSettingListener(item)
            }
        }
        // A null chanel_suport yields no channels; if it holds only 2, the default sources leave
        // just ADC2.
        val channels = ArrayList(sigSource.filter { item.chanel_suport?.contains(it.sigId) == true })
        helper.getView<Spinner>(R.id.spChannel).apply {
            // With channel_enable 0 the spinner is hidden but is still filled and given its
            // listener.
            visibility = if (item.channel_enable == 0) View.GONE else View.VISIBLE
            adapter = ArrayAdapter(mContext, R.layout.item_spinner_text, channels)
            // If the stored chanel is not among the choices, indexOfFirst gives -1 and the first
            // entry is selected.
            setSelection(channels.indexOfFirst { it.sigId == item.chanel }.coerceAtLeast(0))
            onItemSelectedListener = SteeringChannelSelectedListener(item, channels, this@SteeringAdapter)
        }
        // The first entry with the same ID wins, and it is captured when the row is bound.
        val options = advancedOptions.firstOrNull { it.ID == item.ID }
        helper.getView<Button>(R.id.btnAdvanced).apply {
            visibility = if (options == null) View.GONE else View.VISIBLE
            setOnClickListener { options?.let { showAdvancedDialog(it) } }
        }
    }

    private fun showAdvancedDialog(data: PeriAdvancedOptionsData) {
        val dialog = ToastDialog(mContext)
        val view = LayoutInflater.from(mContext).inflate(R.layout.holder_steering_advanced, null)
        // The holders are shared with the selection listeners, and confirm reads their element; a
        // null volume starts as 0 and a null voice as 1.
        val volume = Ref.IntRef().apply { element = data.volume ?: 0 }
        view.findViewById<Spinner>(R.id.spVolume).apply {
            adapter = ArrayAdapter(mContext, R.layout.item_spinner_text, data.volumeNameList ?: emptyList())
            // The spinner shows volumeNameList but selects by volume's index in volumeList,
            // falling back to 0 when it is missing.
            setSelection(data.volumeList?.indexOf(data.volume)?.coerceAtLeast(0) ?: 0)
            onItemSelectedListener = VoiceLevelSelectedListener(volume, data)
        }
        val voice = Ref.IntRef().apply { element = data.voice ?: 1 }
        val voices = ArrayList(data.voiceNameList ?: emptyList())
        view.findViewById<Spinner>(R.id.spVoice).apply {
            adapter = ArrayAdapter(mContext, R.layout.item_spinner_text, voices.map { it.voiceName })
            // Falls back to position 0 when no voiceId equals data.voice.
            setSelection(voices.indexOfFirst { it.voiceId == data.voice }.coerceAtLeast(0))
            onItemSelectedListener = VoiceFileSelectedListener(voice, voices)
        }
        // A null mutePeriod leaves the field empty.
        view.findViewById<EditText>(R.id.etMuteStart).setText(data.mutePeriod?.startTime)
        view.findViewById<EditText>(R.id.etMuteEnd).setText(data.mutePeriod?.endTime)
        // One row per detect region: enable, width, height
        val regionViews = data.detectRegions?.map { region ->
            val row = LinearLayout(mContext)
            // Each region row is built in code: a checkbox labelled with the level, then width and
            // height fields with equal weight.
            val enable = CheckBox(mContext).apply { text = "${region.level}"; isChecked = region.enable == 1 }
            val width = EditText(mContext).apply { setText("${region.width}") }
            val height = EditText(mContext).apply { setText("${region.height}") }
            listOf(enable, width, height).forEach { row.addView(it, LinearLayout.LayoutParams(0, -2, 1f)) }
            view.findViewById<LinearLayout>(R.id.llRegions).addView(row)
            // The widgets are kept so that confirm can read them by the region's index.
            Triple(enable, width, height)
        }
        view.findViewById<EditText>(R.id.etStrategy).setText(data.strategy?.toString())
        val mix2Mute = view.findViewById<ToggleButton>(R.id.tbMix2Mute)
        if (data.mix2VoiceMute == 1) mix2Mute.setToggleOn() else mix2Mute.setToggleOff()
        // Holds a position, not a value: the index of mix2Interval in mix2IntervalList, or 0.
        val mix2Interval = Ref.ObjectRef<Int>().apply { element = data.mix2IntervalList?.indexOf(data.mix2Interval)?.coerceAtLeast(0) ?: 0 }
        view.findViewById<Spinner>(R.id.spMix2Interval).apply {
            adapter = ArrayAdapter(mContext, R.layout.item_spinner_text, data.mix2IntervalNameList ?: emptyList())
            setSelection(mix2Interval.element)
            // When mix2IntervalEnable isn't 1 the spinner is disabled, and confirm keeps the
            // original mix2Interval.
            isEnabled = data.mix2IntervalEnable == 1
            onItemSelectedListener = Mix2AlarmIntervalSelectedListener(mix2Interval)
        }
        dialog.setTitle(data.name)
        dialog.setMainView(view)
        dialog.setNegativeButton(mContext.getString(R.string.cancel)) { dialog.dismiss() }
        dialog.setPositiveButton(mContext.getString(R.string.confirm)) {
            dialog.dismiss()
            // data.copy leaves data unchanged. Strategy text that is not an integer keeps the old
            // strategy. The stored mix2Interval position is turned back into a value with
            // getOrNull, and an out-of-range position keeps the old value.
            advanceListener(
                data.copy(
                    volume = volume.element,
                    voice = voice.element,
                    mutePeriod = MutePeriodTime(
                        view.findViewById<EditText>(R.id.etMuteStart).text.toString(),
                        view.findViewById<EditText>(R.id.etMuteEnd).text.toString()
                    ),
                    detectRegions = data.detectRegions?.mapIndexed { i, region ->
                        val (enable, width, height) = regionViews!![i]
                        // Width or height text that is not an integer keeps the region's old
                        // value, so "abc" keeps region.width.
                        RadarLevel(
                            region.level, if (enable.isChecked) 1 else 0,
                            width.text.toString().toIntOrNull() ?: region.width,
                            height.text.toString().toIntOrNull() ?: region.height
                        )
                    },
                    strategy = view.findViewById<EditText>(R.id.etStrategy).text.toString().toIntOrNull() ?: data.strategy,
                    mix2VoiceMute = if (mix2Mute.isToggleOn) 1 else 0,
                    mix2Interval = if (data.mix2IntervalEnable == 1) data.mix2IntervalList?.getOrNull(mix2Interval.element) ?: data.mix2Interval else data.mix2Interval
                )
            )
        }
        dialog.show()
    }
}
