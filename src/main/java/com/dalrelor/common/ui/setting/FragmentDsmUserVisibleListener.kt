/*
 * Boolean callback that makes the submit button of the given FragmentDsm visible when true; false
 * leaves it unchanged.
 */
package com.dalrelor.common.ui.setting

import android.view.View
import android.widget.Button
import com.dalrelor.common.R

internal class FragmentDsmUserVisibleListener(private val dsm: FragmentDsm) :
    Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        if (enabled) {
            dsm.requireView().findViewById<Button>(R.id.btnSubmit)
                .visibility = View.VISIBLE
        }
    }

}
