/*
 * Replaces the soft keyboard on a bound EditText with a dialog of key buttons at the bottom of the
 * screen, COLUMNS to a row. bind turns off the soft keyboard and opens the dialog on click or when
 * the field gains focus. show builds the dialog, and its local fill() rebuilds the keys after
 * every press, so the key set follows the text: province characters while the field is empty,
 * letters and digits after that, each set ending with the delete key.
 */
package com.dalrelor.vehiclekeyboardview

import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * 车牌键盘: the plate field gets its own keyboard in place of the soft keyboard. The first
 * character is chosen from the province characters, the rest from letters and digits.
 */
object VehicleKeyboardHelper {
    private const val PROVINCES = "京津晋冀蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁新"
    private const val LETTERS = "1234567890QWERTYUPASDFGHJKLZXCVBNM"
    private const val DELETE = "⌫"
    private const val COLUMNS = 10

    @JvmStatic
    fun bind(editText: EditText) {
        editText.showSoftInputOnFocus = false
        editText.setOnClickListener { show(editText) }
        // Gaining focus opens the dialog on the first tap, and the click listener opens it on
        // later taps of the already focused field. Each call builds a new dialog.
        editText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) show(editText) }
    }

    private fun show(editText: EditText) {
        val dialog = Dialog(editText.context)
        val keys = LinearLayout(editText.context).apply { orientation = LinearLayout.VERTICAL }
        fun fill() {
            keys.removeAllViews()
            // Delete is appended last, so it ends the final row: LETTERS has 34 keys, and with
            // delete that gives rows of 10, 10, 10 and 5.
            val chars = (if (editText.text.isEmpty()) PROVINCES else LETTERS).map { it.toString() } + DELETE
            chars.chunked(COLUMNS).forEach { line ->
                val row = LinearLayout(editText.context).apply { gravity = Gravity.CENTER }
                line.forEach { key ->
                    row.addView(Button(editText.context).apply {
                        text = key
                        // A zero minimum width lets the weight-1 buttons share the row equally.
                        minWidth = 0
                        setOnClickListener {
                            val text = editText.text
                            if (key == DELETE) {
                                // Delete on an empty field does nothing.
                                if (text.isNotEmpty()) text.delete(text.length - 1, text.length)
                            } else {
                                text.append(key)
                            }
                            // Rebuilds after each press, so deleting the last character brings the
                            // province keys back.
                            fill()
                        }
                    }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                }
                keys.addView(row)
            }
        }
        fill()
        dialog.setContentView(keys)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }
}
