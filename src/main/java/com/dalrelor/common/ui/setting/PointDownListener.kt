/*
 * Moves a BSD draw point down one unit per step, then redraws the touch view and refreshes the
 * numeric readout. On hand-down it asks the presenter for the point matching this type and the
 * camera position picked in spMode. It keeps that point in the Ref and applies the first step at
 * once. Each later onPress steps the same stored point, and lifting the hand refreshes the readout
 * once more.
 */
package com.dalrelor.common.ui.setting

import android.graphics.Point
import android.widget.Spinner
import com.dalrelor.common.R
import com.dalrelor.common.widget.LongClickButton
import kotlin.jvm.internal.Ref

/** Moves the current draw point one step down, up to the resolution height, while the button is held. */
class PointDownListener(
    private val drawPoint: Ref.ObjectRef<Point>,
    private val fragment: FragmentBsdItem,
    private val type: Int) : LongClickButton.LongClickListener {

    override fun onPress() {
        drawPoint.element?.let {
            // The bound is inclusive: with a pointResolution.y of 720, a y of 719 becomes 720 and
            // stays there.
            if (it.y < fragment.pointResolution.y) {
                it.y++
                fragment.touchPointView.postInvalidate()
                fragment.refreshNumericalValue()
            }
        }
    }

    override fun onHandUp() {
        fragment.refreshNumericalValue()
    }

    override fun onHandDown() {
        // Position id 0x00 is passed when there is no camera list or the selected entry has no id.
        drawPoint.element = fragment.mPresenter?.getDrawPoint(
            fragment.bsdDrawData, type,
            fragment.cameraPositionList?.
            get(fragment.view!!.findViewById<Spinner>(R.id.spMode).selectedItemPosition)?.
            id?: 0x00)
        drawPoint.element?.let {
            if (it.y < fragment.pointResolution.y) {
                it.y++
                fragment.touchPointView.postInvalidate()
                fragment.refreshNumericalValue()
            }
        }
    }
}
