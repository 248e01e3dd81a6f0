/*
 * Copies a chosen calibration into the fragment's selected BSD data, reloads the fragment from it
 * and sends the change, and does nothing when no data is selected.
 */
package com.dalrelor.common.ui.setting

import com.dalrelor.common.bean.BsdCalibrationData

internal class BsdCalibrationSelectListener(private val fragment: FragmentBsdItem) :
    (BsdCalibrationData) -> Unit {
    override fun invoke(it: BsdCalibrationData) {
        val data = fragment.selectBsdData
        if(data != null) {
            data.copyData(it)
            data.confId = it.confId
            fragment.initBsdData(data)
            fragment.sendBsdParamChange()
        }
    }

}
