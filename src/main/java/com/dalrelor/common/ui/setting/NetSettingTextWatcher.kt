/*
 * Opens the drop-down of an AutoCompleteTextView again whenever its text becomes empty or null.
 */
package com.dalrelor.common.ui.setting

import android.text.Editable
import android.text.TextWatcher
import android.widget.AutoCompleteTextView

class NetSettingTextWatcher(private val view: AutoCompleteTextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        if (s == null || s.isEmpty()) {
            // Posted on the view's message queue with a 100 ms delay, not shown inside the
            // text-change callback.
            view.postDelayed({
                view.showDropDown()
            }, 100)
        }
    }
}
