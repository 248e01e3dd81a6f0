/*
 * Wraps a FragmentSetting as a no-argument callback that calls showImitatePage.
 */
package com.dalrelor.common.ui.setting

import kotlin.jvm.internal.Lambda

internal class FragmentSettingCreateFragmentLambda(private val setting: FragmentSetting) :
    Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        setting.showImitatePage()
    }
}
