package com.dalrelor.common.util

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * Calls [callback] on the main thread once the text has stopped changing for [min_delay] ms.
 */
class FPTextWatcher(private val min_delay: Long = 500, private val callback: () -> Unit) : TextWatcher {
    private val handler = Handler(Looper.getMainLooper())
    private val notify = Runnable { callback() }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        handler.removeCallbacks(notify)
        handler.postDelayed(notify, min_delay)
    }
}
