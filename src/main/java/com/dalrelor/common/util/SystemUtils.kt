/*
 * Device helpers that reach the app through C019Application.getInstance(): showing and hiding the
 * soft keyboard, screen size in pixels ordered by orientation, whether location is on, and
 * replacing the MONOSPACE typeface. The keyboard members cast the looked-up service to a non-null
 * type, so they need that instance to exist first. replaceSystemDefaultFont loads a font from
 * assets, then writes it into Typeface's static field by reflection, so later reads of that field
 * get the new font.
 */
package com.dalrelor.common.util

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.dalrelor.common.application.C019Application

object SystemUtils {

    /**
     * 打开软键盘
     */
    fun OpenKeyboard(vView: View) {
        // If getInstance() returns null, casting null to the non-null InputMethodManager throws,
        // so this must run after the application instance is available.
        val imm =
            C019Application.getInstance()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(vView, 0)
    }

    /**
     * 关闭软键盘
     */
    fun CloseKeyboard(activity: Activity?) {
        // Does nothing without an activity or a focused view, since the window token comes from
        // the focused view.
        if (activity != null) {
            val focus = activity.currentFocus
            if (focus != null) {
                val imm =
                    C019Application.getInstance()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    focus.applicationWindowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
    }

    /**
     * 获取屏幕分辨率
     *
     * @param nOrientation = 0，获取横屏后的长宽，否则获取竖屏后的长宽
     */
    fun GetScreenOrientation(nOrientation: Int): Point {
        // A missing application or resources makes both sizes 0, giving Point(0, 0).
        val w = C019Application.getInstance()?.resources?.displayMetrics?.widthPixels ?: 0
        val h = C019Application.getInstance()?.resources?.displayMetrics?.heightPixels ?: 0
        val vInfo = Point()
        // Example: w=1080, h=2340; orientation 0 gives (2340, 1080), any other value gives (1080,
        // 2340), whatever the current rotation.
        if (nOrientation == 0) {
            vInfo.x = Math.max(w, h)
            vInfo.y = Math.min(w, h)
        } else {
            vInfo.x = Math.min(w, h)
            vInfo.y = Math.max(w, h)
        }
        return vInfo
    }

    val isLocationEnabled: Boolean
        /**
         * 定位服务是否开启
         */
        get() {
            val locationMode: Int
            val locationProviders: String
            // From KitKat the location mode decides, and a missing setting counts as disabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                locationMode = try {
                    Settings.Secure.getInt(
                        C019Application.getInstance()?.contentResolver,
                        Settings.Secure.LOCATION_MODE
                    )
                } catch (e: Settings.SettingNotFoundException) {
                    e.printStackTrace()
                    return false
                }
                return locationMode != Settings.Secure.LOCATION_MODE_OFF
            } else {
                // Before KitKat, any non-empty list of allowed providers counts as enabled.
                locationProviders = Settings.Secure.getString(
                    C019Application.getInstance()?.contentResolver,
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED
                )
                return !TextUtils.isEmpty(locationProviders)
            }
        }

    /***
     * 动态替换MONOSPACE字体
     * @param fontPath 字体的位置的路径。如“Roboto/Roboto-Light-24.ttf”
     */
    fun replaceSystemDefaultFont(
        context: Context,
        fontPath: String
    ) {
        // The typeface is built before the reflection step, so a bad asset path throws from
        // createTypeface rather than being swallowed by the catches below.
        replaceTypefaceField(
            "MONOSPACE",
            createTypeface(
                context,
                fontPath
            )
        )
    }

    /**
     * 从assets字体库中读取对应字体
     */
    private fun createTypeface(
        context: Context,
        fontPath: String
    ): Typeface {
        return Typeface.createFromAsset(
            context.assets,
            fontPath
        )
    }

    /**
     * 通过反射替换Typeface中的静态字段
     */
    private fun replaceTypefaceField(
        fieldName: String,
        value: Any?
    ) {
        try {
            // A missing field or denied access is only printed, leaving the previous font in
            // place.
            val defaultField =
                Typeface::class.java.getDeclaredField(fieldName)
            defaultField.isAccessible = true
            // A null receiver sets the static field; code that already holds the old Typeface
            // keeps using it.
            defaultField[null] = value
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
