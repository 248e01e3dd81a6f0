/*
 * Binds each parameter row with its name, its value and two long-click buttons that step the value
 * within minValue..maxValue. Each step changes the item in place and refreshes the value text.
 * drawline fires on each step, but only for items with drawLine set, while listener fires on every
 * release to commit the value. Both callbacks are no-ops until the setters replace them.
 */
package com.dalrelor.common.adapter

import com.dalrelor.common.R
import com.dalrelor.common.bean.ParamParseData
import com.dalrelor.common.widget.LongClickButton
import com.dalrelor.common.widget.LongClickButton.LongClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 参数配置适配器
 */
class ParamSettingAdapter(data: List<ParamParseData>) : BaseQuickAdapter<ParamParseData, BaseViewHolder>(R.layout.item_param_setting_list, data){

    /**
     * Called on button release with the edited item, even if no step changed it.
     */
    private var listener: ((ParamParseData) -> Unit) = {}

    private var drawline: ((ParamParseData) -> Unit) = {}

    fun setOnParamSettingListener(listener: ((ParamParseData)->Unit)){
        this.listener = listener
    }

    fun setOnDrawLineListener(drawline: (ParamParseData) -> Unit){
        this.drawline = drawline
    }

    override fun convert(helper: BaseViewHolder?, item: ParamParseData) {
        helper?.let{
            // Keeps this holder out of recycling, so the button listeners that capture this item
            // stay with its row.
            it.setIsRecyclable(false)
            it.setText(R.id.tvName, item.name)
            it.setText(R.id.tvValue, item.value.toString())

            val btnUp = it.getView<LongClickButton>(R.id.btnUp)
            btnUp.setLongClickListener(object : LongClickListener{
                override fun onPress() {
                    // Example: with value 9 and maxValue 10, one press gives 10 and further
                    // presses do nothing.
                    if(item.value < item.maxValue){
                        item.value++
                        it.setText(R.id.tvValue, item.value.toString())
                        if (item.drawLine) {
                            drawline(item)
                        }
                    }
                }

                override fun onHandUp() {
                        listener(item)
                }

                override fun onHandDown() {

                }

            })

            val btnDown = it.getView<LongClickButton>(R.id.btnDown)
            btnDown.setLongClickListener(object : LongClickListener{
                override fun onPress() {
                    if(item.value > item.minValue){
                        item.value--
                        it.setText(R.id.tvValue, item.value.toString())
                        if (item.drawLine) {
                            drawline(item)
                        }
                    }
                }

                override fun onHandUp() {
                    listener(item)
                }

                override fun onHandDown() {

                }
            })
        }
    }
}
