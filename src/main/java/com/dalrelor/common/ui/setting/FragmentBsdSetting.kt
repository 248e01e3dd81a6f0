/*
 * Shows and edits a list of alarm setting entries, one tab per entry title, and sends the edited
 * entry back through the presenter. On becoming visible it asks the presenter for the entries, the
 * speed unit and, once, the sensor-out types, and each response callback redraws the screen for
 * whatever has arrived so far. Selecting a tab calls initBsdData, which copies the matching entry
 * into the widgets and keeps it in selectData. The save button reads the widgets back into that
 * same object and sends it. The listeners set in lazyInitData must exist before the entries
 * arrive, because tab selection is the only path that fills the widgets.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.dalrelor.common.R
import com.dalrelor.common.bean.BsdAlarmSettingData
import com.dalrelor.common.bean.BsdAlarmSettingParams
import com.dalrelor.common.bean.SensorOutType
import com.dalrelor.common.bean.SensorOutTypeResult
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.contract.FragmentBsdSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentBsdSettingPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.google.android.material.tabs.TabLayout
import com.zcw.togglebutton.ToggleButton

class FragmentBsdSetting : FragmentBsdSettingContract.FragmentBsdSettingView() {

    private val TAG = "FragmentBsdSetting"

    /**
     * Entries from the latest onGetBsdSettingParams, in server order. Tabs look entries up here by
     * title, so with duplicate titles only the first entry is ever shown.
     */
    private val bsdSettingParams = arrayListOf<BsdAlarmSettingData>()
    /**
     * Entry shown in the widgets, assigned only in initBsdData. It is the same object held in
     * bsdSettingParams, so the save button's writes change that list element in place. It stays
     * null until a tab is selected.
     */
    private var selectData: BsdAlarmSettingData? = null

    /**
     * Stays null until onGetSensorOutType runs. While it is null the sensor-out row is hidden and
     * onUserVisible keeps requesting the types, so a loaded list is fetched once per fragment
     * instance.
     */
    private var sensorOutTypeList: List<SensorOutType>? = null

    override fun requestNetworkStart() {
        // Paired with requestNetworkSuccess and requestNetworkError, which are the only places
        // that hide this dialog.
        requireContext().showLoadingDialog()
    }

    override fun requestNetworkSuccess(msg: String) {
        // A non-empty message is shown as a toast, and this branch does not hide the loading
        // dialog. Only an empty message hides it.
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        // Same rule as the success path: a message gives a toast, and an empty message hides the
        // dialog.
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Also called at the end of lazyInitData for the first load. The responses can arrive in any
     * order, so each callback copes with the others missing: onGetSpeed re-applies selectData, and
     * onGetSensorOutType reselects its spinner.
     */
    override fun onUserVisible() {
        mPresenter?.getBsdSettingParams()
        mPresenter?.getSpeed()
        if (sensorOutTypeList == null) {
            mPresenter?.getSensorOutType()
        }
    }

    override fun initInjector(): FragmentBsdSettingContract.FragmentBsdSettingPresenter =
        FragmentBsdSettingPresenterImpl()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View =
        inflater!!.inflate(R.layout.fragment_bsd_setting, container, false)

    /**
     * Wires every listener once, then starts the first load through onUserVisible. The loading
     * must come last, because onGetBsdSettingParams depends on the tab listener set here.
     */
    override fun lazyInitData() {
        // The spinner position is stored as valid_mode, and initBsdData uses valid_mode as the
        // position, so the array order is the value mapping.
        requireView().findViewById<Spinner>(R.id.spValidMode).adapter =
            ArrayAdapter.createFromResource(requireContext(), R.array.bsd_valid_mode, R.layout.item_spinner_text)

        requireView().findViewById<TabLayout>(R.id.tabBsd)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Matches the tab text against entry titles. If nothing matches, find gives
                    // null and initBsdData ignores it.
                    initBsdData(bsdSettingParams.find { it.title == tab?.text })
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

        // Rewrites the speed label on each range change. The float thumbs are truncated to Int, so
        // 59.9 shows as 59, which matches what the save button stores.
        requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBsdSpeed)
            .setOnRangeSeekbarChangeListener { minValue, maxValue ->
                requireView().findViewById<TextView>(R.id.tvSpeed).text =
                    String.format(
                        getString(R.string.bsd_alarm_trigger_speed),
                        minValue.toInt(), maxValue.toInt()
                    )
            }

        // The three level toggles form a chain: switching a level off switches off the higher
        // levels, and switching a level on switches on the lower ones. The voice rows shown or
        // hidden here decide what the save button writes, because a voice value is saved only
        // while its row is visible.
        requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel1).setOnToggleChanged { on ->
            selectData.let {
                if (on) {
                    // 一级报警开启的话，占用警报音
                    if (it?.level1AlarmVoice != null) {
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice1).visibility =
                            View.VISIBLE
                    }
                } else {
                    // Switching level 1 off forces levels 2 and 3 off and hides all three voice
                    // rows. This only happens when the entry has a level1AlarmVoice value.
                    requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel2)
                        .setToggleOff()
                    requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel3)
                        .setToggleOff()

                    if (it?.level1AlarmVoice != null) {
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice1).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice2).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice3).visibility =
                            View.GONE
                    }
                }
            }
        }

        // Mirrors the level 1 handler one step up: switching on forces level 1 on, and switching
        // off forces level 3 off.
        requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel2).setOnToggleChanged { on ->
            selectData.let {
                if (on) {
                    // 二级报警开启的话，需要同时开启一级报警
                    requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel1).setToggleOn()

                    // 二级报警开启的话，占用警报音
                    if (it?.level1AlarmVoice != null) {
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice2).visibility =
                            View.VISIBLE
                    }
                } else {
                    requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel3)
                        .setToggleOff()

                    if (it?.level1AlarmVoice != null) {
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice2).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice3).visibility =
                            View.GONE
                    }
                }
            }
        }

        // Switching level 3 on forces levels 1 and 2 on and shows all three voice rows. Switching
        // it off hides only row 3.
        requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel3).setOnToggleChanged { on ->
            selectData.let {
                if (on) {
                    // 三级报警开启的话，需要同时开启一级、二级报警
                    requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel1).setToggleOn()
                    requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel2).setToggleOn()

                    // 三级报警开启的话，占用警报音
                    if (it?.level1AlarmVoice != null) {
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice1).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice2).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice3).visibility =
                            View.VISIBLE
                    }
                } else {
                    if (it?.level1AlarmVoice != null) {
                        requireView().findViewById<LinearLayout>(R.id.llAlarmVoice3).visibility =
                            View.GONE
                    }
                }
            }
        }

        // Does nothing until a tab has selected an entry. The entry is changed in place and then
        // sent as a one-element list.
        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {

            selectData?.apply {
                enabled = if (requireView().findViewById<ToggleButton>(R.id.toggleAlarm).isToggleOn) 1 else 0
                // The buttons are tested from code 4 down to 0, and no checked button also gives
                // 0. For example, rbSpecialMode2 checked gives 3. This is the reverse of the
                // mapping in initBsdData.
                recognizeScene =
                    if (requireView().findViewById<RadioButton>(R.id.rbSpecialMode3).isChecked) {
                        4
                    } else if (requireView().findViewById<RadioButton>(R.id.rbSpecialMode2)
                            .isChecked
                    ) {
                        3
                    } else if (requireView().findViewById<RadioButton>(R.id.rbSpecialMode)
                            .isChecked
                    ) {
                        2
                    } else if (requireView().findViewById<RadioButton>(R.id.rbIOMode)
                            .isChecked
                    ) {
                        1
                    } else if (requireView().findViewById<RadioButton>(R.id.rbAllSceneMode)
                            .isChecked
                    ) {
                        0
                    } else {
                        0
                    }
                cvbs = if (requireView().findViewById<ToggleButton>(R.id.toggleShow).isToggleOn) 1 else 0
                // The thumbs are floats, and toInt drops the fraction: 80.7 is stored as 80.
                triggerLowestSpeed =
                    requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBsdSpeed).selectedMinValue.toInt()
                triggerHighestSpeed =
                    requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBsdSpeed).selectedMaxValue.toInt()
                level1AlarmEnabled =
                    if (requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel1).isToggleOn) 1 else 0
                level2AlarmEnabled =
                    if (requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel2).isToggleOn) 1 else 0
                level3AlarmEnabled =
                    if (requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel3).isToggleOn) 1 else 0

                // When mode is not 1 the option rows are hidden, and the range and flag fields
                // below keep their earlier values.
                if (mode == 1) {
                    // 功能模式下有选项
                    level1AlarmRange =
                        requireView().findViewById<Spinner>(R.id.spLowRangeLevel1).selectedItemPosition * 50
                    level1AlarmUp =
                        if (requireView().findViewById<CheckBox>(R.id.cbReportLevel1).isChecked) 1 else 0
                    level1AlarmInWarn =
                        if (requireView().findViewById<CheckBox>(R.id.cbIndoorLevel1).isChecked) 1 else 0
                    level1AlarmOutWarn =
                        if (requireView().findViewById<CheckBox>(R.id.cbOutdoorLevel1).isChecked) 1 else 0
                    level2AlarmRange =
                        requireView().findViewById<Spinner>(R.id.spLowRangeLevel2).selectedItemPosition * 50
                    level2AlarmUp =
                        if (requireView().findViewById<CheckBox>(R.id.cbReportLevel2).isChecked) 1 else 0
                    level2AlarmInWarn =
                        if (requireView().findViewById<CheckBox>(R.id.cbIndoorLevel2).isChecked) 1 else 0
                    level2AlarmOutWarn =
                        if (requireView().findViewById<CheckBox>(R.id.cbOutdoorLevel2).isChecked) 1 else 0
                    level3AlarmRange =
                        requireView().findViewById<Spinner>(R.id.spLowRangeLevel3).selectedItemPosition * 50
                    level3AlarmUp =
                        if (requireView().findViewById<CheckBox>(R.id.cbReportLevel3).isChecked) 1 else 0
                    level3AlarmInWarn =
                        if (requireView().findViewById<CheckBox>(R.id.cbIndoorLevel3).isChecked) 1 else 0
                    level3AlarmOutWarn =
                        if (requireView().findViewById<CheckBox>(R.id.cbOutdoorLevel3).isChecked) 1 else 0
                }
                // Stores the id at the spinner position. The result is null if the types never
                // loaded or nothing is selected, because selectedItemPosition is then -1 and
                // getOrNull returns null.
                sensorOut = sensorOutTypeList?.getOrNull(
                    requireView().findViewById<Spinner>(R.id.spSensorOut).selectedItemPosition
                )?.id
                // These rows are shown only when the entry had a non-null value, so an absent
                // field stays null on save.
                if (requireView().findViewById<LinearLayout>(R.id.llValidMode).visibility == View.VISIBLE) {
                    valid_mode = requireView().findViewById<Spinner>(R.id.spValidMode).selectedItemPosition
                }
                if (requireView().findViewById<LinearLayout>(R.id.llCarType).visibility == View.VISIBLE) {
                    carType = requireView().findViewById<Spinner>(R.id.spCarType).selectedItemPosition
                }

                // 判断占用警报音的警报音
                if (requireView().findViewById<LinearLayout>(R.id.llAlarmVoice1).visibility == View.VISIBLE)
                    level1AlarmVoice =
                        if (requireView().findViewById<ToggleButton>(R.id.tbBsdVoiceLevel1).isToggleOn) 1 else 0
                if (requireView().findViewById<LinearLayout>(R.id.llAlarmVoice2).visibility == View.VISIBLE)
                    level2AlarmVoice =
                        if (requireView().findViewById<ToggleButton>(R.id.tbBsdVoiceLevel2).isToggleOn) 1 else 0
                if (requireView().findViewById<LinearLayout>(R.id.llAlarmVoice3).visibility == View.VISIBLE) {
                    level3AlarmVoice =
                        if (requireView().findViewById<ToggleButton>(R.id.tbBsdVoiceLevel3).isToggleOn) 1 else 0
                }
                // The whole edited entry is sent, not just the changed fields.
                mPresenter?.setBsdSettingParams(BsdAlarmSettingParams(listOf(this)))
            }
        }

        onUserVisible()
    }

    /**
     * A null argument, from a tab title with no matching entry, changes nothing.
     */
    private fun initBsdData(newData: BsdAlarmSettingData?) {
        newData?.apply {
            // Assigned before the widgets change, so the level toggle handlers that read
            // selectData see this entry and not the previous one.
            this@FragmentBsdSetting.selectData = newData

            if (enabled == 1) {
                requireView().findViewById<ToggleButton>(R.id.toggleAlarm).setToggleOn()
            } else {
                requireView().findViewById<ToggleButton>(R.id.toggleAlarm).setToggleOff()
            }

            // A code outside 0 to 4 leaves the radio buttons as they were from the previous entry.
            when (recognizeScene) {
                0 -> requireView().findViewById<RadioButton>(R.id.rbAllSceneMode).isChecked = true
                1 -> requireView().findViewById<RadioButton>(R.id.rbIOMode).isChecked = true
                2 -> requireView().findViewById<RadioButton>(R.id.rbSpecialMode).isChecked = true
                3 -> requireView().findViewById<RadioButton>(R.id.rbSpecialMode2).isChecked = true
                4 -> requireView().findViewById<RadioButton>(R.id.rbSpecialMode3).isChecked = true
            }

            // Each value is an index into the five buttons in code order 0 to 4. A non-empty list
            // hides all the buttons and then shows the listed ones. A null or empty list leaves
            // visibility unchanged, and an index outside 0 to 4 throws.
            recognize_scene_list?.apply {
                if (this.isNotEmpty()) {
                    val visibilities = listOf(
                        requireView().findViewById<RadioButton>(R.id.rbAllSceneMode),
                        requireView().findViewById<RadioButton>(R.id.rbIOMode),
                        requireView().findViewById<RadioButton>(R.id.rbSpecialMode),
                        requireView().findViewById<RadioButton>(R.id.rbSpecialMode2),
                        requireView().findViewById<RadioButton>(R.id.rbSpecialMode3)
                    )
                    for (v in visibilities) {
                        v.visibility = View.GONE
                    }

                    recognize_scene_list?.forEach {
                        visibilities[it].visibility = View.VISIBLE
                    }
                }
            }

            if (cvbs == 1) {
                requireView().findViewById<ToggleButton>(R.id.toggleShow).setToggleOn()
            } else {
                requireView().findViewById<ToggleButton>(R.id.toggleShow).setToggleOff()
            }

            // The crystal range seekbar applies start values only when apply() is called.
            requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBsdSpeed)
                .setMinStartValue(triggerLowestSpeed.toFloat()).setMaxStartValue(
                    triggerHighestSpeed.toFloat()
                ).apply()

            // Toggles are set in level order. The voice rows below are then set explicitly, which
            // overrides any visibility the toggle handlers changed on the way.
            if (level1AlarmEnabled == 1) {
                requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel1).setToggleOn()
            } else {
                requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel1).setToggleOff()
            }

            if (level2AlarmEnabled == 1) {
                requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel2).setToggleOn()
            } else {
                requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel2).setToggleOff()
            }

            if (level3AlarmEnabled == 1) {
                requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel3).setToggleOn()
            } else {
                requireView().findViewById<ToggleButton>(R.id.tbBsdAlarmLevel3).setToggleOff()
            }

            // A row is shown only for an enabled level whose voice field is present. Otherwise it
            // is hidden, and the save button then leaves that voice field untouched.
            if (level1AlarmEnabled == 1 && level1AlarmVoice != null) {
                requireView().findViewById<LinearLayout>(R.id.llAlarmVoice1).visibility =
                    View.VISIBLE

                if (level1AlarmVoice == 1) {
                    requireView().findViewById<ToggleButton>(R.id.tbBsdVoiceLevel1).setToggleOn()
                } else {
                    requireView().findViewById<ToggleButton>(R.id.tbBsdVoiceLevel1).setToggleOff()
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llAlarmVoice1).visibility = View.GONE
            }

            if (level2AlarmEnabled == 1 && level2AlarmVoice != null) {
                requireView().findViewById<LinearLayout>(R.id.llAlarmVoice2).visibility =
                    View.VISIBLE

                if (level2AlarmVoice == 1) {
                    requireView().findViewById<ToggleButton>(R.id.tbBsdVoiceLevel2).setToggleOn()
                } else {
                    requireView().findViewById<ToggleButton>(R.id.tbBsdVoiceLevel2).setToggleOff()
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llAlarmVoice2).visibility = View.GONE
            }

            if (level3AlarmEnabled == 1 && level3AlarmVoice != null) {
                requireView().findViewById<LinearLayout>(R.id.llAlarmVoice3).visibility =
                    View.VISIBLE

                if (level3AlarmVoice == 1) {
                    requireView().findViewById<ToggleButton>(R.id.tbBsdVoiceLevel3).setToggleOn()
                } else {
                    requireView().findViewById<ToggleButton>(R.id.tbBsdVoiceLevel3).setToggleOff()
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llAlarmVoice3).visibility = View.GONE
            }

            // Mode 1 is the only mode with per-level range and flag options. The save button
            // writes those fields under the same check.
            if (mode == 1) {
                // 功能模式下有选项
                requireView().findViewById<LinearLayout>(R.id.llOptionLevel1).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llOptionLevel2).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llOptionLevel3).visibility =
                    View.VISIBLE

                // Any multiple of 50 from 0 to 450 maps to position range/50, so 200 selects
                // position 4. Any other value keeps the spinner's previous selection.
                when (level1AlarmRange) {
                    0 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1).setSelection(0)
                    50 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1).setSelection(1)
                    100 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1)
                        .setSelection(2)
                    150 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1)
                        .setSelection(3)
                    200 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1)
                        .setSelection(4)
                    250 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1)
                        .setSelection(5)
                    300 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1)
                        .setSelection(6)
                    350 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1)
                        .setSelection(7)
                    400 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1)
                        .setSelection(8)
                    450 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel1)
                        .setSelection(9)
                }
                // Each flag is stored as 1 or 0, and any value other than 1 shows as unchecked.
                requireView().findViewById<CheckBox>(R.id.cbReportLevel1).isChecked =
                    level1AlarmUp == 1
                requireView().findViewById<CheckBox>(R.id.cbIndoorLevel1).isChecked =
                    level1AlarmInWarn == 1
                requireView().findViewById<CheckBox>(R.id.cbOutdoorLevel1).isChecked =
                    level1AlarmOutWarn == 1

                when (level2AlarmRange) {
                    0 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2).setSelection(0)
                    50 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2).setSelection(1)
                    100 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2)
                        .setSelection(2)
                    150 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2)
                        .setSelection(3)
                    200 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2)
                        .setSelection(4)
                    250 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2)
                        .setSelection(5)
                    300 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2)
                        .setSelection(6)
                    350 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2)
                        .setSelection(7)
                    400 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2)
                        .setSelection(8)
                    450 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel2)
                        .setSelection(9)
                }
                requireView().findViewById<CheckBox>(R.id.cbReportLevel2).isChecked =
                    level2AlarmUp == 1
                requireView().findViewById<CheckBox>(R.id.cbIndoorLevel2).isChecked =
                    level2AlarmInWarn == 1
                requireView().findViewById<CheckBox>(R.id.cbOutdoorLevel2).isChecked =
                    level2AlarmOutWarn == 1

                when (level3AlarmRange) {
                    0 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3).setSelection(0)
                    50 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3).setSelection(1)
                    100 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3)
                        .setSelection(2)
                    150 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3)
                        .setSelection(3)
                    200 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3)
                        .setSelection(4)
                    250 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3)
                        .setSelection(5)
                    300 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3)
                        .setSelection(6)
                    350 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3)
                        .setSelection(7)
                    400 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3)
                        .setSelection(8)
                    450 -> requireView().findViewById<Spinner>(R.id.spLowRangeLevel3)
                        .setSelection(9)
                }
                requireView().findViewById<CheckBox>(R.id.cbReportLevel3).isChecked =
                    level3AlarmUp == 1
                requireView().findViewById<CheckBox>(R.id.cbIndoorLevel3).isChecked =
                    level3AlarmInWarn == 1
                requireView().findViewById<CheckBox>(R.id.cbOutdoorLevel3).isChecked =
                    level3AlarmOutWarn == 1
            } else {
                requireView().findViewById<LinearLayout>(R.id.llOptionLevel1).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llOptionLevel2).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llOptionLevel3).visibility =
                    View.GONE
            }

            // The row depends on whether the types have loaded, not on the entry. If the types
            // arrive later, onGetSensorOutType shows the row and repeats the selection.
            if (sensorOutTypeList != null) {
                requireView().findViewById<LinearLayout>(R.id.llSensorOut).visibility =
                    View.VISIBLE
                // The selected position is the one whose id equals sensorOut. With no match the
                // spinner keeps its previous position, and with several matches the last one wins.
                sensorOutTypeList?.forEachIndexed { index, outType ->
                    if (outType.id == sensorOut) {
                        requireView().findViewById<Spinner>(R.id.spSensorOut)?.setSelection(index)
                    }
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llSensorOut).visibility = View.GONE
            }

            // valid_mode is used directly as the spinner position, the reverse of the save
            // button's selectedItemPosition.
            if (valid_mode != null) {
                requireView().findViewById<LinearLayout>(R.id.llValidMode).visibility =
                    View.VISIBLE
                requireView().findViewById<Spinner>(R.id.spValidMode)?.setSelection(valid_mode!!)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llValidMode).visibility = View.GONE
            }

            // carType follows the same rule as valid_mode: when present it is the spinner
            // position, and when null the row is hidden so save leaves the field null.
            if (carType != null) {
                requireView().findViewById<LinearLayout>(R.id.llCarType).visibility = View.VISIBLE
                requireView().findViewById<Spinner>(R.id.spCarType)?.setSelection(carType!!)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llCarType).visibility = View.GONE
            }
        }
    }

    /**
     * Rebuilds the tabs from fresh entries. The tab whose title matches the current selection is
     * added as selected, which fires the tab listener, and that listener calls initBsdData with
     * the new object in place of the stale one.
     */
    override fun onGetBsdSettingParams(list: BsdAlarmSettingParams) {
        if (list.settings.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llContainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llContainer).visibility = View.GONE
        }
        // Tabs are removed before the list is cleared, so no listener sees tabs pointing at
        // entries that are gone.
        requireView().findViewById<TabLayout>(R.id.tabBsd).removeAllTabs()
        bsdSettingParams.clear()

        bsdSettingParams.addAll(list.settings)
        bsdSettingParams.forEach {
            // When selectData is null nothing matches here, and the first load is selected by the
            // step below.
            val select = it.title == selectData?.title
            requireView().findViewById<TabLayout>(R.id.tabBsd).addTab(
                requireView().findViewById<TabLayout>(R.id.tabBsd).newTab().setText(it.title),
                select
            )
        }

        // On the first load tab 0 is selected, which fills the widgets. With an empty list
        // getTabAt gives null and nothing happens.
        if (selectData == null) {
            requireView().findViewById<TabLayout>(R.id.tabBsd).getTabAt(0)?.select()
        }
    }

    /**
     * Speed unit 0 sets the slider maximum to 241 and unit 1 sets it to 150. Any other unit keeps
     * the current maximum.
     */
    override fun onGetSpeed(speedResult: SpeedData) {
        when (speedResult.speedUnit) {
            0 -> requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBsdSpeed).setMaxValue(241F)
            1 -> requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBsdSpeed).setMaxValue(150F)
        }

        // Commits the new maximum, which the crystal range seekbar applies only through apply().
        requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBsdSpeed).apply()

        // Re-applies the shown entry so its speeds are set on the updated range. This covers
        // entries that arrived before the speed response.
        selectData?.let {
            initBsdData(it)
        }
    }

    override fun onGetSensorOutType(outTypeResult: SensorOutTypeResult) {
        // The row is shown here without checking the list. If sensor_out_list is null, the spinner
        // gets an empty list and sensorOutTypeList stays null, so the types are requested again on
        // the next onUserVisible.
        requireView().findViewById<LinearLayout>(R.id.llSensorOut).visibility = View.VISIBLE

        sensorOutTypeList = outTypeResult.sensor_out_list

        requireView().findViewById<Spinner>(R.id.spSensorOut)?.let {
            // ArrayAdapter labels each item with its toString().
            it.adapter =
                ArrayAdapter(
                    it.context, R.layout.item_spinner_text, sensorOutTypeList ?: listOf()
                )
        }

        // initBsdData may have run before the types arrived, so the current entry's sensorOut is
        // matched again here. The last matching index wins.
        selectData?.apply {
            sensorOutTypeList?.forEachIndexed { index, outType ->
                if (outType.id == sensorOut) {
                    requireView().findViewById<Spinner>(R.id.spSensorOut)?.setSelection(index)
                }
            }
        }
    }
}
