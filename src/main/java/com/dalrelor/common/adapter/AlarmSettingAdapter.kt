/*
 * Binds each SenseInfo row of an alarm settings list to the item_alarm_setting_list layout and
 * turns what the user does in that row into data objects for three caller-supplied listeners. For
 * every row, convert runs initNormal first. It then runs at most one type-specific initializer,
 * which relabels and re-ranges the shared left/right seekbars, and finally initCompose when the
 * row has children. Each later step overwrites views and listeners set by an earlier one. The
 * toggle reports straight away, while levels, thresholds, intervals and speed/report flags are
 * only read back from the widgets when Save is pressed. Row types are matched to AlarmEnableData
 * and AlarmSenseData fields by reflection on item.type.
 */
package com.dalrelor.common.adapter

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import com.dalrelor.common.R
import com.dalrelor.common.bean.AlarmEnableData
import com.dalrelor.common.bean.AlarmEnableInfo
import com.dalrelor.common.bean.AlarmSenseData
import com.dalrelor.common.bean.AlarmSpeedAndReportData
import com.dalrelor.common.bean.AlarmSpeedAndReportParams
import com.dalrelor.common.bean.SenseInfo
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.LongClickButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zcw.togglebutton.ToggleButton

import java.util.ArrayList

/**
 * The adapter only builds AlarmEnableData, AlarmSenseData and AlarmSpeedAndReportParams and hands
 * them to the registered callbacks; sending them anywhere is left to the caller.
 */
