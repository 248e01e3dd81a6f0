/*
 * Shows the vehicle settings form, fills it from server data and sends the edited values back
 * through the presenter. Becoming visible asks the presenter for vehicle types (only while none
 * are cached) and for the car info, and the replies arrive in onGetVehicleType and onGetCarInfo.
 * Both replies store their data in fields that the save button reads later. Either reply may come
 * first, so each one re-applies the vehicle type spinner selection once the other's data is
 * present. The save handler checks the inputs in a fixed order and stops at the first failure with
 * a toast, so setCarInfo is called only when every check passes.
 */
package com.dalrelor.common.ui.setting

import android.app.DatePickerDialog
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.dalrelor.common.R
import com.dalrelor.common.bean.CarInfoData
import com.dalrelor.common.bean.CarNumColorData
import com.dalrelor.common.bean.VehicleTypeList
import com.dalrelor.common.mvp.contract.FragmentCarInfoContract
import com.dalrelor.common.mvp.presenterImpl.FragmentCarInfoPresenterImpl
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.InputCheckUtil
import com.dalrelor.common.util.LanguageUtil
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.vehiclekeyboardview.VehicleKeyboardHelper
import java.util.Calendar
import java.util.regex.Pattern

class FragmentCarInfo: FragmentCarInfoContract.FragmentCarInfoView() {

    private val TAG = "FragmentCarInfo"

    /**
     * Latest car info from the server. On save, its carNumColorList maps the spColor position to a
     * colour value; while it is null, the saved carNumColor stays null.
     */
    private var carInfoData: CarInfoData? = null
    /**
     * Cached vehicle types. Once set, onUserVisible stops requesting them, and on save the spType
     * position is mapped through this list.
     */
    private var vehicleTypeList: VehicleTypeList? = null

    /**
     * Each request shows the loading dialog, which is closed in the success or error callbacks
     * below.
     */
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * An empty message hides the loading dialog; a non-empty one is shown as a toast instead.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Vehicle types are fetched only once per fragment instance, but car info is reloaded on every
     * call.
     */
    override fun onUserVisible() {
        // 获取车辆类型
        if (vehicleTypeList == null) {
            mPresenter?.getVehicleType()
        }
        // 获取车辆信息
        mPresenter?.getCarInfo()
    }

