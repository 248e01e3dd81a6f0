/*
 * No-op default click callback for advanced options; invoking it has no effect.
 */
package com.dalrelor.common.adapter

import com.dalrelor.common.bean.PeriAdvancedOptionsData

/**
 * 外设配置点击回调的默认值
 */
internal object DefaultAdvanceListener : (PeriAdvancedOptionsData) -> Unit{

    override fun invoke(data: PeriAdvancedOptionsData) {

    }
}