class AlarmSettingAdapter(
    data: List<SenseInfo>
) : BaseQuickAdapter<SenseInfo, BaseViewHolder>(R.layout.item_alarm_setting_list, data) {

    // 灵敏度设置监听
    private var sensorListener: (AlarmSenseData) -> Unit = {}
    /**
     * Keeps only the last callback given. It receives the AlarmSenseData built by either Save
     * handler, in initNormal or initCompose. The default is an empty lambda, so a Save before
     * registration does nothing.
     */
    fun setOnSenseChangeListener(listener: (AlarmSenseData) -> Unit) {
        sensorListener = listener
    }

    // 开关设置监听
    private var enableListener: (AlarmEnableData) -> Unit = {}
    /**
     * Keeps only the last callback given. It fires on every toggle change, from either
     * initNormal's or initCompose's handler.
     */
    fun setOnEnableChangeListener(listener: (AlarmEnableData) -> Unit) {
        enableListener = listener
    }

    // 告警分级视频上传与推送配置
    private var speedAndReportListener: (AlarmSpeedAndReportParams) -> Unit = {}
    /**
     * Called after the sense callback, and only when the row carries speedAndReportData and both
     * Save handlers got past their input checks.
     */
    fun setOnSpeedAndReportChangeListener(listener: (AlarmSpeedAndReportParams) -> Unit) {
        speedAndReportListener = listener
    }

    /**
     * The holder can be null under the base adapter's nullable signature; in that case nothing is
     * bound.
     */
    override fun convert(helper: BaseViewHolder?, item: SenseInfo?) {
        if (helper == null) {
            return
        }
        // Non-recyclable holders keep the click and seekbar handlers that close over this row's
        // item, so they are not reused for a different SenseInfo.
        helper.setIsRecyclable(false)

        // Runs first because it resets visibility, labels, the 0..100 range and all handlers to
        // defaults, and the branches below then override parts of that.
        initNormal(helper, item)

        // Only the first matching case runs, so a type string takes effect only if no earlier
        // alarm_type case matched. Example: an item with alarm_type 31 and type "pcw" goes to
        // initNearCaution. Types 30 and 38 share the lane-departure two-bar setup.
        if (item?.type == "identification") {
            // 如果是认证 子项布局全部隐藏
            initIdentification(helper, item!!)
        } else if (item?.alarm_type == 30 || item?.type == "ldw") {
            // 偏离车道报警 需要左右两个sb条
            initLdw(helper, item!!)
        } else if (item?.alarm_type == 38) {
            // 偏离车道报警 需要左右两个sb条
            initLdw(helper, item!!)
        } else if (item?.alarm_type == 31 || item?.type == "nearCaution") {
            // 防碰撞预警时间阈值
            initNearCaution(helper, item!!)
        } else if (item?.alarm_type == 32 || item?.type == "fcw") {
            // 车辆碰撞预警时间阈值
            initFcw(helper, item!!)
        } else if (item?.alarm_type == 37 || item?.type == "pcw") {
            // pcw 预警时间阈值
            initPcw(helper, item!!)
        }

        // Runs last for rows with children, replacing the toggle, seekbar and Save behaviour set
        // up above with per-child handling.
        if (item?.children != null) {
            initCompose(helper, item)
        }

    }

    /**
     * Fills the shared row from one SenseInfo and wires its Save button, which reads the widgets
     * back into AlarmSenseData and, when present, AlarmSpeedAndReportParams.
     */
    private fun initNormal(holder: BaseViewHolder, item: SenseInfo?) {
        //选项目名称
        val name = if (item?.name != null) {
            // A non-null name wins. Otherwise alarm_type_name is shown, and if the item is null
            // the text is set to null.
            item.name
        } else {
            item?.alarm_type_name
        }
        holder.setText(R.id.tvType, name)

        //更多
        if (item?.more == true) {
            holder.getView<ImageView>(R.id.ivMore)?.visibility = View.VISIBLE
        } else {
            // Without more, both the expand arrow and the panel are hidden. With more, only the
            // arrow is shown and the panel keeps whatever visibility it already has until the
            // arrow is clicked.
            holder.getView<ImageView>(R.id.ivMore)?.visibility = View.GONE
            holder.getView<LinearLayout>(R.id.llMore)?.visibility = View.GONE
        }
        //报警等级
        holder.getView<LinearLayout>(R.id.llAlarmLevel)?.visibility = View.VISIBLE
        //左右参数
        holder.getView<LinearLayout>(R.id.llAlarmValue)?.visibility = View.VISIBLE

        // These rows are made visible again on every bind, undoing hiding from an earlier
        // initIdentification or initCompose pass on the same holder.
        holder.getView<LinearLayout>(R.id.llLeftValue)?.visibility = View.VISIBLE
        // The right bar row is shown only for items that carry a rightValue. That matches the Save
        // rule below, which reads both bars only when leftValue and rightValue are both present.
        if (item?.rightValue != null) {
            holder.getView<LinearLayout>(R.id.llRightValue)?.visibility = View.VISIBLE
        } else {
            holder.getView<LinearLayout>(R.id.llRightValue)?.visibility = View.GONE
        }

        //开关
        if (item?.enable == true) {
            // Only enable == true turns the switch on; false and null both show it off.
            holder.getView<ToggleButton>(R.id.toggle)?.setToggleOn()
        } else {
            holder.getView<ToggleButton>(R.id.toggle)?.setToggleOff()
        }
        // Each change builds a fresh AlarmEnableData holding just this row's switch as 1 or 0.
        holder.getView<ToggleButton>(R.id.toggle).setOnToggleChanged {
            val enableData = AlarmEnableData()
            val type = item?.type
            if (type != null) {
                val int = if (it) {
                    1
                } else {
                    0
                }
                // Writes 1/0 into the AlarmEnableData field whose declared name equals item.type.
                // For example, type "fcw" sets a field named fcw. getDeclaredField throws
                // NoSuchFieldException when no such field exists, and the int can only be set into
                // a field that accepts an Int.
                enableData.javaClass.getDeclaredField(type).apply {
                    isAccessible = true
                }.set(enableData, int)
            } else {
                // Without a type, the item's own enableData is changed in place and sent as a
                // one-element list. If enableData is null, list is left as AlarmEnableData's
                // default.
                item?.enableData?.apply {
                    alarm_switch = if (it) {
                        1
                    } else {
                        0
                    }
                }?.let {
                    enableData.list = listOf(it)
                }
            }


            // Called whichever path ran above, even when neither could fill in data.
            enableListener(enableData)
        }

        //编号和阈值
        val cbNumber = holder.getView<CheckBox>(R.id.cbNumber)
        val cbLevel = holder.getView<CheckBox>(R.id.cbLevel)
        // custom == 1 selects number mode; 0, null and any other value select threshold mode.
        if (item?.custom == 1) {
            cbNumber.isChecked = true
            cbLevel.isChecked = false
        } else {
            cbNumber.isChecked = false
            cbLevel.isChecked = true
        }
        // These two click handlers make the checkboxes behave like a two-way radio group. A click
        // always leaves exactly one of them checked, even when the user clicks the box that is
        // already checked.
        cbLevel.setOnClickListener {
            cbNumber.isChecked = false
            cbLevel.isChecked = true
        }
        cbNumber.setOnClickListener {
            cbNumber.isChecked = true
            cbLevel.isChecked = false
        }

        //更多点击
        holder.getView<ImageView>(R.id.ivMore).setOnClickListener {
            // Toggles the extra panel and swaps the arrow: setting_down while expanded, setting_up
            // while collapsed.
            val llMore = holder.getView<LinearLayout>(R.id.llMore)
            if (llMore != null && llMore.visibility == View.GONE) {
                holder.getView<LinearLayout>(R.id.llMore)?.visibility = View.VISIBLE
                holder.setImageResource(R.id.ivMore, R.mipmap.setting_down)
            } else {
                holder.getView<LinearLayout>(R.id.llMore)?.visibility = View.GONE
                holder.setImageResource(R.id.ivMore, R.mipmap.setting_up)
            }
        }


        //报警推送等级
        when (item?.level) {
            // Levels 1 to 5 check the matching radio. Any other value leaves the radios as they
            // were, and Save then falls back to item.level.
            1 -> {
                holder.getView<RadioButton>(R.id.rbInfoOne).isChecked = true
            }
            2 -> {
                holder.getView<RadioButton>(R.id.rbInfoTwo).isChecked = true
            }
            3 -> {
                holder.getView<RadioButton>(R.id.rbInfoThree).isChecked = true
            }
            4 -> {
                holder.getView<RadioButton>(R.id.rbInfoFour).isChecked = true
            }
            5 -> {
                holder.getView<RadioButton>(R.id.rbInfoFive).isChecked = true
            }
        }


        //最大值为100
        holder.setText(
            R.id.tvLeftValueInfo,
            mContext.getString(R.string.alarm_sensor_limits_info_100)
        )
        holder.setText(R.id.tvLeftName, mContext.getString(R.string.alarm_sensor_value_name))

        // Negative or null values show as 0. For example, value -5 displays "0" and puts the bar
        // at 0. Values above 100 are still printed as given, while the bar itself stops at its
        // max.
        val value = item?.value ?: 0
        holder.setText(R.id.tvLeftValue, value.coerceAtLeast(0).toString())
        holder.getView<SeekBar>(R.id.sbLeft).max = 100
        //sb条进度
        holder.getView<SeekBar>(R.id.sbLeft).progress = value.coerceAtLeast(0)
        // Shows the raw progress. The type-specific initializers replace this listener when their
        // bars use a scale or an offset.
        holder.getView<SeekBar>(R.id.sbLeft).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                holder.setText(R.id.tvLeftValue, progress.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // 初始化告警抓拍间隔
        holder.getView<TextView>(R.id.tvLocalInterval).text = (item?.localInterval ?: 0).toString()
        holder.getView<TextView>(R.id.tvPlatformInterval).text = (item?.platformInterval ?: 0).toString()
        // Counters are kept only in the TextViews and read back on Save. Up has no upper limit.
        holder.getView<LongClickButton>(R.id.btnLocalIntervalUp).setOnClickListener {
            val interval = holder.getView<TextView>(R.id.tvLocalInterval).text.toString().toInt()
            holder.getView<TextView>(R.id.tvLocalInterval).text = (interval + 1).toString()
        }
        holder.getView<LongClickButton>(R.id.btnLocalIntervalDown).setOnClickListener {
            val interval = holder.getView<TextView>(R.id.tvLocalInterval).text.toString().toInt()
            // Down stops at 0, so the intervals never go negative through these buttons.
            if (interval > 0) holder.getView<TextView>(R.id.tvLocalInterval).text = (interval - 1).toString()
        }
        holder.getView<LongClickButton>(R.id.btnPlatformIntervalUp).setOnClickListener {
            val interval = holder.getView<TextView>(R.id.tvPlatformInterval).text.toString().toInt()
            holder.getView<TextView>(R.id.tvPlatformInterval).text = (interval + 1).toString()
        }
        holder.getView<LongClickButton>(R.id.btnPlatformIntervalDown).setOnClickListener {
            val interval = holder.getView<TextView>(R.id.tvPlatformInterval).text.toString().toInt()
            if (interval > 0) holder.getView<TextView>(R.id.tvPlatformInterval).text = (interval - 1).toString()
        }

        // 远程告警
        holder.getView<CheckBox>(R.id.cbRemoteAlarm).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Shows the level-1 row and level-2 checkbox only while remote alarm is checked.
                // The listener is attached before the isChecked assignment below, so that
                // assignment updates the rows whenever it changes the checked state.
                holder.getView<LinearLayout>(R.id.llRemoteAlarmLevel1).visibility = View.VISIBLE
                holder.getView<CheckBox>(R.id.cbRemoteAlarmLevel2).visibility = View.VISIBLE
            } else {
                holder.getView<LinearLayout>(R.id.llRemoteAlarmLevel1).visibility = View.GONE
                holder.getView<CheckBox>(R.id.cbRemoteAlarmLevel2).visibility = View.GONE
            }
        }
        // 2级告警速度和远程告警设置
        if (item?.speedAndReportData != null) {
            // The level-2 speed and remote alarm sections exist only for items with
            // speedAndReportData; otherwise both are hidden.
            holder.getView<LinearLayout>(R.id.llLevelTwoSpeed).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.llRemoteAlarm).visibility = View.VISIBLE
            holder.getView<EditText>(R.id.etLevelTwoSpeed).setText(item.speedAndReportData?.SpeedOfLevel2.toString())
            // The master box is checked if any of the three flags is nonzero. For example, flags
            // (report1=0, upload1=1, report2=0) check the master box and the annex box only. Each
            // sub-box needs its flag to be exactly 1.
            holder.getView<CheckBox>(R.id.cbRemoteAlarm).isChecked = item.speedAndReportData!!.AlarmReportOFLevel1 != 0 || item.speedAndReportData!!.AlarmFileUploadOfLevel1 != 0 || item.speedAndReportData!!.AlarmReportOFLevel2 != 0
            holder.getView<CheckBox>(R.id.cbRemoteAlarmLevel1).isChecked = item.speedAndReportData?.AlarmReportOFLevel1 == 1
            holder.getView<CheckBox>(R.id.cbAnnexLevel1).isChecked = item.speedAndReportData?.AlarmFileUploadOfLevel1 == 1
            holder.getView<CheckBox>(R.id.cbRemoteAlarmLevel2).isChecked = item.speedAndReportData?.AlarmReportOFLevel2 == 1
        } else {
            holder.getView<LinearLayout>(R.id.llLevelTwoSpeed).visibility = View.GONE
            holder.getView<LinearLayout>(R.id.llRemoteAlarm).visibility = View.GONE
        }
        // 保存
        holder.getView<Button>(R.id.btnSave).setOnClickListener {

            //报警等级
            var level: Int
            //编号和阈值
            var custom: Int
            //左右参考值
            var leftValue: Int = -1
            var rightValue: Int = -1
            var showValue: Int = -1

            var localInterval: Int = 0
            var platformInterval: Int = 0

            // When llAlarmLevel is hidden, as initIdentification leaves it, level and custom are
            // sent as -1 and the radios and checkboxes are not read.
            val llNormalLevel = holder.getView<LinearLayout>(R.id.llAlarmLevel)
            val bool = llNormalLevel != null && llNormalLevel.visibility == View.GONE
            if (bool) {
                level = -1
                custom = -1
            } else {
                //编号和阈值
                custom = if (cbLevel.isChecked) {
                    0
                } else {
                    //0 阈值、1 编号
                    if (cbNumber.isChecked) {
                        1
                    } else {
                        // Reached only if neither box is checked, which the click handlers above
                        // otherwise prevent; a null item.custom becomes 0.
                        item?.custom ?: 0
                    }
                }

                //报警等级
                level = if (holder.getView<RadioButton>(R.id.rbInfoOne).isChecked) {
                    1
                } else if (holder.getView<RadioButton>(R.id.rbInfoTwo).isChecked) {
                    2
                } else if (holder.getView<RadioButton>(R.id.rbInfoThree).isChecked) {
                    3
                } else if (holder.getView<RadioButton>(R.id.rbInfoFour).isChecked) {
                    4
                } else if (holder.getView<RadioButton>(R.id.rbInfoFive).isChecked) {
                    5
                } else {
                    // With no radio checked, the item's existing level is kept, or 0 if it has
                    // none.
                    item?.level ?: 0
                }
            }

            // 左右参考值 告警抓拍间隔
            try {
                // showValue is -1 when the value row is hidden, as with identification rows.
                // Otherwise it is the raw sbLeft progress, which for pcw/fcw/nearCaution is in
                // tenths: a displayed 2.5 is sent as 25.
                val llNormalValue = holder.getView<LinearLayout>(R.id.llAlarmValue)
                showValue = if (llNormalValue != null
                    && llNormalValue.visibility == View.VISIBLE
                ) {
                    holder.getView<SeekBar>(R.id.sbLeft).progress
                } else {
                    -1
                }

                // For two-bar items the raw progress is sent without the display offset. A
                // lane-departure bar showing -10 sends 20.
                if (item?.leftValue != null && item.rightValue != null) {
                    leftValue = holder.getView<SeekBar>(R.id.sbLeft).progress
                    rightValue = holder.getView<SeekBar>(R.id.sbRight).progress
                }

                // toInt throws on text that is not a number. The catch below turns that into a
                // toast and stops before any listener runs.
                localInterval = holder.getView<TextView>(R.id.tvLocalInterval).text.toString().toInt()
                platformInterval = holder.getView<TextView>(R.id.tvPlatformInterval).text.toString().toInt()
            } catch (e: Exception) {
                // return@setOnClickListener ends only this click handler, so nothing is sent for
                // this press.
                showToast(mContext, mContext.getString(R.string.please_input_params))
                return@setOnClickListener
            }
            var speedOfLevel2 = 0
            if (item?.speedAndReportData != null) {
                //2级告警速度阈值
                try {
                    // Read only for rows with speedAndReportData. Empty or non-numeric input shows
                    // the speed error toast and aborts the whole save, including the sense
                    // callback.
                    speedOfLevel2 = holder.getView<EditText>(R.id.etLevelTwoSpeed).text.toString().toInt()
                } catch (e: Exception) {
                    showToast(mContext, mContext.getString(R.string.level_2_alarm_speed_error))
                    return@setOnClickListener
                }
            }
            val alarmSenseData = AlarmSenseData()
            // A new SenseInfo is sent instead of the bound item, so the item itself keeps its old
            // level and values after Save.
            val senseInfo = SenseInfo(custom, level, localInterval, platformInterval)
            // Exactly one of leftValue/rightValue or value is filled in, using the same
            // both-present test as the read step above.
            if (item?.leftValue != null && item.rightValue != null) {
                senseInfo.leftValue = leftValue
                senseInfo.rightValue = rightValue
            } else {
                senseInfo.value = showValue
            }
            if (item?.type != null) {
                // Stores senseInfo in the AlarmSenseData field named after item.type, in the same
                // way as the toggle handler does for AlarmEnableData. A missing field throws
                // NoSuchFieldException.
                alarmSenseData.javaClass.getDeclaredField(item.type!!).apply {
                    this.isAccessible = true
                }.set(alarmSenseData, senseInfo)
            } else {
                // Rows without a type are identified by alarm_type inside a one-element
                // alarm_list.
                senseInfo.alarm_type = item?.alarm_type
                alarmSenseData.alarm_list = mutableListOf(senseInfo)
            }
            // The sense callback always fires before the speed/report callback, and it fires even
            // when the row has no speedAndReportData.
            sensorListener(alarmSenseData)
            if (item?.speedAndReportData != null) {
                // All three flags stay 0 unless the master remote alarm box is checked. Unchecking
                // the master box therefore sends zeros whatever the sub-boxes show.
                var alarmFileUploadOfLevel1 = 0
                var alarmReportOFLevel1 = 0
                var alarmReportOFLevel2 = 0
                //远程告警视频
                if (holder.getView<CheckBox>(R.id.cbRemoteAlarm).isChecked) {
                    alarmFileUploadOfLevel1 = if (holder.getView<CheckBox>(R.id.cbAnnexLevel1).isChecked) 1 else 0
                    alarmReportOFLevel1 = if (holder.getView<CheckBox>(R.id.cbRemoteAlarmLevel1).isChecked) 1 else 0
                    alarmReportOFLevel2 = if (holder.getView<CheckBox>(R.id.cbRemoteAlarmLevel2).isChecked) 1 else 0
                }
                // Unlike the sense values, the speed and flags are written into the bound item's
                // own speedAndReportData object, and that same object is what the callback
                // receives.
                item.speedAndReportData!!.apply {
                    this.SpeedOfLevel2 = speedOfLevel2
                    this.AlarmReportOFLevel1 = alarmReportOFLevel1
                    this.AlarmReportOFLevel2 = alarmReportOFLevel2
                    this.AlarmFileUploadOfLevel1 = alarmFileUploadOfLevel1
                }
                speedAndReportListener(AlarmSpeedAndReportParams(listOf(item.speedAndReportData!!)))
            }
        }

    }

    /**
     * 闭眼、眨眼、打哈欠组合项
     */
    private fun initCompose(holder: BaseViewHolder, item: SenseInfo) {

        // Only the first child flagged for each role is used. A role with no matching child is
        // null, and every step below skips it.
        val eyeClose = item.children?.firstOrNull { it.isEyeClose }
        val blink = item.children?.firstOrNull { it.isBlink }
        val yawn = item.children?.firstOrNull { it.isYawn }

        // Rebinds the switch for grouped rows: one change sets alarm_switch on every present
        // child's enableData in place.
        holder.getView<ToggleButton>(R.id.toggle).setOnToggleChanged {
            val enableData = AlarmEnableData()
            eyeClose?.enableData?.alarm_switch = if (it) {
                1
            } else {
                0
            }

            blink?.enableData?.alarm_switch = if (it) {
                1
            } else {
                0
            }

            yawn?.enableData?.alarm_switch = if (it) {
                1
            } else {
                0
            }
            // The list is in the order eye-close, blink, yawn and skips children without
            // enableData. If no child matches, an empty list is still sent.
            enableData.apply {
                list = mutableListOf<AlarmEnableInfo>().apply {
                    eyeClose?.enableData?.let { data1 ->
                        add(data1)
                    }
                    blink?.enableData?.let { data1 ->
                        add(data1)
                    }
                    yawn?.enableData?.let { data1 ->
                        add(data1)
                    }

                }
            }


            // Every toggle change reaches the listener, even when the list built above is empty.
            enableListener(enableData)
        }

        // 显示左右sb条
        holder.getView<LinearLayout>(R.id.llAlarmValue)?.visibility = View.VISIBLE

        // 是否显示闭眼灵敏度
        if (eyeClose != null) {
            // Each child role owns one level group and one value row. Eye-close uses the primary
            // level group and left bar, blink uses group 2 and the right bar, and yawn uses group
            // 3 and the third bar.
            holder.getView<LinearLayout>(R.id.llAlarmLevel)?.visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.llLeftValue)?.visibility = View.VISIBLE
        } else {
            holder.getView<LinearLayout>(R.id.llAlarmLevel)?.visibility = View.GONE
            holder.getView<LinearLayout>(R.id.llLeftValue)?.visibility = View.GONE
        }

        // 是否显示眨眼灵敏度
        if (blink != null) {
            holder.getView<LinearLayout>(R.id.llAlarmLevel2)?.visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.llRightValue)?.visibility = View.VISIBLE
        } else {
            holder.getView<LinearLayout>(R.id.llAlarmLevel2)?.visibility = View.GONE
            holder.getView<LinearLayout>(R.id.llRightValue)?.visibility = View.GONE
        }

        // 是否显示打哈欠灵敏度
        if (yawn != null) {
            holder.getView<LinearLayout>(R.id.llAlarmLevel3)?.visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.llValue3)?.visibility = View.VISIBLE
        } else {
            holder.getView<LinearLayout>(R.id.llAlarmLevel3)?.visibility = View.GONE
            holder.getView<LinearLayout>(R.id.llValue3)?.visibility = View.GONE
        }

        // The cbLevel checkbox text is replaced with the eye-close level label, while its click
        // handler from initNormal stays in place.
        holder.setText(R.id.cbLevel, mContext.getString(R.string.eye_closed_sensitivity_level))
        holder.setText(R.id.tvLevel2, mContext.getString(R.string.blink_sensitivity_level))
        holder.setText(R.id.tvLevel3, mContext.getString(R.string.yawn_sensitivity_level))

        // 闭眼时间 检测门限
        holder.setText(R.id.tvLeftName, mContext.getString(R.string.eye_closed_time_long))
        //眨眼时间 检测门限
        holder.setText(R.id.tvRightName, mContext.getString(R.string.blink_time_long))
        // 打哈欠时间门限值
        holder.setText(R.id.tvValueName3, mContext.getString(R.string.yawn_time_long))

        // All three bars show raw progress, and each replaces any listener a type-specific
        // initializer left on sbLeft or sbRight.
        holder.getView<SeekBar>(R.id.sbLeft).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                holder.setText(R.id.tvLeftValue, progress.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        holder.getView<SeekBar>(R.id.sbRight).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                holder.setText(R.id.tvRightValue, progress.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        holder.getView<SeekBar>(R.id.sbValue3).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                holder.setText(R.id.tvValue3, progress.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        //闭眼灵敏度
        if (eyeClose != null) {
            // Each present child sets its own bar to 0..100 with negatives clamped to 0, and
            // checks its level radio for levels 1 to 5.
            val value = eyeClose.value ?: 0
            holder.setText(R.id.tvLeftValue, value.coerceAtLeast(0).toString())
            holder.getView<SeekBar>(R.id.sbLeft).max = 100
            //sb条进度
            holder.getView<SeekBar>(R.id.sbLeft).progress = value.coerceAtLeast(0)

            //报警推送等级
            when (eyeClose.level) {
                1 -> {
                    holder.getView<RadioButton>(R.id.rbInfoOne).isChecked = true
                }
                2 -> {
                    holder.getView<RadioButton>(R.id.rbInfoTwo).isChecked = true
                }
                3 -> {
                    holder.getView<RadioButton>(R.id.rbInfoThree).isChecked = true
                }
                4 -> {
                    holder.getView<RadioButton>(R.id.rbInfoFour).isChecked = true
                }
                5 -> {
                    holder.getView<RadioButton>(R.id.rbInfoFive).isChecked = true
                }
            }
        }


        //眨眼灵敏度
        if (blink != null) {
            val value = blink.value ?: 0
            holder.setText(R.id.tvRightValue, value.coerceAtLeast(0).toString())
            holder.getView<SeekBar>(R.id.sbRight).max = 100
            //sb条进度
            holder.getView<SeekBar>(R.id.sbRight).progress = value.coerceAtLeast(0)

            //报警推送等级
            when (blink.level) {
                // Blink levels use the rb_alarm_sensor2 group, so they are read back separately
                // from the eye-close radios on Save.
                1 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor2_1).isChecked = true
                }
                2 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor2_2).isChecked = true
                }
                3 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor2_3).isChecked = true
                }
                4 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor2_4).isChecked = true
                }
                5 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor2_5).isChecked = true
                }
            }
        }

        //打哈欠灵敏度
        if (yawn != null) {
            val value = yawn.value ?: 0
            holder.setText(R.id.tvValue3, value.coerceAtLeast(0).toString())
            holder.getView<SeekBar>(R.id.sbValue3).max = 100
            //sb条进度
            holder.getView<SeekBar>(R.id.sbValue3).progress = value.coerceAtLeast(0)

            //报警推送等级
            when (yawn.level) {
                // Yawn levels use the rb_alarm_sensor3 group, which Save reads for the yawn child.
                1 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor3_1).isChecked = true
                }
                2 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor3_2).isChecked = true
                }
                3 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor3_3).isChecked = true
                }
                4 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor3_4).isChecked = true
                }
                5 -> {
                    holder.getView<RadioButton>(R.id.rb_alarm_sensor3_5).isChecked = true
                }
            }
        }


        //保存
        holder.getView<Button>(R.id.btnSave).setOnClickListener {
            // Both lists are built with mutableListOf, which produces a java.util.ArrayList on the
            // JVM. The ArrayList casts below rely on that.
            val alarmSenseData = AlarmSenseData(alarm_list = mutableListOf())
            // 告警分级信息
            val alarmSpeedAndReportParams = AlarmSpeedAndReportParams(mutableListOf())

            //编号和阈值
            val custom: Int = if (holder.getView<CheckBox>(R.id.cbLevel).isChecked) {
                0
            } else {
                //0 阈值、1 编号
                if (holder.getView<CheckBox>(R.id.cbNumber).isChecked) {
                    1
                } else {
                    // Reached only if neither box is checked; the parent item's custom is used for
                    // all children.
                    item.custom
                }
            }

            var localInterval = 0
            var platformInterval = 0
            // One pair of intervals is read for the whole group and copied into every child below.
            // A bad value aborts the save before any child is changed.
            try {
                localInterval = holder.getView<TextView>(R.id.tvLocalInterval).text.toString().toInt()
                platformInterval = holder.getView<TextView>(R.id.tvPlatformInterval).text.toString().toInt()
            } catch (e: Exception) {
                showToast(mContext, mContext.getString(R.string.please_input_params))
                return@setOnClickListener
            }

            var alarmReportOFLevel1 = 0
            var alarmReportOFLevel2 = 0
            var alarmFileUploadOfLevel1 = 0
            // 远程告警
            var speedOfLevel2 = 0
            // If the parent row has no speedAndReportData, the speed and flags stay 0 and the
            // speed/report callback is skipped at the end.
            if (item.speedAndReportData != null) {
                try {
                    speedOfLevel2 = holder.getView<EditText>(R.id.etLevelTwoSpeed).text.toString().toInt()
                } catch (e: Exception) {
                    showToast(mContext, mContext.getString(R.string.level_2_alarm_speed_error))
                    return@setOnClickListener
                }
                // As in initNormal, the sub-flags are read only while the master remote alarm box
                // is checked.
                if (holder.getView<CheckBox>(R.id.cbRemoteAlarm).isChecked) {
                    alarmFileUploadOfLevel1 =
                        if (holder.getView<CheckBox>(R.id.cbAnnexLevel1).isChecked) 1 else 0
                    alarmReportOFLevel1 =
                        if (holder.getView<CheckBox>(R.id.cbRemoteAlarmLevel1).isChecked) 1 else 0
                    alarmReportOFLevel2 =
                        if (holder.getView<CheckBox>(R.id.cbRemoteAlarmLevel2).isChecked) 1 else 0
                }
            }

            // The child SenseInfo is updated in place and then appended. Later binds of this row
            // therefore show the saved values, and the callback receives the same objects the
            // adapter holds.
            eyeClose?.apply {
                //报警等级
                level = if (holder.getView<RadioButton>(R.id.rbInfoOne).isChecked) {
                    1
                } else if (holder.getView<RadioButton>(R.id.rbInfoTwo).isChecked) {
                    2
                } else if (holder.getView<RadioButton>(R.id.rbInfoThree).isChecked) {
                    3
                } else if (holder.getView<RadioButton>(R.id.rbInfoFour).isChecked) {
                    4
                } else if (holder.getView<RadioButton>(R.id.rbInfoFive).isChecked) {
                    5
                } else {
                    this.level
                }

                // The raw bar value is sent with no scaling, from 0 to 100.
                value = holder.getView<SeekBar>(R.id.sbLeft).progress
                this.custom = custom
                this.localInterval = localInterval
                this.platformInterval = platformInterval
            }?.let { (alarmSenseData.alarm_list as ArrayList<SenseInfo>).add(it) }

            // Each child's own speedAndReportData gets the same shared speed and flags and is
            // appended only if the child has one.
            eyeClose?.speedAndReportData?.apply {
                this.SpeedOfLevel2 = speedOfLevel2
                this.AlarmReportOFLevel1 = alarmReportOFLevel1
                this.AlarmReportOFLevel2 = alarmReportOFLevel2
                this.AlarmFileUploadOfLevel1 = alarmFileUploadOfLevel1
            }?.let { (alarmSpeedAndReportParams.list as ArrayList<AlarmSpeedAndReportData>).add(it) }


            // Same in-place update as for eye-close, but reading the blink radio group and the
            // right bar.
            blink?.apply {
                //报警等级
                level = if (holder.getView<RadioButton>(R.id.rb_alarm_sensor2_1).isChecked) {
                    1
                } else if (holder.getView<RadioButton>(R.id.rb_alarm_sensor2_2).isChecked) {
                    2
                } else if (holder.getView<RadioButton>(R.id.rb_alarm_sensor2_3).isChecked) {
                    3
                } else if (holder.getView<RadioButton>(R.id.rb_alarm_sensor2_4).isChecked) {
                    4
                } else if (holder.getView<RadioButton>(R.id.rb_alarm_sensor2_5).isChecked) {
                    5
                } else {
                    this.level
                }

                value = holder.getView<SeekBar>(R.id.sbRight).progress
                this.custom = custom
                this.localInterval = localInterval
                this.platformInterval = platformInterval
            }?.let { (alarmSenseData.alarm_list as ArrayList<SenseInfo>).add(it) }

            blink?.speedAndReportData?.apply {
                this.SpeedOfLevel2 = speedOfLevel2
                this.AlarmReportOFLevel1 = alarmReportOFLevel1
                this.AlarmReportOFLevel2 = alarmReportOFLevel2
                this.AlarmFileUploadOfLevel1 = alarmFileUploadOfLevel1
            }?.let { (alarmSpeedAndReportParams.list as ArrayList<AlarmSpeedAndReportData>).add(it) }

            // Same in-place update, reading the yawn radio group and the third bar.
            yawn?.apply {
                //报警等级
                level = if (holder.getView<RadioButton>(R.id.rb_alarm_sensor3_1).isChecked) {
                    1
                } else if (holder.getView<RadioButton>(R.id.rb_alarm_sensor3_2).isChecked) {
                    2
                } else if (holder.getView<RadioButton>(R.id.rb_alarm_sensor3_3).isChecked) {
                    3
                } else if (holder.getView<RadioButton>(R.id.rb_alarm_sensor3_4).isChecked) {
                    4
                } else if (holder.getView<RadioButton>(R.id.rb_alarm_sensor3_5).isChecked) {
                    5
                } else {
                    this.level
                }

                value = holder.getView<SeekBar>(R.id.sbValue3).progress
                this.custom = custom
                this.localInterval = localInterval
                this.platformInterval = platformInterval
            }?.let { (alarmSenseData.alarm_list as ArrayList<SenseInfo>).add(it) }

            yawn?.speedAndReportData?.apply {
                this.SpeedOfLevel2 = speedOfLevel2
                this.AlarmReportOFLevel1 = alarmReportOFLevel1
                this.AlarmReportOFLevel2 = alarmReportOFLevel2
                this.AlarmFileUploadOfLevel1 = alarmFileUploadOfLevel1
            }?.let { (alarmSpeedAndReportParams.list as ArrayList<AlarmSpeedAndReportData>).add(it) }

            // The sense callback gets between zero and three children. The speed/report callback
            // follows only when the parent has speedAndReportData.
            sensorListener(alarmSenseData)
            if (item.speedAndReportData != null)
                speedAndReportListener(alarmSpeedAndReportParams)
        }
    }

    /**
     * pcw 预警时间阈值
     */
    private fun initPcw(holder: BaseViewHolder, item: SenseInfo) {
        // Pedestrian-collision timing reuses the left bar with a 0..50 range shown in tenths.
        holder.setText(
            R.id.tvLeftValueInfo,
            mContext.getString(R.string.alarm_sensor_limits_info_5)
        )
        holder.setText(R.id.tvLeftName, mContext.getString(R.string.pcw_time))

        // A max of 50 gives 0.0 to 5.0 in 0.1 steps. Setting it after initNormal's 100 clamps any
        // progress above 50 down to 50.
        holder.getView<SeekBar>(R.id.sbLeft).max = 50
        holder.getView<SeekBar>(R.id.sbLeft).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 25 is displayed as 2.5. Save still sends the raw 25.
                holder.setText(R.id.tvLeftValue, (progress / 10.0f).toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // The text is set directly because assigning a progress equal to the current one does not
        // call onProgressChanged. Value 33 shows 3.3; null or negative values show 0.0.
        holder.getView<SeekBar>(R.id.sbLeft).progress = (item.value ?: 0).coerceAtLeast(0)
        holder.setText(
            R.id.tvLeftValue,
            ((item.value ?: 0).coerceAtLeast(0) / 10.0f).toString()
        )
    }

    /**
     * 车辆碰撞预警时间阈值
     */
    private fun initFcw(holder: BaseViewHolder, item: SenseInfo) {
        // Same tenths scale as initPcw, with a different name label: value 18 puts the bar at 18
        // and displays 1.8.
        holder.setText(
            R.id.tvLeftValueInfo,
            mContext.getString(R.string.alarm_sensor_limits_info_5)
        )
        holder.setText(R.id.tvLeftName, mContext.getString(R.string.fcw_time))

        // Overrides initNormal's 100 so the forward-collision threshold tops out at 5.0.
        holder.getView<SeekBar>(R.id.sbLeft).max = 50
        holder.getView<SeekBar>(R.id.sbLeft).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                holder.setText(R.id.tvLeftValue, (progress / 10.0f).toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        holder.getView<SeekBar>(R.id.sbLeft).progress = (item.value ?: 0).coerceAtLeast(0)
        holder.setText(
            R.id.tvLeftValue,
            ((item.value ?: 0).coerceAtLeast(0) / 10.0f).toString()
        )
    }

    /**
     * 防碰撞预警时间阈值
     */
    private fun initNearCaution(holder: BaseViewHolder, item: SenseInfo) {
        // Same 0..50 tenths layout as initPcw and initFcw, labelled as the proximity-warning time.
        holder.setText(
            R.id.tvLeftValueInfo,
            mContext.getString(R.string.alarm_sensor_limits_info_5)
        )
        holder.setText(R.id.tvLeftName, mContext.getString(R.string.near_caution_time))

        // Displayed values run from 0.0 to 5.0. Progress 7 displays 0.7 and is saved as 7.
        holder.getView<SeekBar>(R.id.sbLeft).max = 50
        holder.getView<SeekBar>(R.id.sbLeft).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    holder.setText(R.id.tvLeftValue, (progress / 10.0f).toString())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            }
        )

        holder.getView<SeekBar>(R.id.sbLeft).progress = (item.value ?: 0).coerceAtLeast(0)
        holder.setText(
            R.id.tvLeftValue,
            ((item.value ?: 0).coerceAtLeast(0) / 10.0f).toString()
        )
    }

    /**
     * 偏离车道报警
     */
    private fun initLdw(holder: BaseViewHolder, item: SenseInfo) {
        // 显示报警等级
        holder.getView<LinearLayout>(R.id.llAlarmLevel)?.visibility = View.VISIBLE
        //左右参数
        holder.getView<LinearLayout>(R.id.llAlarmValue)?.visibility = View.VISIBLE
        // 左右value
        holder.getView<LinearLayout>(R.id.llLeftValue)?.visibility = View.VISIBLE
        // Both bars are forced visible here even if initNormal hid the right row, so Save's
        // two-bar path depends only on leftValue and rightValue being non-null.
        holder.getView<LinearLayout>(R.id.llRightValue)?.visibility = View.VISIBLE

        // Both bars store 0..60 and display it shifted by -30. For example, progress 0 shows -30,
        // 30 shows 0 and 60 shows 30.
        holder.getView<SeekBar>(R.id.sbLeft).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                holder.setText(R.id.tvLeftValue, (progress - 30).toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        holder.getView<SeekBar>(R.id.sbRight).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                holder.setText(R.id.tvRightValue, (progress - 30).toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // 0表示-30, 30表示0, 60表示30
        holder.setText(R.id.tvLeftValueInfo, mContext.getString(R.string.alarm_sensor_limits_info_30))
        holder.setText(R.id.tvLeftName, mContext.getString(R.string.left_wheel_sensor))

        // Stored 45 displays 15, and a null or negative stored value displays -30. The text is set
        // before the max and progress so the displayed value is set even if the progress does not
        // change.
        holder.setText(R.id.tvLeftValue, ((item.leftValue ?: 0).coerceAtLeast(0) - 30).toString())
        holder.setText(R.id.tvRightValue, ((item.rightValue ?: 0).coerceAtLeast(0) - 30).toString())

        // The range is set before the progress so that stored values between 60 and initNormal's
        // 100 are clamped to 60 rather than kept.
        holder.getView<SeekBar>(R.id.sbLeft).max = 60
        holder.getView<SeekBar>(R.id.sbRight).max = 60
        holder.getView<SeekBar>(R.id.sbLeft).progress = (item.leftValue ?: 0).coerceAtLeast(0)
        holder.getView<SeekBar>(R.id.sbRight).progress = (item.rightValue ?: 0).coerceAtLeast(0)
    }

    /**
     * 认证参数状态页面
     */
    private fun initIdentification(holder: BaseViewHolder, item: SenseInfo) {
        //报警等级隐藏
        holder.getView<LinearLayout>(R.id.llAlarmLevel)?.visibility = View.GONE
        //左右参数
        holder.getView<LinearLayout>(R.id.llAlarmValue)?.visibility = View.GONE

        // With llAlarmLevel and llAlarmValue hidden, initNormal's Save sends level, custom and
        // value as -1 for identification rows.
        holder.getView<LinearLayout>(R.id.llLeftValue)?.visibility = View.GONE
        holder.getView<LinearLayout>(R.id.llRightValue)?.visibility = View.GONE
    }
}
