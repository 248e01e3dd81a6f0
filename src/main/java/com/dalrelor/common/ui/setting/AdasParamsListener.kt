/*
 * Turns parsed name/value pairs into an AdasParamData by setting each named field reflectively,
 * then passes it to the fragment's presenter when one is present.
 */
package com.dalrelor.common.ui.setting

import com.dalrelor.common.bean.AdasParamData
import com.dalrelor.common.bean.ParamParseData
import com.dalrelor.common.mvp.contract.FragmentAdasContract

class AdasParamsListener(private val adas: FragmentAdas)  : (List<ParamParseData>) -> Unit {
    override fun invoke(list: List<ParamParseData>) {
        val adasParams = AdasParamData()
        for (data in list) {
            // Unknown names throw NoSuchFieldException.
            val field = adasParams.javaClass.getDeclaredField(data.fieldName)
            field.isAccessible = true
            field[adasParams] = data.value
        }
        adas.mPresenter?.setAdasParams(adasParams)
    }
}