    override fun initInjector(): FragmentCarInfoContract.FragmentCarInfoPresenter = FragmentCarInfoPresenterImpl()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // The double-bang throws if no inflater is passed in.
        return inflater!!.inflate(R.layout.fragment_carinfo, container, false)
    }

    override fun lazyInitData() {

        Log.d(TAG, "$TAG lazyInitData")
        // 根据语言设置车牌号输入键盘
        val locale = LanguageUtil.getLanguageSetting(context)
        // The vehicle plate keyboard is attached only when the language code ends with "zh"; other
        // languages keep the normal keyboard.
        if (locale.language.endsWith("zh")) {
            VehicleKeyboardHelper.bind(requireView().findViewById(R.id.etCarNum))
        }

        requireView().findViewById<EditText>(R.id.etInstDate).setOnClickListener {
            // 上车时间弹窗
            showDatePicker()
        }

        // Builds a fresh CarInfoData from the form. An exception not caught by the inner handlers,
        // such as a spinner position outside its list, falls to the outer catch and shows the
        // generic please_input_params toast.
        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {

            try {
                val carInfo = CarInfoData()
                carInfo.carNum = requireView().findViewById<EditText>(R.id.etCarNum).text.toString()
                val locale = LanguageUtil.getLanguageSetting(context)
                if (locale.language.endsWith("zh")) {
                    // 中文环境下校验车牌号码
                    if (!InputCheckUtil.isCarNumberNO(carInfo.carNum!!)) {
                        showToast(context, getString(R.string.car_number_error))
                        return@setOnClickListener
                    }
                }
                // The spinner position indexes the stored colour list, so both must come from the
                // same onGetCarInfo call. With no car info loaded, the colour is left null.
                carInfo.carNumColor = carInfoData?.carNumColorList?.get(requireView().findViewById<Spinner>(R.id.spColor).selectedItemPosition)?.value
                carInfo.provinceId = requireView().findViewById<EditText>(R.id.etProvince).text.toString()
                carInfo.cityId = requireView().findViewById<EditText>(R.id.etCity).text.toString()
                // Falls back to type index 0 when the type list has not loaded yet.
                carInfo.vehicleTypeIndex = vehicleTypeList?.vehicleType?.get(requireView().findViewById<Spinner>(R.id.spType).selectedItemPosition)?.index ?: 0
                try {
                    val height = requireView().findViewById<EditText>(R.id.etCarHeight).text.toString()
                    // An empty field is saved as 0. Text that is not an integer, for example
                    // "3.5", throws and shows car_height_error.
                    carInfo.height = if (height.isNotEmpty()) height.toInt() else 0
                } catch (e: Exception) {
                    showToast(context, getString(R.string.car_height_error))
                    return@setOnClickListener
                }
                carInfo.carCode = requireView().findViewById<EditText>(R.id.etCode).text.toString()
                // Requires exactly 17 characters, each a digit or an uppercase letter other than
                // I, O and Q. An empty field fails too, so this code is mandatory.
                if (!Pattern.matches("^[A-HJ-NPR-Z\\d]{17}\$", carInfo.carCode)) {
                    showToast(context, getString(R.string.car_code_error))
                    return@setOnClickListener
                }
                try {
                    val pulse = requireView().findViewById<EditText>(R.id.etPulse).text.toString()
                    // Same rule as height: empty gives 0, and a non-integer shows pulse_error.
                    carInfo.pulse = if (pulse.isNotEmpty()) pulse.toInt() else 0
                } catch (e: Exception) {
                    showToast(context, getString(R.string.pulse_error))
                    return@setOnClickListener
                }
                try {
                    val initMile = requireView().findViewById<EditText>(R.id.etInitMile).text.toString()
                    // Same rule again: empty gives 0, and a non-integer shows init_mile_error.
                    carInfo.initMile = if (initMile.isNotEmpty()) initMile.toInt() else 0
                } catch (e: Exception) {
                    showToast(context, getString(R.string.init_mile_error))
                    return@setOnClickListener
                }
                carInfo.instDate = DateUtil.utcToTimeLong(requireView().findViewById<EditText>(R.id.etInstDate).text.toString(), "yyyy-MM-dd")
                // A parsed value of 0 is sent as -1 instead.
                if (carInfo.instDate != null && carInfo.instDate == 0L) {
                    // 上车时间为0时置为-1
                    carInfo.instDate = -1
                }
                // The load state is the raw spinner position, which is how onGetCarInfo maps it
                // back onto the car_carry_info entries.
                carInfo.loadState = requireView().findViewById<Spinner>(R.id.spCarry).selectedItemPosition

                val manufacturerID = requireView().findViewById<EditText>(R.id.etManufacturerId).text.toString()
                // Optional terminal fields are assigned only when filled in, so a blank field
                // leaves the CarInfoData default untouched.
                if (manufacturerID.isNotEmpty()) carInfo.manufacturerID = manufacturerID
                val terminalID = requireView().findViewById<EditText>(R.id.etTerminalId).text.toString()
                if (terminalID.isNotEmpty()) carInfo.terminalID = terminalID
                val terminalModel = requireView().findViewById<EditText>(R.id.etTerminalModel).text.toString()
                if (terminalModel.isNotEmpty()) carInfo.terminalModel = terminalModel
                mPresenter?.setCarInfo(carInfo)

            } catch (e: Exception) {
                showToast(context, getString(R.string.please_input_params))
            }
        }

        // Toggles the optional section between GONE and VISIBLE. Any state other than GONE counts
        // as shown.
        requireView().findViewById<TextView>(R.id.tvOption).setOnClickListener {
            // 展开/收起选填内容
            if (requireView().findViewById<LinearLayout>(R.id.llOption).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.llOption).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llOption).visibility = View.GONE
            }
        }

        // Starts the first data load once all listeners are in place.
        onUserVisible()
    }

    private fun showDatePicker() {
        // The calendar starts at the current date. Picking a date replaces only year, month and
        // day, and month is 0-based on both the picker and the Calendar.
        val instance = Calendar.getInstance()
        // API 24 and above use the platform DatePickerDialog, which writes the field as soon as a
        // date is set.
        if (Build.VERSION.SDK_INT >= 24) {
            DatePickerDialog(
                requireContext(),
                DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                    instance[year, month] = dayOfMonth
                    requireView().findViewById<EditText>(R.id.etInstDate).setText(
                        DateUtil.getSystemDate(instance.time)
                    )
                },
                instance[Calendar.YEAR],
                instance[Calendar.MONTH],
                instance[Calendar.DAY_OF_MONTH]
            ).show()
        } else {
            // Older API levels embed a DatePicker in a ToastDialog. Changes update the local
            // calendar live, but the field is written only on confirm; cancel discards them,
            // because the calendar is local to this call.
            val toastDialog = ToastDialog(requireContext())
            toastDialog.setTitle(getString(R.string.time_picker))
            val dataPickerView = LayoutInflater.from(toastDialog.context).inflate(R.layout.holder_date, null)
            val datePicker = dataPickerView.findViewById<DatePicker>(R.id.datePicker)
            datePicker.init(
                instance[Calendar.YEAR],
                instance[Calendar.MONTH],
                instance[Calendar.DAY_OF_MONTH]
            ) { _: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                instance[year, month] = dayOfMonth
            }
            toastDialog.setMainView(dataPickerView)
            toastDialog.setNegativeButton(getString(R.string.cancel), null)
            toastDialog.setPositiveButton(getString(R.string.confirm)) { view: View? ->
                toastDialog.dismiss()
                requireView().findViewById<EditText>(R.id.etInstDate).setText(
                    DateUtil.getSystemDate(instance.time)
                )
            }
            toastDialog.show()
        }
    }

    override fun onGetCarInfo(data: CarInfoData) {

        // With no colour list from the server, a default list is used with values 0 to 4.
        if (data.carNumColorList == null) {
            data.carNumColorList = listOf(
                CarNumColorData(getString(R.string.car_num_color_null), 0),
                CarNumColorData(getString(R.string.car_num_color_blue), 1),
                CarNumColorData(getString(R.string.car_num_color_yellow), 2),
                CarNumColorData(getString(R.string.car_num_color_black), 3),
                CarNumColorData(getString(R.string.car_num_color_white), 4)
            )
        }

        // Stored before the spinner is filled so that a later save maps positions through this
        // same list.
        carInfoData = data
        // 车牌颜色
        data.carNumColorList?.let {
            requireView().findViewById<Spinner>(R.id.spColor)?.adapter = ArrayAdapter(requireContext(), R.layout.item_spinner_text, it)
            // Selects the entry whose value equals the saved colour. If none match, the spinner
            // keeps its default position.
            it.forEachIndexed { index, it ->
                if (data.carNumColor != null && data.carNumColor == it?.value) {
                    requireView().findViewById<Spinner>(R.id.spColor).setSelection(index)
                }
            }
        }
        // 车牌号码
        requireView().findViewById<EditText>(R.id.etCarNum).setText(data.carNum ?: "")
        // 车辆省份
        requireView().findViewById<EditText>(R.id.etProvince).setText(data.provinceId ?: "")
        // 市域
        requireView().findViewById<EditText>(R.id.etCity).setText(data.cityId ?: "")
        // 车辆限高
        requireView().findViewById<EditText>(R.id.etCarHeight).setText((data.height ?: 0).toString())
        // 车辆代码
        requireView().findViewById<EditText>(R.id.etCode).setText(data.carCode ?: "")
        // 脉冲数
        requireView().findViewById<EditText>(R.id.etPulse).setText((data.pulse ?: 0).toString())
        // 初始里程数
        requireView().findViewById<EditText>(R.id.etInitMile).setText((data.initMile ?: 0).toString())
        // 上车时间
        requireView().findViewById<EditText>(R.id.etInstDate).setText(DateUtil.getSystemDate(data.instDate ?: 0L))
        // 载客状态
        resources.getStringArray(R.array.car_carry_info).forEachIndexed { index, _ ->
            if (data.loadState != null && index == data.loadState) {
                // A state is selected only if it lies within the car_carry_info array. For
                // example, a loadState of 1 selects the second entry, and an out-of-range value
                // leaves the selection unchanged.
                requireView().findViewById<Spinner>(R.id.spCarry).setSelection(index)
            }
        }
        // 终端ID号
        requireView().findViewById<EditText>(R.id.etTerminalId).setText(data.terminalID ?: "")
        // 终端型号
        requireView().findViewById<EditText>(R.id.etTerminalModel).setText(data.terminalModel ?: "")
        // 制造商ID号
        requireView().findViewById<EditText>(R.id.etManufacturerId).setText(data.manufacturerID ?: "")
        // 车辆类型
        vehicleTypeList?.let { typeList ->
            typeList.vehicleType?.forEachIndexed { index, it ->
                if (data.vehicleTypeIndex != null && data.vehicleTypeIndex == it.index) {
                    // Applied only if the types are already cached; otherwise onGetVehicleType
                    // applies the selection when they arrive.
                    requireView().findViewById<Spinner>(R.id.spType).setSelection(index)
                }
            }
        }
    }

    override fun onGetVehicleType(vehicleTypeList: VehicleTypeList) {
        this.vehicleTypeList = vehicleTypeList
        // Caches the list first so the save handler maps positions against it. A null vehicleType
        // list gives an empty spinner.
        requireView().findViewById<Spinner>(R.id.spType)?.adapter = ArrayAdapter(requireView().findViewById<Spinner>(R.id.spType).context, R.layout.item_spinner_text, vehicleTypeList.vehicleType ?: emptyList())
        // Covers car info arriving before the types by re-selecting the saved vehicleTypeIndex now
        // that the adapter exists.
        carInfoData?.let {
            vehicleTypeList.vehicleType?.forEachIndexed { index, it ->
                if (carInfoData?.vehicleTypeIndex != null && carInfoData?.vehicleTypeIndex == it.index) {
                    requireView().findViewById<Spinner>(R.id.spType).setSelection(index)
                }
            }
        }

    }
}
