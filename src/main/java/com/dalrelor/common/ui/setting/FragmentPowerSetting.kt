/*
 * Shows a power settings form: it loads low-voltage values from the presenter into text fields,
 * and sends the edited values back when the setting button is pressed. Decimal fields are stored
 * as whole numbers in tenths, so the fragment divides by 10 when filling the form and multiplies
 * by 10 before sending. The presenter reports on each request through the requestNetwork
 * callbacks, which show or hide a loading dialog. The first load starts from lazyInitData, and
 * later loads start from onUserVisible.
 */
package com.dalrelor.common.ui.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrelor.common.R
import com.dalrelor.common.bean.LowVoltageData
import com.dalrelor.common.mvp.contract.FragmentPowerSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentPowerSettingPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast

/**
 * 功能描述：电源设置界面
 */
class FragmentPowerSetting : FragmentPowerSettingContract.FragmentPowerSettingView() {
    private val TAG = "FragmentPowerSetting"

    /**
     * requireContext throws if the fragment is not attached when a request starts.
     */
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * A non-empty message is shown as a toast. An empty message hides the loading dialog instead.
     * The error callback below follows the same rule.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) showToast(context, msg) else hideLoadingDialog()
    }

    override fun requestNetworkError(msg: String)  {
        if (msg.isNotEmpty()) showToast(context, msg) else hideLoadingDialog()
    }

    /**
     * Values are fetched again each time the page becomes visible. Because of the safe call, no
     * request is made while mPresenter is null.
     */
    override fun onUserVisible() {
        mPresenter?.getLowVoltage()
    }

    override fun initInjector(): FragmentPowerSettingContract.FragmentPowerSettingPresenter =
        FragmentPowerSettingPresenterImpl()

    /**
     * The inflater is asserted non-null. attachToRoot is false, so the fragment framework adds the
     * view to the container itself.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View = inflater!!.inflate(R.layout.fragment_power_setting, container, false)

    /**
     * Click handlers are wired first, and then onUserVisible runs so the form is filled on first
     * display.
     */
    override fun lazyInitData() {
        Log.d(TAG, "$TAG ${"lazyInitData"}")
        requireView().findViewById<TextView>(R.id.tvOption).setOnClickListener {
            // llOption and tvCareful always change together, and llOption's state decides both.
            // GONE becomes VISIBLE; VISIBLE or INVISIBLE becomes GONE.
            if (requireView().findViewById<LinearLayout>(R.id.llOption).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.llOption).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvCareful).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llOption).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvCareful).visibility = View.GONE
            }
        }
        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {
            changeVoltage()
        }
        onUserVisible()
    }

    /**
     * Fields are parsed in a fixed order. The first field that fails shows its own toast and
     * returns, so a partly valid form sends nothing.
     */
    private fun changeVoltage() {
        var low12: Float
        var low24: Float
        var devDelay: Int
        var sleepDelay: Int
        var sleepKeep: Int
        var capLow: Float
        var capLimit: Float
        var lithiumLow: Float
        var lithiumLimit: Float
        var powerTemp: Float
        // An empty or non-numeric entry throws NumberFormatException, which is caught here. For
        // valid input, "11.5" becomes 115.0 and is sent as 115 after toInt; "11.57" becomes 115.7
        // and is truncated to 115.
        try { low12 = requireView().findViewById<EditText>(R.id.etLow12).text.toString().toFloat()*10 } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_low12v))
            return
        }
        try { low24 = requireView().findViewById<EditText>(R.id.etLow24).text.toString().toFloat()*10 } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_low24v))
            return
        }
        try { devDelay = requireView().findViewById<EditText>(R.id.etDevDelay).text.toString().toInt() } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_dev_delay))
            return
        }
        // Only the three whole-number fields (device delay, sleep delay, sleep keep) are also
        // rejected when negative. The decimal fields have no range check here.
        if (devDelay < 0) {
            showToast(context, getString(R.string.please_input_correct_dev_delay))
            return
        }
        try { sleepDelay = requireView().findViewById<EditText>(R.id.etSleepDelay).text.toString().toInt() } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_sleep_delay))
            return
        }
        if (sleepDelay < 0) {
            showToast(context, getString(R.string.please_input_correct_sleep_delay))
            return
        }
        try { sleepKeep = requireView().findViewById<EditText>(R.id.etSleepKeep).text.toString().toInt() } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_sleep_keep))
            return
        }
        if (sleepKeep < 0) {
            showToast(context, getString(R.string.please_input_correct_sleep_keep))
            return
        }
        try { capLow = requireView().findViewById<EditText>(R.id.etCapLow).text.toString().toFloat()*10 } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_cap_low))
            return
        }
        try { capLimit = requireView().findViewById<EditText>(R.id.etCapLimit).text.toString().toFloat()*10 } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_cap_limit))
            return
        }
        try { lithiumLow = requireView().findViewById<EditText>(R.id.etLithiumLow).text.toString().toFloat()*10 } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_lithium_low))
            return
        }
        try { lithiumLimit = requireView().findViewById<EditText>(R.id.etLithiumLimit).text.toString().toFloat()*10 } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_lithium_limit))
            return
        }
        try { powerTemp = requireView().findViewById<EditText>(R.id.etPowerTemp).text.toString().toFloat()*10 } catch(e: Exception) {
            showToast(context, getString(R.string.please_input_correct_power_temp))
            return
        }
        // The form names map crosswise onto the data fields: sleepDelay goes to delay, devDelay to
        // delayDev, each limit to an ex field, and each low value to a low field. onGetLowVoltage
        // reverses this mapping.
        mPresenter?.setLowVoltage(
                LowVoltageData(
                    delay = sleepDelay, delayDev = devDelay,
                    exCap = capLimit.toInt(), exLith = lithiumLimit.toInt(),
                    keep = sleepKeep, low12v = low12.toInt(), low24v = low24.toInt(),
                    lowCap = capLow.toInt(), lowLith = lithiumLow.toInt(),
                    temp = powerTemp.toInt()
                )
            )
    }

    /**
     * Each tenths value is divided by 10f so the field shows one decimal place; for example, 115
     * shows as "11.5" and 120 as "12.0". Whole-number fields are shown as they are. Any text the
     * user typed is overwritten.
     */
    override fun onGetLowVoltage(data: LowVoltageData) {
        requireView().findViewById<EditText>(R.id.etLow12).setText((data.low12v/10f).toString())
        requireView().findViewById<EditText>(R.id.etLow24).setText((data.low24v/10f).toString())
        requireView().findViewById<EditText>(R.id.etDevDelay).setText(data.delayDev.toString())
        requireView().findViewById<EditText>(R.id.etSleepDelay).setText(data.delay.toString())
        requireView().findViewById<EditText>(R.id.etSleepKeep).setText(data.keep.toString())
        requireView().findViewById<EditText>(R.id.etCapLow).setText((data.lowCap/10f).toString())
        requireView().findViewById<EditText>(R.id.etCapLimit).setText((data.exCap/10f).toString())
        requireView().findViewById<EditText>(R.id.etLithiumLow).setText((data.lowLith/10f).toString())
        requireView().findViewById<EditText>(R.id.etLithiumLimit).setText((data.exLith/10f).toString())
        requireView().findViewById<EditText>(R.id.etPowerTemp).setText((data.temp/10f).toString())
    }
}
