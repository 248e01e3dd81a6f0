/*
 * Builds a settings screen whose buttons, spinners, radio group and toggles send device commands
 * through the presenter, and whose widgets are filled from misc-info and BSD common-config
 * replies. lazyInitData attaches every listener, registers for heartbeats and calls onUserVisible,
 * which requests both data sets. The onGetMiscInfo and onGetBsdCommonConfig callbacks cache each
 * reply in a field. Later widget listeners change that cached object and send it back. Until a
 * reply arrives the fields are null, so the matching listeners return without sending anything.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import com.dalrelor.common.R
import com.dalrelor.common.bean.BsdCommonConfigData
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.LanguageData
import com.dalrelor.common.bean.MiscInfoData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.WifiPassword
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentOtherSettingContract
import com.dalrelor.common.mvp.presenterImpl.FragmentOtherSettingPresenterImpl
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.LanguageUtil
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.getpicture.utils.JKFile
import java.io.File
import java.util.Locale

/**
 * The optional callback runs when the app-version row is held down long enough.
 * setTouchFiveSeconds can replace it after construction.
 */
class FragmentOtherSetting (
    private var touchFiveSeconds: (() -> Unit)? = null
) : FragmentOtherSettingContract.FragmentOtherSettingView(), HeartbeatManager.HeartbeatListener {

    private val TAG = "FragmentOtherSetting"

    private val maxSpeed = 200
    private var speedData: SpeedData? = null
    /**
     * Holds the last reply from onGetMiscInfo. The DSM, language and operator handlers change this
     * object in place before sending it, so it also tracks values the user has picked.
     */
    private var miscInfoData: MiscInfoData? = null
    /**
     * Holds the last reply from onGetBsdCommonConfig. The icon and toggle handlers change it in
     * place but send objects with only one field set.
     */
    private var bsdConfigData: BsdCommonConfigData? = null
    /**
     * Holds the device languages with entries labelled "chinese" or "Chinese" removed. A
     * device-language spinner position is an index into this list, not into the reply's full
     * langList.
     */
    private var languageList: List<LanguageData> = mutableListOf()
    private val mLongTouchInterval = 3000L //持续触摸，判定为长按的触摸时间
    /**
     * Set on each ACTION_DOWN on the version row. The long-press check measures the hold time from
     * this value.
     */
    private var touchStartTime = 0L
    /**
     * Re-armed on ACTION_DOWN and set once the callback fires, so one press invokes
     * touchFiveSeconds at most once.
     */
    private var hasTouchOff = false

    fun setTouchFiveSeconds(listener: (() -> Unit)?) {
        touchFiveSeconds = listener
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * An empty message only hides the loading dialog. A non-empty message shows a toast and does
     * not call hideLoadingDialog here.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()){
            showToast(context, msg)
        } else hideLoadingDialog()
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()){
            showToast(context, msg)
        }else hideLoadingDialog()
    }

    /**
     * Also called at the end of lazyInitData. Each time the page becomes visible, the heartbeat
     * starts and fresh misc info and BSD config are requested.
     */
    override fun onUserVisible() {
        HeartbeatManager.start()
        mPresenter?.getMiscInfo()
        mPresenter?.getBsdCommonConfig()
    }

    /**
     * Only stops the heartbeat. The listener stays registered until onDestroy, and onHeartbeat
     * checks visibility itself.
     */
    override fun onUserInvisible() {
        HeartbeatManager.stop()
    }

    override fun initInjector(): FragmentOtherSettingContract.FragmentOtherSettingPresenter?
    {
        return FragmentOtherSettingPresenterImpl()
    }

    override fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): View {
        // The !! needs a non-null inflater and throws if it gets null.
        val contentView = inflater!!.inflate(R.layout.fragment_other_setting,container,false)
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener that lazyInitData added.
        HeartbeatManager.removeHeartbeatListener(this)
    }

    override fun lazyInitData() {
        // The screen-saver row is shown when display info is absent or screensaverCustom is 1. Any
        // other value hides it.
        if (HeartbeatManager.getDisplayInfo() != null){
            if (HeartbeatManager.getDisplayInfo()!!.screensaverCustom == 1){
                requireView().findViewById<LinearLayout>(R.id.llScreenSaverSetting).visibility = View.VISIBLE
            } else{
                requireView().findViewById<LinearLayout>(R.id.llScreenSaverSetting).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llScreenSaverSetting).visibility = View.VISIBLE
        }
        //重启
        requireView().findViewById<Button>(R.id.btnRestart).setOnClickListener {
            // The restart command is sent only from the confirm button. Cancel just closes the
            // dialog.
            ToastDialog(requireContext()).apply {
                setContent(getString(R.string.please_sure_to_reboot_device))
                setNegativeButton(getString(R.string.cancel)) {
                    dismiss()
                }
                setPositiveButton(getString(R.string.confirm)) {
                    dismiss()
                    mPresenter?.restartDevice()
                }
            }.show()
        }

        //重置
        requireView().findViewById<Button>(R.id.btnReset).setOnClickListener {
            // The reset command is sent only after confirmation, just like restart.
            ToastDialog(requireContext()).apply {
                setContent(getString(R.string.please_sure_to_reset_device))
                setNegativeButton(getString(R.string.cancel)) {
                    dismiss()
                }
                setPositiveButton(getString(R.string.confirm)) {
                    dismiss()
                    mPresenter?.resetDevice()
                }
            }.show()
        }

        //日志
        requireView().findViewById<Button>(R.id.btnLog).setOnClickListener {
            mPresenter?.showPushLogDialog()
        }
        //升级
        requireView().findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            mPresenter?.showUpdateDialog()
        }
        //参数配置
        requireView().findViewById<Button>(R.id.btnConfig).setOnClickListener {
            mPresenter?.showConfigSettingDialog()
        }
        //图片导出
        requireView().findViewById<Button>(R.id.btnPicExport).setOnClickListener {
            mPresenter?.showAlarmPicExportDialog()
        }
        //全部文件导出
        requireView().findViewById<Button>(R.id.btnAllFileExport).setOnClickListener {
            mPresenter?.showAlarmAllFileExportDialog()
        }
        //屏保设置
        requireView().findViewById<Button>(R.id.btnScreenSaverSetting).setOnClickListener {
            mPresenter?.showScreenSaverSetting()
        }
        //语音文件
        requireView().findViewById<Button>(R.id.btnVoiceFile).setOnClickListener {
            mPresenter?.showVoiceFileDialog()
        }
        //wifi密码
        requireView().findViewById<Button>(R.id.btnWifiPwd).setOnClickListener {
            showWifiPwdDialog()
        }
        // Maps radio ids to install-position codes: left 1, middle 0, right 2, anything else -1.
        // onGetMiscInfo uses the inverse mapping.
        requireView().findViewById<RadioGroup>(R.id.rg_dsm_position).setOnCheckedChangeListener { _, id ->
            val instPos = when (id) {
                R.id.rb_dsm_left -> 1
                R.id.rb_dsm_middle -> 0
                R.id.rb_dsm_right -> 2
                else -> -1
            }
            val info = miscInfoData
            // The equality check stops a write-back when onGetMiscInfo calls check() for the value
            // it just received. It also does nothing before the first reply arrives.
            if (info == null || instPos == info.instPos) return@setOnCheckedChangeListener
            info.instPos = instPos
            mPresenter?.setMiscInfo(info)
        }
        //设备语言
        requireView().findViewById<Spinner>(R.id.spDeviceLanguage).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // This fires after the adapter and selection are set in onGetMiscInfo.
                    // Matching the current language then returns, so no request is echoed back. An
                    // out-of-range position is ignored as well.
                    val info = miscInfoData
                    if(info == null) return
                    if(languageList.size <= position) return
                    if(languageList[position].value == info.language) return
                    info.language = languageList[position].value
                    mPresenter?.setMiscInfo(info)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit

            }
        }
        //应用语言
        val languageSetting = LanguageUtil.getLanguageSetting(context)
        // Position 0 is chosen when the saved app language has the same language code as
        // simplified Chinese. Every other language picks position 1. The selection is set before
        // the listener is attached.
        if (Locale.SIMPLIFIED_CHINESE.language == languageSetting.language){
            requireView().findViewById<Spinner>(R.id.spAppLanguage).setSelection(0)
        } else {
            requireView().findViewById<Spinner>(R.id.spAppLanguage).setSelection(1)
        }
        requireView().findViewById<Spinner>(R.id.spAppLanguage).apply {
            onItemSelectedListener = OtherSettingLocaleSelectedListener(languageSetting,this@FragmentOtherSetting)
        }

        //应用版本号
        requireView().findViewById<TextView>(R.id.tvAppVersion).text = activity?.packageManager?.getPackageInfo(activity?.packageName, 0)?.versionName

        // On ACTION_DOWN the start time is recorded. On UP or MOVE, a hold longer than
        // mLongTouchInterval fires the callback once. Example: a down at 0 ms and a move at 3001
        // ms fires it, and later moves in the same press do nothing. A finger held still fires
        // only on release. Returning true consumes every event.
        requireView().findViewById<LinearLayout>(R.id.llAppVersion).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN){
                hasTouchOff = false
                touchStartTime = System.currentTimeMillis()
            } else if(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_MOVE) {
                if(System.currentTimeMillis() - touchStartTime > mLongTouchInterval && !hasTouchOff){
                    hasTouchOff = true
                    touchFiveSeconds?.invoke()
                }
            }
            true
        }

        //车辆icon
        requireView().findViewById<Spinner>(R.id.spBsdCameraIcon).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val info = bsdConfigData
                    if(info == null) return
                    // Equal values are skipped only when vehicleIcon is non-null, so a null cached
                    // value lets any position, even 0, be sent. The spinner position itself is
                    // stored as the icon code.
                    if(info.vehicleIcon != null && position == info.vehicleIcon) return
                    info.vehicleIcon = position
                    mPresenter?.setBsdCommonConfig(BsdCommonConfigData(vehicleIcon = info.vehicleIcon))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit

            }
        }

        //校准框
        requireView().findViewById<com.zcw.togglebutton.ToggleButton>(R.id.tbBsdCalibrateRect).setOnToggleChanged {
            val info = bsdConfigData
            if(info == null) return@setOnToggleChanged
            // The toggle state is sent as 1 or 0. Only calibrationZoneOsd is set in the request
            // object.
            info.calibrationZoneOsd = if(it) 1 else 0
            mPresenter?.setBsdCommonConfig(BsdCommonConfigData(calibrationZoneOsd = info.calibrationZoneOsd))
        }

        //识别框
        requireView().findViewById<com.zcw.togglebutton.ToggleButton>(R.id.tbBsdDetectRect).setOnToggleChanged {
            val info = bsdConfigData
            if(info == null) return@setOnToggleChanged
            // This works like the calibration toggle, but sends only detectZoneOsd.
            info.detectZoneOsd = if(it) 1 else 0
            mPresenter?.setBsdCommonConfig(BsdCommonConfigData(detectZoneOsd = info.detectZoneOsd))
        }

        //操作者设置
        requireView().findViewById<Button>(R.id.btnOperator).setOnClickListener {
            showOperatorDialog()
        }

        // The listener is added before onUserVisible starts the heartbeat. Heartbeats that come
        // while the page is hidden are still received but ignored.
        HeartbeatManager.addHeartbeatListener(this)
        onUserVisible()
    }

    override fun onHeartbeat(data: HeartbeatData) {
        if (isVisibleToUser) {
            // Forwards the heartbeat's logMode to the presenter only while the page is visible. A
            // missing logMode is sent as 0.
            mPresenter?.pullFileStateChange(data.logMode?:0)
        }
    }

    override fun onGetMiscInfo(data: MiscInfoData) {
        miscInfoData = data

        //DSM
        when (data.instPos) {
            0 -> requireView().findViewById<RadioGroup>(R.id.rg_dsm_position).check(R.id.rb_dsm_middle)
            1 -> requireView().findViewById<RadioGroup>(R.id.rg_dsm_position).check(R.id.rb_dsm_left)
            2 -> requireView().findViewById<RadioGroup>(R.id.rg_dsm_position).check(R.id.rb_dsm_right)
        }

        // A null langList gives an empty list, so the device-language spinner becomes empty.
        languageList = data.langList?.filter { it.lang != "chinese" && it.lang != "Chinese"  }?.toMutableList() ?: mutableListOf<LanguageData>()

        val languageAdapter = ArrayAdapter(requireContext(), R.layout.item_spinner_text, languageList)
        requireView().findViewById<Spinner>(R.id.spDeviceLanguage).apply {
            adapter = languageAdapter
            // The current language is looked up in the full langList and then located in the
            // filtered list. Example: langList [chinese/zh, english/en] with language en gives
            // index 0. If the match was filtered out or not found, indexOf returns -1.
            setSelection(languageList.indexOf(data.langList?.find { it.value == data.language }))
        }

        // 0 maps to index 0 and 1..12 map to the same index. -12..-1 map to 12 - timeZone, for
        // example -3 to 15 and -12 to 24. The array therefore needs at least 25 entries. Values
        // outside -12..12 give an empty string.
        val timeZoneStr = if(data.timeZone == 0) resources.getStringArray(R.array.timezone)[0]
        else if (data.timeZone in 1..12) resources.getStringArray(R.array.timezone)[data.timeZone]
        else if (data.timeZone in -12..-1) resources.getStringArray(R.array.timezone)[12 - data.timeZone]
        else ""

        // timeDate is multiplied by 1000 before formatting, so a timestamp in seconds becomes
        // milliseconds. Without timeType 1 and a timeDate, the time-zone text is shown instead.
        if (data.timeType == 1 && data.timeDate != null){
            requireView().findViewById<TextView>(R.id.tvDeviceTime).text = DateUtil.getSystemTime(data.timeDate?.times(1000))
        } else {
            requireView().findViewById<TextView>(R.id.tvDeviceTime).text = timeZoneStr
        }

        // The operator button appears only when operator_enable is exactly 1.
        if(data.operator_enable == 1){
            requireView().findViewById<Button>(R.id.btnOperator).visibility = View.VISIBLE
        }else{
            requireView().findViewById<Button>(R.id.btnOperator).visibility = View.GONE
        }
    }

    override fun onGetBsdCommonConfig(data: BsdCommonConfigData) {
        bsdConfigData = data

        // These rows are shown only once a config reply exists. Until then the icon and toggle
        // handlers could only return early anyway.
        requireView().findViewById<LinearLayout>(R.id.llBsdCameraIcon).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llBsdCalibrateRect).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llBsdDetectRect).visibility = View.VISIBLE

        // A null vehicleIcon selects position 0. The spinner listener then still sends 0, because
        // its equality check needs a non-null cached value.
        requireView().findViewById<Spinner>(R.id.spBsdCameraIcon).setSelection(data.vehicleIcon?:0)

        if(data.calibrationZoneOsd == 1)
            requireView().findViewById<com.zcw.togglebutton.ToggleButton>(R.id.tbBsdCalibrateRect).setToggleOn()
        else
            requireView().findViewById<com.zcw.togglebutton.ToggleButton>(R.id.tbBsdCalibrateRect).setToggleOff()

        if(data.detectZoneOsd == 1)
            requireView().findViewById<com.zcw.togglebutton.ToggleButton>(R.id.tbBsdDetectRect).setToggleOn()
        else
            requireView().findViewById<com.zcw.togglebutton.ToggleButton>(R.id.tbBsdDetectRect).setToggleOff()

    }

    /**
     * The dialog can be closed only with its buttons. The code field is prefilled from the cached
     * operator_code, or left empty when there is no cached value.
     */
    private fun showOperatorDialog(){
        ToastDialog(requireContext()).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            val view = LayoutInflater.from(context).inflate(R.layout.holder_operator_setting,null)
            view.findViewById<EditText>(R.id.etCode).setText(miscInfoData?.operator_code?:"")

            view.findViewById<Button>(R.id.btnImport).setOnClickListener {
                // A path that does not exist shows a toast and changes nothing. Otherwise the
                // file's text is cached as the RSA key and sent right away with operator_id,
                // without waiting for confirm.
                JKFile.ChoiceFilePath(activity) { path ->
                    val file = File(path)
                    if(!file.exists()){
                        showToast(view.context, view.context.getString(R.string.file_not_exist) + ":" + path)
                        return@ChoiceFilePath
                    }

                    view.findViewById<TextView>(R.id.tvChoosePath).text = path
                    miscInfoData?.rsa_pubkey = file.readText()
                    mPresenter?.setMiscInfo(MiscInfoData(operator_id = miscInfoData?.operator_id, rsa_pubkey = file.readText()))
                }
            }
            view.findViewById<Button>(R.id.btnExport).setOnClickListener {
                // Writes the cached key, or an empty string, to rsa_pubkey.txt in the chosen
                // folder, replacing any file with that name.
                JKFile.ChoiceFolderPath(activity) { path ->
                    if(!File(path).exists()){
                        showToast(view.context, view.context.getString(R.string.file_not_exist) + ":" + path)
                        return@ChoiceFolderPath
                    }

                    view.findViewById<TextView>(R.id.tvChoosePath).text = path
                    val file = File(path,"rsa_pubkey.txt")
                    file.writeText(miscInfoData?.rsa_pubkey?:"")
                }
            }

            setMainView(view)
            setNegativeButton(context.getString(R.string.cancel)) {
                dismiss()
            }
            setPositiveButton(context.getString(R.string.confirm)) {
                // Sends only operator_id and the edited code. The cached operator_code is not
                // updated here, so reopening the dialog shows the old code until the next
                // onGetMiscInfo.
                mPresenter?.setMiscInfo(MiscInfoData(operator_id = miscInfoData?.operator_id, operator_code = findViewById<EditText>(R.id.etCode).text.toString()))

                dismiss()
            }
        }.show()
    }

    /**
     * Wifi密码设置弹窗
     */
    private fun showWifiPwdDialog(){
        ToastDialog(requireContext()).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setTitle(context.getString(R.string.wifi_password_setting))
            val view = LayoutInflater.from(context).inflate(R.layout.holder_wifi_password_setting,null)
            setMainView(view)
            setNegativeButton(context.getString(R.string.cancel)) {
                dismiss()
            }
            setPositiveButton(context.getString(R.string.confirm)) {
                val password = findViewById<EditText>(R.id.etPassword).text.toString()
                val confirmPassword = findViewById<EditText>(R.id.etConfirmPassword).text.toString()
                // On a mismatch or a short password the handler returns before dismiss, so the
                // dialog stays open for correction. The mismatch is checked first.
                if(password != confirmPassword){
                    showToast(context, context.getString(R.string.password_not_match))
                    return@setPositiveButton
                }
                // Passwords shorter than 8 characters are rejected, for example a matching pair
                // "abc123" of length 6. Only a valid password is sent as a WifiPassword.
                if(password.length < 8){
                    showToast(context, context.getString(R.string.password_length_error))
                    return@setPositiveButton
                }
                mPresenter?.setWifiPassword(WifiPassword(password))
                dismiss()
            }
        }.show()
    }
}
