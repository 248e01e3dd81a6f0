/*
 * Shows an editable vehicle info form with a plate number field that uses the vehicle keyboard, a
 * plate colour spinner, and pulse and initial mileage fields. It loads and saves that form through
 * the car info presenter. lazyInitData must run once the view exists: it binds the keyboard, wires
 * the setting button, then calls onUserVisible to fetch the stored values. Those values come back
 * in onGetCarInfo and fill the fields. Both the button and saveData read the fields into a
 * CarInfoData and hand it to setCarInfo.
 */
package com.dalrelor.common.ui.quick

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.dalrelor.common.R
import com.dalrelor.common.bean.CarInfoData
import com.dalrelor.common.bean.VehicleTypeList
import com.dalrelor.common.mvp.contract.FragmentCarInfoContract
import com.dalrelor.common.mvp.presenterImpl.FragmentCarInfoPresenterImpl
import com.dalrelor.common.util.InputCheckUtil
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.vehiclekeyboardview.VehicleKeyboardHelper

class FragmentQuickCarInfo : FragmentCarInfoContract.FragmentCarInfoView() {
    private val TAG = "FragmentQuickCarInfo"

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        // Only an empty message hides the loading dialog; a non-empty one is shown as a toast and
        // the dialog is not hidden here.
        if (msg.isNotEmpty()) showToast(context, msg) else hideLoadingDialog()
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) showToast(context, msg) else hideLoadingDialog()
    }

    override fun onGetVehicleType(vehicleTypeList: VehicleTypeList) {
    }

    override fun onUserVisible() {
        // Runs on each visibility change and at the end of lazyInitData, so the form is refilled
        // from the presenter every time the fragment is shown.
        mPresenter?.getCarInfo()
    }

    override fun initInjector(): FragmentCarInfoContract.FragmentCarInfoPresenter = FragmentCarInfoPresenterImpl()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_quick_carinfo, container, false)
    }

    fun saveData() {
        view?.apply {
            // Returns without saving when the current view has no btnSetting, so nothing is read
            // from a layout that lacks the form.
            if (findViewById<Button>(R.id.btnSetting) == null) return
            val data = CarInfoData()
            data.carNum = findViewById<EditText>(R.id.etCarNum).text.toString()
            data.carNumColor = findViewById<Spinner>(R.id.spColor).selectedItemPosition
            data.pulse = findViewById<EditText>(R.id.etPulse).text.toString().let {
                // An empty field counts as 0. Text that is not an Int, such as "12a" or a number
                // beyond Int range, shows the pulse error and leaves saveData entirely, because
                // apply and run are inlined and this return exits the function. In that case
                // setCarInfo is not called.
                if (it.isNotEmpty()) it.toIntOrNull() ?: run { showToast(context, getString(R.string.pulse_error)); return } else 0
            }
            data.initMile = findViewById<EditText>(R.id.etInitMile).text.toString().let {
                if (it.isNotEmpty()) it.toIntOrNull() ?: run { showToast(context, getString(R.string.init_mile_error)); return } else 0
            }
            Log.d(TAG, "CarInfoData:$data")
            mPresenter?.setCarInfo(data)
        }
    }

    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")
        view?.apply {
            VehicleKeyboardHelper.bind(findViewById<EditText>(R.id.etCarNum))
            findViewById<Button>(R.id.btnSetting).setOnClickListener {
                val data = CarInfoData()
                data.carNum = findViewById<EditText>(R.id.etCarNum).text.toString()
                // A plate that fails isCarNumberNO shows a toast and aborts this click only,
                // before any other field is read.
                data.carNum?.apply {
                    if (!InputCheckUtil.isCarNumberNO(this)) {
                        showToast(context, getString(R.string.car_number_error))
                        return@setOnClickListener
                    }
                }
                data.carNumColor = findViewById<Spinner>(R.id.spColor).selectedItemPosition
                try {
                    data.pulse = findViewById<EditText>(R.id.etPulse).text.toString().let {
                        // Both an empty field and the literal text "null" become 0. Any other
                        // non-integer makes toInt throw, and the catch below turns that into the
                        // pulse error.
                        if (it.isNotEmpty() && it != "null") it.toInt() else 0
                    }
                } catch (e: Exception) {
                    showToast(context, getString(R.string.pulse_error))
                    return@setOnClickListener
                }
                try {
                    data.initMile = findViewById<EditText>(R.id.etInitMile).text.toString().let {
                        if (it.isNotEmpty()) it.toInt() else 0
                    }
                } catch (e: Exception) {
                    showToast(context, getString(R.string.init_mile_error))
                    return@setOnClickListener
                }
                Log.d(TAG, "CarInfoData:$data")
                mPresenter?.setCarInfo(data)
            }
            findViewById<Spinner>(R.id.spColor).setPopupBackgroundResource(R.color.black_60)
        }
        onUserVisible()
    }

    override fun onGetCarInfo(data: CarInfoData) {
        view?.apply {
            val etCarNum = findViewById<EditText>(R.id.etCarNum)
            etCarNum?.setText(data.carNum ?: "")
            val spColor = resources.getStringArray(R.array.car_num_color)
            // Selects the spinner item only when carNumColor equals an index of the colour array;
            // with 5 entries, a value of 7 or null leaves the spinner unchanged.
            spColor.forEachIndexed { index, s ->
                if (data.carNumColor == index) {
                    findViewById<Spinner>(R.id.spColor)?.setSelection(index)
                }
            }
            val etPulse = findViewById<EditText>(R.id.etPulse)
            // A null pulse or mileage is written as "0", matching how an empty field is read back
            // when saving.
            etPulse?.setText((data.pulse ?: 0).toString())
            val etInitMile = findViewById<EditText>(R.id.etInitMile)
            etInitMile?.setText((data.initMile ?: 0).toString())
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "$TAG onDestroy hashCode:${hashCode()}")
    }
}
