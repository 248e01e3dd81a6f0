/*
 * Binds each I/O entry to a list row that has a toggle, a signal spinner, a level spinner and a
 * set button, and opens a dialog for choosing channels and modes. No widget writes to the bound
 * item. Each change copies the item, edits the copy and passes the position and the copy to the
 * one callback given to setIoCvbsListener, so the owner must apply the change and refresh the
 * list. setSigSourceList should be called before rows bind, because the signal spinner only lists
 * ids it can find there. The dialog reads the stream list from HeartbeatManager each time it
 * opens.
 */
package com.dalrelor.common.adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import com.dalrelor.common.R
import com.dalrelor.common.bean.IoCvbsData
import com.dalrelor.common.bean.SupportMode
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zcw.togglebutton.ToggleButton

class IOSettingAdapter(data: MutableList<IoCvbsData>) :
    BaseQuickAdapter<IoCvbsData, BaseViewHolder>(R.layout.item_io_setting_list, data) {

    /**
     * Starts as a no-op, so any change made before a listener is set is dropped.
     */
    private var ioCvbsListener: (position: Int, data: IoCvbsData) -> Unit = { _, _ -> }
    /**
     * Lookup table for the ids in signal_source_support; while it is null, the signal spinner
     * stays empty.
     */
    private var sigSourceList: List<SupportMode>? = null

    fun setIoCvbsListener(listener: (position: Int, data: IoCvbsData) -> Unit) {
        this.ioCvbsListener = listener
    }

    /**
     * Each widget first has its state set from the item and then gets a new listener. Each
     * listener compares against the bound item, so it only reports a value that differs from the
     * current one.
     */
    override fun convert(helper: BaseViewHolder?, item: IoCvbsData?) {
        if (helper == null) return
        helper.setBackgroundColor(R.id.llItem, Color.TRANSPARENT)
        helper.setText(R.id.tvName, item?.io_type_name)
        if (item != null && item.cvbs_enable == 1) {
            // The toggle is only switched when its state differs from cvbs_enable, which avoids a
            // redundant toggle call.
            if (!helper.getView<ToggleButton>(R.id.tbSwitch).isToggleOn) {
                helper.getView<ToggleButton>(R.id.tbSwitch).setToggleOn()
            }
        } else if (helper.getView<ToggleButton>(R.id.tbSwitch).isToggleOn) {
            helper.getView<ToggleButton>(R.id.tbSwitch).setToggleOff()
        }
        helper.getView<ToggleButton>(R.id.tbSwitch).setOnToggleChanged { isCheck ->
            if (item != null && item.cvbs_enable == 1 != isCheck) {
                // The change goes into a copy, so the bound item keeps its old value until the
                // owner applies it. For example, if cvbs_enable is 1 and the user switches off, a
                // copy with cvbs_enable 0 is reported.
                val data = item.copy()
                data.cvbs_enable = if (isCheck) {
                    1
                } else {
                    0
                }
                ioCvbsListener.invoke(
                    helper.adapterPosition,
                    data
                )
            }
        }

        val spinner = helper.getView<Spinner>(R.id.spSignal)
        // The previous binding's listeners would see the new adapter and selection as the user's choice.
        spinner.onItemSelectedListener = null
        helper.getView<Spinner>(R.id.spLevel).onItemSelectedListener = null
        // Keeps the order of the supported ids and drops any id with no match in sigSourceList.
        // For example, support [3, 7] with only 7 known gives one entry.
        val sigArrays = ArrayList<SupportMode>()
        item?.signal_source_support?.forEach {
            sigSourceList?.firstOrNull { mode ->
                mode.id == it
            }?.let { sm ->
                sigArrays.add(sm)
            }
        }

        val spinnerAdapter = ArrayAdapter<SupportMode>(
            mContext,
            R.layout.item_spinner_text,
            sigArrays
        )
        spinner.adapter = spinnerAdapter
        // Selects the entry whose id equals signal_source; if none matches, the spinner keeps its
        // default position.
        sigArrays.forEachIndexed { index, signalMode ->
            if (item != null && item.signal_source == signalMode.id) {
                spinner.setSelection(index)
            }
        }
        // The spinner can report the selection made above; the id comparison in the guard keeps
        // that callback from being sent as a change.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The size check keeps a position outside sigArrays from being used as an index.
                if (item != null && sigArrays.size > position && item.signal_source != sigArrays[position].id) {
                    val data = item.copy()
                    data.signal_source = sigArrays[position].id
                    ioCvbsListener.invoke(
                        helper.adapterPosition,
                        data
                    )
                }
            }
        }

        val vSpinner = helper.getView<Spinner>(R.id.spLevel)
        // If valid_mode_support is null, no adapter is set on the level spinner here.
        item?.valid_mode_support?.let { strings ->
            val adapter = ArrayList<SupportMode>()
            strings.forEach { adapter.add(it) }
            vSpinner.adapter = ArrayAdapter<SupportMode>(
                mContext,
                R.layout.item_spinner_text,
                adapter
            )
        }

        // valid_mode is used directly as a position in valid_mode_support, and a null item selects
        // position 0.
        vSpinner.setSelection(item?.valid_mode ?: 0)
        vSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The chosen position itself becomes the new valid_mode.
                if (item != null && item.valid_mode != position) {
                    val data = item.copy()
                    data.valid_mode = position
                    ioCvbsListener.invoke(
                        helper.adapterPosition,
                        data
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        val btnSet = helper.getView<Button>(R.id.btnSet)

        // The button is enabled when either the single-channel value or the multi-channel list is
        // present.
        if (item?.cvbs_chanel != null || item?.cvbs_channel_selects != null) {
            btnSet.setBackgroundResource(R.drawable.shaper_blue_background)
            btnSet.isEnabled = true
        } else {
            btnSet.setBackgroundResource(R.drawable.shaper_gray_background)
            btnSet.isEnabled = false
        }

        // adapterPosition is read at click time, so it reflects the row's current place in the
        // list.
        btnSet.setOnClickListener {
            item?.let {
                showSettingDialog(helper.adapterPosition, it)
            }
        }
    }

    fun setSigSourceList(list: List<SupportMode>) {
        this.sigSourceList = list
    }

    /**
     * Nothing opens when the stream list is null or empty; a toast is shown instead. The choices
     * are held in devId, mode and list until confirm, and cancel discards them.
     */
    private fun showSettingDialog(position: Int, item: IoCvbsData) {
        if (HeartbeatManager.getStreamList() == null || HeartbeatManager.getStreamList()!!.isEmpty()) {
            showToast(mContext, mContext.getString(R.string.io_cvbs_error))
            return
        }
        val dialog = ToastDialog(mContext)
        // Both start from the item's values, so a section the user leaves untouched reports what
        // it already had.
        var devId: Int? = item.cvbs_chanel
        var mode: Int? = item.signal_source_mode
        val list = ArrayList<Int>()
        item.cvbs_channel_selects?.let { list.addAll(it) }
        dialog.setTitle(item.io_type_name)
        val mainView = LayoutInflater.from(dialog.context).inflate(R.layout.holder_io_setting, null)

        // Each stream gets a radio button whose view id is the stream ID, so the checked id can be
        // stored as the channel as it is.
        HeartbeatManager.getStreamList()?.forEach { data ->
            val vRadioButton = RadioButton(mainView.context)
            vRadioButton.id = data.ID
            val lp = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
            lp.setMargins(32, 0, 0, 0)
            vRadioButton.layoutParams = lp
            vRadioButton.text = data.name
            vRadioButton.isChecked = item.cvbs_chanel == data.ID
            vRadioButton.setTextColor(Color.WHITE)
            mainView.findViewById<RadioGroup>(R.id.rgVideo).addView(vRadioButton)
        }

        // Extra option with id 255 that selects both channels
        if (item.enable_both == true && HeartbeatManager.getStreamList() != null && HeartbeatManager.getStreamList()!!.isNotEmpty()) {
            val vRadioButton = RadioButton(mainView.context)
            vRadioButton.id = 255
            val lp = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
            lp.setMargins(32, 0, 0, 0)
            vRadioButton.layoutParams = lp
            vRadioButton.text = mainView.context.getString(R.string.cvbs_both)
            vRadioButton.isChecked = item.cvbs_chanel == 255
            vRadioButton.setTextColor(Color.WHITE)
            mainView.findViewById<RadioGroup>(R.id.rgVideo).addView(vRadioButton)
        }

        // devId follows the last checked radio id, whether that is a stream ID or 255.
        mainView.findViewById<RadioGroup>(R.id.rgVideo).setOnCheckedChangeListener { _, checkId ->
            devId = checkId
        }

        // A non-null cvbs_channel_selects switches the dialog to multi-select checkboxes and hides
        // the single-choice radio group.
        if (item.cvbs_channel_selects == null) {
            mainView.findViewById<LinearLayout>(R.id.llVideos).visibility = View.GONE
            mainView.findViewById<RadioGroup>(R.id.rgVideo).visibility = View.VISIBLE
        } else {
            mainView.findViewById<LinearLayout>(R.id.llVideos).visibility = View.VISIBLE
            mainView.findViewById<RadioGroup>(R.id.rgVideo).visibility = View.GONE
            HeartbeatManager.getStreamList()?.forEach { data ->
                val vCheckbox = CheckBox(mainView.context)
                vCheckbox.id = data.ID
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                vCheckbox.layoutParams = lp
                vCheckbox.text = data.name
                vCheckbox.isChecked = item.cvbs_channel_selects?.contains(data.ID) ?: false
                vCheckbox.setTextColor(Color.WHITE)
                // Adds or removes the stream ID in list. Since list starts from the current
                // selections, [1] followed by checking 2 gives [1, 2].
                vCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        list.add(buttonView.id)
                    } else {
                        list.remove(buttonView.id)
                    }
                }
                mainView.findViewById<LinearLayout>(R.id.llVideos).addView(vCheckbox)
            }
        }

        // The mode section is hidden when there is no current mode or the mode list is null or
        // empty; mode then stays as signal_source_mode.
        if (item.signal_source_mode == null || item.signal_source_mode_list == null || item.signal_source_mode_list!!.isEmpty()) {
            mainView.findViewById<LinearLayout>(R.id.llMode).visibility = View.GONE
        } else {
            mainView.findViewById<LinearLayout>(R.id.llMode).visibility = View.VISIBLE
            item.signal_source_mode_list?.forEach { data ->
                val vRadioButton = RadioButton(mainView.context)
                vRadioButton.id = data.id
                val lp = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(32, 0, 0, 0)
                vRadioButton.layoutParams = lp
                vRadioButton.text = data.name
                vRadioButton.isChecked = item.signal_source_mode == data.id
                vRadioButton.setTextColor(Color.WHITE)
                mainView.findViewById<RadioGroup>(R.id.rgMode).addView(vRadioButton)
            }
            mainView.findViewById<RadioGroup>(R.id.rgMode).setOnCheckedChangeListener { _, checkId ->
                mode = checkId
            }
        }

        dialog.setMainView(mainView)
        dialog.setNegativeButton(dialog.context.getString(R.string.cancel)) {
            dialog.dismiss()
        }
        // Builds the result on a copy: it sets the single channel or the checkbox list, matching
        // the item's layout, then reports with the position captured when the dialog opened.
        dialog.setPositiveButton(dialog.context.getString(R.string.confirm)) {
            dialog.dismiss()
            val data = item.copy()
            if (data.cvbs_channel_selects == null) {
                data.cvbs_chanel = devId
            } else {
                data.cvbs_channel_selects = list
                Log.d("cvbs_channel_selects", list.toString())
            }

            // When mode is non-null and the user picked nothing, signal_source_mode is written
            // back with its own value.
            mode?.let {
                data.signal_source_mode = it
            }

            ioCvbsListener.invoke(
                position,
                data
            )
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
