/*
 * Sets the fragment's spMode spinner to the given index, so the fragment's view must already
 * exist.
 */
package com.dalrelor.common.ui.setting

import android.widget.Spinner
import com.dalrelor.common.R

internal class BsdModeSpinnerListener(private val fragment: FragmentBsdItem) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        fragment.view!!.findViewById<Spinner>(R.id.spMode).setSelection(p1)
    }
}
