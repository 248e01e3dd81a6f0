/*
 * Turns a click on a record view into a call to FragmentRecordPresenterImpl.onRecordClick, passing
 * the stored position, unit, index, parent and Ref along with the clicked view.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.view.View
import kotlin.jvm.internal.Ref

class FragmentRecordClickListener constructor(
    val presenter: FragmentRecordPresenterImpl,
    val mPosition: Int,
    val mUnit: Int,
    val mIndex: Int,
    val mParent: View,
    val mPicsRe: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(it: View) {
        FragmentRecordPresenterImpl.onRecordClick(presenter, mPosition, mUnit, mIndex, mParent, mPicsRe, it)
    }
}
