/*
 * Marks the wheel's draw data shown or hidden, then redraws touchPointView; a null wheelDrawData
 * still redraws.
 */
package com.dalrelor.common.ui.setting

internal class FragmentWheelVisibleListener (private val wheel: FragmentWheel) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
            wheel.wheelDrawData?.let {
                it.show = visible
            }
            wheel.touchPointView.postInvalidate()
    }
}
