/*
 * Binds each StateBean to an icon-and-label row. The icon is drawn in full colour when the value
 * is positive and in greyscale otherwise. For the GPS and 4G rows, found by comparing the name
 * with those localised strings, the label gets extra detail.
 */
package com.dalrelor.common.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import com.dalrelor.common.R
import com.dalrelor.common.bean.StateBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StateAdapter(data:List<StateBean>):BaseQuickAdapter<StateBean,BaseViewHolder>(R.layout.item_state_list, data) {
    override fun convert(helper: BaseViewHolder?, item: StateBean?) {
        // A missing imageId falls back to the launcher icon.
        helper?.setImageResource(R.id.ivState,item?.imageId?:R.mipmap.ic_launcher)
        helper?.setText(R.id.tvState,item?.name)
        if ((item?.value?:0)>0){
            val mColorMatrix = ColorMatrix()
            // Saturation 1 sets an explicit full-colour filter, which replaces any grey filter an
            // earlier bind left on the view.
            mColorMatrix.setSaturation(1F)
            val filter = ColorMatrixColorFilter(mColorMatrix)
            helper?.getView<ImageView>(R.id.ivState)?.colorFilter = filter
            when(item?.name){
                mContext.getString(R.string.gps)->helper?.setText(R.id.tvState,"${item?.name}(${item?.value}${mContext.getString(R.string.gps_signal_star)})")
                mContext.getString(R.string.four_generation)-> {
                    // In this branch the value is always positive. 1 reads weak, 2 or 3 reads
                    // middle, and 4 and up reads strong, so value 3 shows the name followed by the
                    // middle label.
                    val signal = when(item?.value){
                        0-> mContext.getString(R.string.stronge)
                        1-> mContext.getString(R.string.weak)
                        in 2..3->mContext.getString(R.string.middle)
                        else -> mContext.getString(R.string.stronge)
                    }
                    helper?.setText(R.id.tvState,"${item?.name}(${signal})")
                }
            }

        }else{
            // Grey out the icon when the state has no value
            val mColorMatrix = ColorMatrix()
            mColorMatrix.setSaturation(0F)
            val filter = ColorMatrixColorFilter(mColorMatrix)
            helper?.getView<ImageView>(R.id.ivState)?.colorFilter = filter
        }
    }
}
