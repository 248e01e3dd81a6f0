/*
 * Moves a BSD draw point right one unit per step, redrawing the touch view and updating the
 * numeric readout each time. Hand-down gets the point from the presenter for this type and the
 * camera position selected in spMode, keeps it in the Ref and takes one step. Each onPress moves
 * that same point, and hand-up refreshes the readout.
 */
package com.dalrelor.common.ui.setting

import android.graphics.Point
import android.widget.Spinner
import com.dalrelor.common.R
import com.dalrelor.common.widget.LongClickButton
import kotlin.jvm.internal.Ref

/** Moves the current draw point one step right, up to the resolution width, while the button is held. */
class PointRightListener(
    private val drawPoint: Ref.ObjectRef<Point>,
    private val fragment: FragmentBsdItem,
    private val type: Int) : LongClickButton.LongClickListener {

    override fun onPress() {
        drawPoint.element?.let {
            // The limit includes the width itself: with a pointResolution.x of 1280, an x of 1279
            // becomes 1280 and stops.
            if (it.x < fragment.pointResolution.x) {
                it.x++
                fragment.touchPointView.postInvalidate()
                fragment.refreshNumericalValue()
            }
        }
    }

    override fun onHandUp() {
        fragment.refreshNumericalValue()
    }

    override fun onHandDown() {
        // Position id 0x00 is used when the camera list or the selected entry's id is missing.
        drawPoint.element = fragment.mPresenter?.getDrawPoint(
            fragment.bsdDrawData, type,
            fragment.cameraPositionList?.
            get(fragment.view!!.findViewById<Spinner>(R.id.spMode).selectedItemPosition)?.
            id?: 0x00)
        drawPoint.element?.let {
            if (it.x < fragment.pointResolution.x) {
                it.x++
                fragment.touchPointView.postInvalidate()
                fragment.refreshNumericalValue()
            }
        }
    }
}
