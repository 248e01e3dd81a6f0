/*
 * Switches the app between Simplified Chinese and English when a spinner pick differs from the
 * given locale, then recreates the activity.
 */
package com.dalrelor.common.ui.setting

import android.view.View
import android.widget.AdapterView
import com.dalrelor.common.util.LanguageUtil
import java.util.Locale

class OtherSettingLocaleSelectedListener(
    private val locale: Locale, private val setting: FragmentOtherSetting
) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is taken as Chinese and position 1 as English; only the language part of the
        // locale is compared, and picking the language already in use changes nothing and does not
        // recreate the activity.
        if (position == 1 && Locale.SIMPLIFIED_CHINESE.language == locale.language) {
            LanguageUtil.changeAppLanguage(setting.requireContext().applicationContext, "en", true)
            setting.activity?.recreate()
        } else if (position == 0 && Locale.ENGLISH.language == locale.language) {
            LanguageUtil.changeAppLanguage(
                setting.requireContext().applicationContext,
                "zh_CN",
                true
            )
            setting.activity?.recreate()
        }
    }

}
