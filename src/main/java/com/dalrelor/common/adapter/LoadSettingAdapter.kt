/*
 * Shows each LoadCalibration as a list row with voltage and weight fields, converting between
 * stored integers and displayed decimals. Voltage is stored in tenths and weight in thousandths.
 * Typing writes back into the item through debounced text watchers. The save button rereads both
 * fields and passes the item to the add listener when its index is -1, and to the update listener
 * otherwise. The delete button drops an unsaved row locally but passes a saved one to the delete
 * listener.
 */
package com.dalrelor.common.adapter

import android.util.Log
import android.widget.Button
import android.widget.EditText
import com.dalrelor.common.R
import com.dalrelor.common.bean.LoadCalibration
import com.dalrelor.common.util.FPTextWatcher
import com.dalrelor.common.util.showToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LoadSettingAdapter(data: MutableList<LoadCalibration>):BaseQuickAdapter<LoadCalibration,BaseViewHolder>(R.layout.item_load_list,data) {
    /**
     * Default no-op lambdas let the buttons be clicked safely before any setter has been called.
     */
    private var updateListener: ((item:LoadCalibration) -> Unit) = {_ ->}
    private var deleteListener: ((positon:Int,item:LoadCalibration) -> Unit) = {_,_ ->}
    private var addListener: ((positon:Int,item:LoadCalibration)-> Unit) = {_,_ ->}

    fun setOnUpdateListener(listener:((item:LoadCalibration) -> Unit)){
        this.updateListener = listener
    }

    fun setOnAddListener(listener:((positon:Int,item:LoadCalibration) -> Unit)){
        this.addListener = listener
    }

    fun setOnDeleteListener(listener:((positon:Int,item:LoadCalibration) -> Unit)){
        this.deleteListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: LoadCalibration?) {
        if (helper != null) {
            // Rows are never reused, so each bind adds its watchers to fresh EditTexts; with
            // reuse, watchers would pile up and write into older items.
            helper.setIsRecyclable(false)//RecyclerView不缓存复用View
            if(item!=null){
                try {
                    // Negative values leave the field as the layout shows it; voltage 125 displays
                    // as "12.5" and weight 2500 as "2.5".
                    if(item.voltage>=0){
                        helper.setText(R.id.etVoltage,"${item.voltage/10f}")
                    }
                    if(item.weight>=0){
                        helper.setText(R.id.etWeight,"${item.weight/1000f}")
                    }
                }catch (e:Exception){

                }

            }

            val tvDisplay = helper.getView<EditText>(R.id.etVoltage)
            tvDisplay.addTextChangedListener(FPTextWatcher(min_delay = 100, callback = {
                if(item!=null){
                    try {
                        // Empty or partial input fails to parse and is ignored, keeping the last
                        // value; "12.5" stores 125.
                        item.voltage = (helper.getView<EditText>(R.id.etVoltage).text.toString().toFloat()*10).toInt()
                    }catch (e:Exception){

                    }

                }

            }))

            val tvWeight = helper.getView<EditText>(R.id.etWeight)
            tvWeight.addTextChangedListener(FPTextWatcher(min_delay = 100, callback = {
                if(item!=null){
                    try {
                        item.weight = (helper.getView<EditText>(R.id.etWeight).text.toString().toFloat()*1000).toInt()
                    }catch (e:Exception){

                    }

                }
            }))

            val btnSave = helper.getView<Button>(R.id.button)
            btnSave.setOnClickListener {
                if(item!=null){
                    try {
                        item.voltage = (helper.getView<EditText>(R.id.etVoltage).text.toString().toFloat()*10).toInt()
                        item.weight = (helper.getView<EditText>(R.id.etWeight).text.toString().toFloat()*1000).toInt()
                        // An index of -1 marks a row that has not been stored yet.
                        if(item.index == -1){
                            // layoutPosition is -1 while the row is not laid out, so it is clamped
                            // to 0.
                            addListener(if(helper.layoutPosition<0) 0 else helper.layoutPosition,item)
                        }else updateListener(item)
                    }catch (e:Exception){
                        // If only the weight fails to parse, the voltage has already been
                        // overwritten before this toast appears.
                        showToast(mContext,mContext.getString(R.string.input_error))
                    }

                }
            }

            val btnDelete = helper.getView<Button>(R.id.btnDelete)
            btnDelete.setOnClickListener {
                Log.d("TAG","layoutPosition:${helper.layoutPosition}")
                if(item!=null){
                    if(item.index == -1){
                        // An unsaved row only exists in this list, so it is removed here without
                        // calling any listener.
                        remove(if(helper.layoutPosition<0) 0 else helper.layoutPosition)
                        notifyDataSetChanged()
                    }else deleteListener(if(helper.layoutPosition<0) 0 else helper.layoutPosition,item)
                }
            }
        }
    }

}
