/*
 * Binds each point row with its name, its x,y value as text and four long-click buttons that nudge
 * the point by one. Left and right change x, up lowers y and down raises y, each bounded by
 * minPoint and maxPoint. A null bound leaves that side limited only by the Int range. Each
 * accepted step updates the item in place, refreshes the text and calls listener with true, and
 * every release calls it with false. The listener is a no-op until setOnPointSettingListener
 * replaces it.
 */
package com.dalrelor.common.adapter

import com.dalrelor.common.R
import com.dalrelor.common.bean.PointParseData
import com.dalrelor.common.widget.LongClickButton
import com.dalrelor.common.widget.LongClickButton.LongClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PointSettingAdapter(data: List<PointParseData>) : BaseQuickAdapter<PointParseData, BaseViewHolder>(R.layout.item_point_setting, data){

    /**
     * The Boolean is true after each step and false on release, letting the receiver treat the two
     * differently.
     */
    private var listener: ((PointParseData, drawLine: Boolean) -> Unit) = { _: PointParseData, _: Boolean ->}

    fun setOnPointSettingListener(listener: ((PointParseData, Boolean) -> Unit)){
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: PointParseData) {
        helper?.let{
            // The holder is kept out of recycling so the button listeners, which capture this
            // item, stay with its row.
            it.setIsRecyclable(false)
            it.setText(R.id.tvName, item.name)
            it.setText(R.id.tvValue, "${item.value.x},${item.value.y}")

            val btnLeft = it.getView<LongClickButton>(R.id.btnLeft)
            btnLeft.setLongClickListener(object : LongClickListener{
                override fun onPress() {
                    // With minPoint null the bound is Int.MIN_VALUE. Example: with x 0 and
                    // minPoint.x 0 a press does not move the point and no callback fires.
                    if(item.value.x > (item.minPoint?.x ?: Int.MIN_VALUE)){
                        item.value.x--
                        it.setText(R.id.tvValue, "${item.value.x},${item.value.y}")
                        listener(item, true)
                    }
                }

                override fun onHandUp() {
                    listener(item, false)
                }

                // Applies the same bounded step as onPress, so both callbacks move the point when
                // the button reports them.
                override fun onHandDown() {
                    if(item.value.x > (item.minPoint?.x ?: Int.MIN_VALUE)){
                        item.value.x--
                        it.setText(R.id.tvValue, "${item.value.x},${item.value.y}")
                        listener(item, true)
                    }
                }
            })

            val btnRight = it.getView<LongClickButton>(R.id.btnRight)
            btnRight.setLongClickListener(object : LongClickListener{
                override fun onPress() {
                    // Example: with x 4 and maxPoint.x 5, one step gives 5 and calls
                    // listener(item, true); the next step is refused.
                    if(item.value.x < (item.maxPoint?.x ?: Int.MAX_VALUE)){
                        item.value.x++
                        it.setText(R.id.tvValue, "${item.value.x},${item.value.y}")
                        listener(item, true)
                    }
                }

                override fun onHandUp() {
                    listener(item, false)
                }

                override fun onHandDown() {
                    if(item.value.x < (item.maxPoint?.x ?: Int.MAX_VALUE)){
                        item.value.x++
                        it.setText(R.id.tvValue, "${item.value.x},${item.value.y}")
                        listener(item, true)
                    }
                }
            })

            val btnUp = it.getView<LongClickButton>(R.id.btnUp)
            btnUp.setLongClickListener(object : LongClickListener{
                override fun onPress() {
                    // Up decreases y, so the limit for this button is minPoint.y.
                    if(item.value.y > (item.minPoint?.y ?: Int.MIN_VALUE)){
                        item.value.y--
                        it.setText(R.id.tvValue, "${item.value.x},${item.value.y}")
                        listener(item, true)
                    }
                }

                override fun onHandUp() {
                    listener(item, false)
                }

                override fun onHandDown() {
                    if(item.value.y > (item.minPoint?.y ?: Int.MIN_VALUE)){
                        item.value.y--
                        it.setText(R.id.tvValue, "${item.value.x},${item.value.y}")
                        listener(item, true)
                    }
                }
            })

            val btnDown = it.getView<LongClickButton>(R.id.btnDown)
            btnDown.setLongClickListener(object : LongClickListener{
                override fun onPress() {
                    // Down increases y up to maxPoint.y, or up to Int.MAX_VALUE when maxPoint is
                    // null.
                    if(item.value.y < (item.maxPoint?.y ?: Int.MAX_VALUE)){
                        item.value.y++
                        it.setText(R.id.tvValue, "${item.value.x},${item.value.y}")
                        listener(item, true)
                    }
                }

                // Release always reports false, even when no step was taken.
                override fun onHandUp() {
                    listener(item, false)
                }

                override fun onHandDown() {
                    if(item.value.y < (item.maxPoint?.y ?: Int.MAX_VALUE)){
                        item.value.y++
                        it.setText(R.id.tvValue, "${item.value.x},${item.value.y}")
                        listener(item, true)
                    }
                }
            })
        }
    }
}
