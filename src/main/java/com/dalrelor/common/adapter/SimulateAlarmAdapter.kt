/*
 * Binds each SimulateInfo to a row where a radio group and a seekbar both edit the item's rate,
 * and reports each committed change through the setting listener. The radio group maps rate 0 to
 * stop, 100 to open and 1 to 99 to custom, and only custom leaves the seekbar enabled. Dragging
 * the seekbar updates the label as it moves, but it writes the rate and notifies only on release.
 * A long press passes the row position to the delete listener, and the more icon toggles the
 * detail panels.
 */
package com.dalrelor.common.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalrelor.common.R
import com.dalrelor.common.bean.SimulateInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar

class SimulateAlarmAdapter(data: List<SimulateInfo>):BaseQuickAdapter<SimulateInfo,BaseViewHolder>(R.layout.item_alarm_simulate, data) {
    private var settingListener:(SimulateInfo)->Unit = {}
    private var deleteListener:(position:Int)->Unit = {}

    fun setOnSettingListener(listener:(SimulateInfo)->Unit){
        settingListener = listener
    }
    fun setOnDeleteListener(listener:(position:Int)->Unit){
        deleteListener = listener
    }
    override fun convert(helper: BaseViewHolder?, item: SimulateInfo?) {
        val tvSimulate = helper?.getView<TextView>(R.id.tv_alarm_progress)
        val rgSwitch = helper?.getView<RadioGroup>(R.id.rg_alarm_switch)
        val crySeekbar = helper?.getView<CrystalSeekbar>(R.id.sb_alarm_progress)
        item?.apply {
            // Rates outside 0..100 leave the label and seekbar as the layout had them. For
            // example, rate 40 fills the template with desc and 40 and moves the thumb to 40.
            if (this.rate in 0..100) {
                tvSimulate?.text = mContext.getString(R.string.alarm_imitate_progress).format(desc,rate)
                crySeekbar?.setMinStartValue(item.rate)?.apply()
            }
        }
        rgSwitch?.apply {
            // The listener is detached first so that the clearCheck and check calls below neither
            // write the rate back nor call the setting listener during binding.
            setOnCheckedChangeListener(null)
            clearCheck()
            crySeekbar?.isEnabled = false
            // 0 = stop, 100 = open, 1..99 = custom rate set by the seekbar
            when(item?.rate){
                0-> {
                    crySeekbar?.isEnabled = false
                    check(R.id.rb_alarm_stop)
                }
                100->{
                    crySeekbar?.isEnabled = false
                    check(R.id.rb_alarm_open)
                }
                in 1..99 ->{
                    crySeekbar?.isEnabled = true
                    check(R.id.rb_alarm_custom)
                }
                else -> {
                    crySeekbar?.isEnabled = false
                    clearCheck()
                }
            }
        }
        // This listener is attached only after the initial check, so it reacts to user taps, and
        // each branch writes the new rate into the item before notifying.
        rgSwitch?.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.rb_alarm_stop-> {
                    item!!.rate = 0
                    crySeekbar?.setMinStartValue(item.rate)?.apply()
                    crySeekbar?.isEnabled = false
                    settingListener(item)
                }
                R.id.rb_alarm_open->{
                    item!!.rate = 100
                    crySeekbar?.setMinStartValue(item.rate)?.apply()
                    crySeekbar?.isEnabled = false
                    settingListener(item)
                }
                R.id.rb_alarm_custom->{
                    // Custom takes the seekbar's current position as the rate, falling back to 0.
                    // Switching to custom from stop therefore reports 0 until the thumb moves.
                    item!!.rate = crySeekbar?.selectedMinValue?.toInt()?:0
                    crySeekbar?.isEnabled = true
                    settingListener(item)
                }
                else -> {
                    item?.rate = 0
                    crySeekbar?.isEnabled = false
                }
            }
        }

        // While dragging, only the label follows the value, and the item and listener stay
        // untouched until the final value arrives.
        crySeekbar?.setOnSeekbarChangeListener { value ->
          tvSimulate?.text = mContext.getString(R.string.alarm_imitate_progress).format(item?.desc,value.toInt())
        }
        crySeekbar?.setOnSeekbarFinalValueListener { value ->
            item?.rate = value.toInt()
            settingListener(item!!)
        }

        // Shows or hides the more panel and the detail layout together and flips the arrow icon to
        // match.
        helper?.getView<ImageView>(R.id.ivMore)?.setOnClickListener {
            val llMore = helper.getView<LinearLayout>(R.id.llMore)
            if (llMore?.visibility== View.GONE) {
                llMore.visibility = View.VISIBLE
                helper.getView<RelativeLayout>(R.id.rlDetail)?.visibility = View.VISIBLE
                helper.setImageResource(R.id.ivMore, R.mipmap.setting_down)
            } else {
                llMore?.visibility = View.GONE
                helper.getView<RelativeLayout>(R.id.rlDetail)?.visibility = View.GONE
                helper.setImageResource(R.id.ivMore, R.mipmap.setting_up)
            }
        }
        // A long press on the row removes it through the listener the fragment registers.
        helper?.itemView?.setOnLongClickListener { deleteListener(helper.adapterPosition); true }
        // Stops RecyclerView from reusing this holder for other positions, so the listeners set
        // above stay tied to this item.
        helper?.setIsRecyclable(false)

    }
}
