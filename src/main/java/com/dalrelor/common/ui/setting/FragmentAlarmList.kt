/*
 * Shows and edits a device's alarm settings: per-alarm entries split into four tabbed lists, three
 * master switches, two volume counters, two effective-speed counters and two five-step sensitivity
 * radio groups. Reads start in lazyInitData or onUserVisible and go through the presenter, which
 * answers through onGetAlarmData for the lists and switches and through onGetAlarmParam for the
 * counters and sensitivities. Writes go the other way: switches, adapter callbacks, counter text
 * changes and confirmed radio choices each send one presenter request carrying only the changed
 * value. alarmParamData is the shared baseline, and it is stored before the controls are filled,
 * so the change listeners see no difference and send nothing while the device's own values are
 * displayed. initRecyclerView must run before any data callback, because onGetAlarmData and
 * initTab use its lateinit adapters.
 */
package com.dalrelor.common.ui.setting

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.AlarmSettingAdapter
import com.dalrelor.common.bean.AlarmEnableData
import com.dalrelor.common.bean.AlarmEnableInfo
import com.dalrelor.common.bean.AlarmParamData
import com.dalrelor.common.bean.AlarmSpeedAndReportData
import com.dalrelor.common.bean.SenseInfo
import com.dalrelor.common.mvp.contract.FragmentAlarmContract
import com.dalrelor.common.mvp.presenterImpl.FragmentAlarmPresenterImpl
import com.dalrelor.common.util.FPTextWatcher
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_alarm.*

/**
 * 自定义报警模块的Fragment
 */
class FragmentAlarmList: FragmentAlarmContract.FragmentAlarmView() {
    private val TAG = "FragmentAlarm"
    // Full list from the last onGetAlarmData call made while the fragment was visible, kept before
    // it is split by type.
    private var alarmDataList:List<SenseInfo>? = null
    // Baseline of the last received or accepted parameter values; it is null until onGetAlarmParam
    // runs, and while it is null every counter watcher and radio listener returns before sending
    // anything.
    private var alarmParamData: AlarmParamData? = null
    // Each of the four adapters is created once in initRecyclerView and refilled by
    // onGetAlarmData; initTab reads their data to decide which tabs exist.
    private lateinit var dsmAlarmSettingAdapter: AlarmSettingAdapter
    private lateinit var adasAlarmSettingAdapter: AlarmSettingAdapter
    private lateinit var otherAlarmSettingAdapter: AlarmSettingAdapter
    private lateinit var abnormalAlarmSettingAdapter: AlarmSettingAdapter

    // These limits are enforced only by the up and down buttons and are inclusive: with tvSpeech
    // at 63 the up button changes nothing, and at 0 the down button changes nothing.
    private val maxSpeechVoice = 0x3F//0-63
    private val maxMicVol = 0x7F//-128~127
    private val minMicVol = -0x80
    // Shared by the ADAS and DSM speed counters, and both of those counters also stop at 0.
    private val maxSpeed = 200//0-200

    // The loading dialog stays up until an empty message arrives through requestNetworkSuccess or
    // requestNetworkError, or until the fragment is destroyed.
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    // A non-empty message is only toasted and does not close the loading dialog.
    @SuppressLint("SetTextI18n")
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }else{
            //若传入空字符串，则隐藏加载弹窗
            hideLoadingDialog()
        }
    }

    // Same handling as requestNetworkSuccess: an error with text is toasted and the loading dialog
    // stays open.
    override fun requestNetworkError(msg: String) {
        //若error为空字符串，则隐藏加载弹窗
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }else{
            //若传入空字符串，则隐藏加载弹窗
            hideLoadingDialog()
        }
    }

    // Closes the loading dialog after the base teardown so it does not stay on screen once the
    // fragment is gone.
    override fun onDestroy() {
        super.onDestroy()
        hideLoadingDialog()
    }

    // Issues both reads, and their answers arrive separately through onGetAlarmData and
    // onGetAlarmParam; nothing here fixes the order in which the two answers come back.
    override fun onUserVisible() {
        //获取报警开关和灵敏度设置
        mPresenter?.getAlarmSense()
        //查询音量和报警设置
        mPresenter?.getAlarmParam()
    }

    override fun initInjector(): FragmentAlarmContract.FragmentAlarmPresenter {
        return FragmentAlarmPresenterImpl()
    }

    // The !! makes a null inflater throw a NullPointerException; attachToRoot is false, so the
    // view is returned without being added to container.
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        val contentView = inflater!!.inflate(R.layout.fragment_alarm, container, false)
        return contentView
    }

    // Wires every control and calls onUserVisible last, because the adapters created by
    // initRecyclerView must exist before any data callback uses them. Each master switch sends an
    // AlarmEnableData that names only its own field.
    @SuppressLint("SetTextI18n")
    override fun lazyInitData() {
        //初始化报警列表
        initRecyclerView()
        //DSM总开关设置
        toggleDsm.setOnToggleChanged {
            //调用接口，发送设置DSM总开关请求
            mPresenter?.setAlarmEnable(AlarmEnableData(dsm = if (it) 1 else 0))
        }
        //ADAS总开关设置
        toggleAdas.setOnToggleChanged {
            //调用接口，发送设置ADAS总开关请求
            mPresenter?.setAlarmEnable(AlarmEnableData(adas = if (it) 1 else 0))
        }
        //四路盲区开关设置
        toggle4Bsd.setOnToggleChanged {
            //调用接口，发送设置四路盲区开关请求
            mPresenter?.setAlarmEnable(AlarmEnableData(quadrupleBsd = if (it) 1 else 0))
        }

        //提示音量
        btnSpeechUp.setOnClickListener {
            //增加提示音量
            val speechVol = try{
                tvSpeech.text.toString().toInt()
            }catch (e:Exception){
               0
            }
            // The up and down buttons only change the text, and the tvSpeech watcher below does
            // the sending, so each accepted click produces one request. Text that does not parse
            // counts as 0, so an up click turns it into 1.
            if (speechVol < maxSpeechVoice) {
                tvSpeech.text = (speechVol + 1).toString()
            }
        }
        btnSpeechDown.setOnClickListener {
            //减小提示音量
            val speechVol = try{
                tvSpeech.text.toString().toInt()
            }catch (e:Exception){
               0
            }
            if (speechVol > 0) {
                tvSpeech.text = (speechVol - 1).toString()
            }
        }
        // Runs on every text change, including the ones made by onGetAlarmParam, and sends only
        // when the parsed number differs from the baseline. Example: the device reports volume 20,
        // and alarmParamData already holds 20 when tvSpeech becomes 20, so nothing is sent; one up
        // click makes 21, which differs, so 21 becomes the new baseline and is sent as volume.
        tvSpeech.addTextChangedListener(FPTextWatcher {
            var speechVol = try{
                tvSpeech.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            if (alarmParamData == null) return@FPTextWatcher
            // When the device reports no volume, the row is hidden and the text shows 0; this
            // check keeps that 0 from being sent.
            if (alarmParamData?.volume == null) return@FPTextWatcher
            if (speechVol == alarmParamData?.volume) return@FPTextWatcher
            // The baseline is updated before the request is made, so a repeated change to the same
            // number is ignored.
            alarmParamData?.volume = speechVol
            //提示音量修改
            mPresenter?.setAlarmParam(AlarmParamData(volume = speechVol))
        })
        //内部收音音量
        btnMicUp.setOnClickListener {
            val inputvol = try{
                tvMic.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            // Example: at 127 the up button does nothing, at -128 the down button does nothing,
            // and text that does not parse is read as 0, so a down click gives -1.
            if (inputvol < maxMicVol) {
                tvMic.text = (inputvol + 1).toString()
            }
        }
        btnMicDown.setOnClickListener {
            val inputvol = try{
                tvMic.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            if (inputvol > minMicVol) {
                tvMic.text = (inputvol - 1).toString()
            }
        }
        // Same compare, store and send sequence as the speech watcher, applied to inputvol.
        tvMic.addTextChangedListener(FPTextWatcher {
            var inputvol = try{
                tvMic.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            if (alarmParamData == null) return@FPTextWatcher
            if (alarmParamData?.inputvol == null) return@FPTextWatcher
            if (inputvol == alarmParamData?.inputvol) return@FPTextWatcher
            alarmParamData?.inputvol = inputvol
            //收音音量修改
            mPresenter?.setAlarmParam(AlarmParamData(inputvol = inputvol))
        })
        //ADAS的生效车速
        btnAdasSpeedUp.setOnClickListener {
            val adasSpeed = try{
                tvAdasSpeed.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            // Example: at 200 an up click is ignored; at 199 it gives 200, which the watcher then
            // sends as adasActivitySpeed.
            if (adasSpeed < maxSpeed) {
                tvAdasSpeed.text = (adasSpeed + 1).toString()
            }
        }
        btnAdasSpeedDown.setOnClickListener {
            val adasSpeed = try{
                tvAdasSpeed.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            if (adasSpeed > 0) {
                tvAdasSpeed.text = (adasSpeed - 1).toString()
            }
        }
        tvAdasSpeed.addTextChangedListener(FPTextWatcher {
            var adasSpeed = try{
                tvAdasSpeed.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            if (alarmParamData == null) return@FPTextWatcher
            if (alarmParamData?.adasActivitySpeed == null) return@FPTextWatcher
            if (adasSpeed == alarmParamData?.adasActivitySpeed) return@FPTextWatcher
            alarmParamData?.adasActivitySpeed = adasSpeed
            //ADAS生效车速修改
            mPresenter?.setAlarmParam(AlarmParamData(adasActivitySpeed = adasSpeed))
        })
        //DSM的生效车速
        btnDsmSpeedUp.setOnClickListener {
            val dsmSpeed = try{
                tvDsmSpeed.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            if (dsmSpeed < maxSpeed) {
                tvDsmSpeed.text = (dsmSpeed + 1).toString()
            }
        }
        btnDsmSpeedDown.setOnClickListener {
            val speechVol =  try{
                tvDsmSpeed.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            if (speechVol > 0) {
                tvDsmSpeed.text = (speechVol - 1).toString()
            }
        }
        tvDsmSpeed.addTextChangedListener(FPTextWatcher {
            var dsmSpeed = try{
                tvDsmSpeed.text.toString().toInt()
            }catch (e:Exception){
                0
            }
            // With a null alarmParamData this safe call also yields null, so this one check covers
            // the case that the other watchers test separately.
            if (alarmParamData?.dsmActivitySpeed == null) return@FPTextWatcher
            if (dsmSpeed == alarmParamData?.dsmActivitySpeed) return@FPTextWatcher
            alarmParamData?.dsmActivitySpeed = dsmSpeed
            //DSM生效车速修改
            mPresenter?.setAlarmParam(AlarmParamData(dsmActivitySpeed = dsmSpeed))
        })
        //ADAS灵敏度设置
        rg_alarm_sensor.setOnCheckedChangeListener { group, checkedId ->
            val checkIntValue = when(checkedId){
                R.id.rb_alarm_sensor_1 -> 1
                R.id.rb_alarm_sensor_2 -> 2
                R.id.rb_alarm_sensor_3 -> 3
                R.id.rb_alarm_sensor_4 -> 4
                R.id.rb_alarm_sensor_5 -> 5
                else -> {
                    // Any other id, such as -1 when the group has no selection, falls back to the
                    // stored value; when a value is stored, that fallback matches the baseline and
                    // the check below ends the listener without a dialog.
                    alarmParamData?.adasSensitivity ?: 1
                }
            }
            if (alarmParamData == null) return@setOnCheckedChangeListener
            // This check also keeps the listener quiet when onGetAlarmParam checks a button,
            // because the baseline was set first and the values match.
            if (alarmParamData?.adasSensitivity == checkIntValue) return@setOnCheckedChangeListener
            //弹窗提示
            val toastDialog = ToastDialog(requireContext())
            toastDialog.setContent(getString(R.string.please_confirm_to_set_all_alarm_sensor))
            // Cancelling re-checks the button for the stored value, which fires this listener
            // again; that value now matches the baseline, so no second dialog opens. If the stored
            // value is outside 1 to 5, no button is re-checked and the user's choice stays
            // selected.
            toastDialog.setNegativeButton(getString(R.string.cancel)) {
                when(alarmParamData?.adasSensitivity){
                    1 -> {
                        rb_alarm_sensor_1.isChecked = true
                    }
                    2 -> {
                        rb_alarm_sensor_2.isChecked = true
                    }
                    3 -> {
                        rb_alarm_sensor_3.isChecked = true
                    }
                    4 -> {
                        rb_alarm_sensor_4.isChecked = true
                    }
                    5 -> {
                        rb_alarm_sensor_5.isChecked = true
                    }
                }
                toastDialog.dismiss()
            }
            // The baseline moves only on confirm, and the request then carries only
            // adasSensitivity.
            toastDialog.setPositiveButton(getString(R.string.confirm)) {
                toastDialog.dismiss()
                if (alarmParamData != null) {
                    alarmParamData?.adasSensitivity = checkIntValue
                    //ADAS灵敏度修改
                    mPresenter?.setAlarmParam(AlarmParamData(adasSensitivity = checkIntValue))
                }
            }
            // With back presses and outside touches disabled, the dialog closes only through
            // cancel or confirm, so one of those two paths always settles the choice.
            toastDialog.setCancelable(false)
            toastDialog.setCanceledOnTouchOutside(false)
            toastDialog.show()
        }

        //DSM灵敏度设置
        rg_dsm_alarm_sensor.setOnCheckedChangeListener { group, checkedId ->
            val checkIntValue = when(checkedId){
                R.id.rb_dsm_alarm_sensor_1 -> 1
                R.id.rb_dsm_alarm_sensor_2 -> 2
                R.id.rb_dsm_alarm_sensor_3 -> 3
                R.id.rb_dsm_alarm_sensor_4 -> 4
                R.id.rb_dsm_alarm_sensor_5 -> 5
                else -> {
                    // Same fallback, compare and dialog flow as the ADAS group, applied to
                    // dsmSensitivity.
                    alarmParamData?.dsmSensitivity ?: 1
                }
            }
            if (alarmParamData == null) return@setOnCheckedChangeListener
            if (alarmParamData?.dsmSensitivity == checkIntValue) return@setOnCheckedChangeListener
            //弹窗提示
            val toastDialog = ToastDialog(requireContext())
            toastDialog.setContent(getString(R.string.please_confirm_to_set_all_alarm_sensor))
            toastDialog.setNegativeButton(getString(R.string.cancel)) {
                when(alarmParamData?.dsmSensitivity){
                    1 -> {
                        rb_dsm_alarm_sensor_1.isChecked = true
                    }
                    2 -> {
                        rb_dsm_alarm_sensor_2.isChecked = true
                    }
                    3 -> {
                        rb_dsm_alarm_sensor_3.isChecked = true
                    }
                    4 -> {
                        rb_dsm_alarm_sensor_4.isChecked = true
                    }
                    5 -> {
                        rb_dsm_alarm_sensor_5.isChecked = true
                    }
                }
                toastDialog.dismiss()
            }
            toastDialog.setPositiveButton(getString(R.string.confirm)) {
                toastDialog.dismiss()
                if (alarmParamData != null) {
                    alarmParamData?.dsmSensitivity = checkIntValue
                    //DSM灵敏度修改
                    mPresenter?.setAlarmParam(AlarmParamData(dsmSensitivity = checkIntValue))
                }
            }
            toastDialog.setCancelable(false)
            toastDialog.setCanceledOnTouchOutside(false)
            toastDialog.show()
        }
        //点击使用模拟数据
        llAlarmList.setOnClickListener {
            // Sample data is loaded only when fastClick(4) returns true and the DSM list is still
            // empty, so it does not replace entries already in that list.
            if (fastClick(4)) {
                val list = dsmAlarmSettingAdapter.data
                if (list.isNullOrEmpty()) {
                    testData()
                }
            }
        }
        //进入页面后立即获取数据
        onUserVisible()
    }

    // Builds sample entries and passes them through onGetAlarmData, the same path real presenter
    // data takes, so they are split into tabs and shown only if the fragment is visible.
    private fun testData() {
        val senseInfoList = mutableListOf<SenseInfo>()
        senseInfoList.add(
            SenseInfo(
                0,
                3,
                10,
                10,
                -1,
                null,
                null,
                false,
                true,
                null,
                null,
                4,
                100,
                "疲劳闭眼",
                AlarmEnableInfo(100, 4, "疲劳闭眼", 1),
                AlarmSpeedAndReportData(4, "疲劳闭眼", 100, 10, 1,0, 1),
            )
        )
        senseInfoList.add(
            SenseInfo(
                0,
                3,
                10,
                10,
                -1,
                null,
                null,
                false,
                true,
                null,
                null,
                5,
                100,
                "疲劳眨眼",
                AlarmEnableInfo(100, 5, "疲劳眨眼", 1),
                AlarmSpeedAndReportData(5, "疲劳眨眼", 100, 10, 1, 0,1),
            )
        )
        senseInfoList.add(
            SenseInfo(
                0,
                3,
                10,
                10,
                -1,
                null,
                null,
                false,
                true,
                null,
                null,
                6,
                100,
                "疲劳打哈欠",
                AlarmEnableInfo(100, 6, "疲劳打哈欠", 1),
                AlarmSpeedAndReportData(6, "疲劳打哈欠", 100, 10, 1, 0,1),
            )
        )
        // The top-level list holds two entries, and the first of them also receives the
        // three-entry senseInfoList as an extra constructor argument.
        val senseInfoList1 = mutableListOf<SenseInfo>()
        senseInfoList1.add(
            SenseInfo(
                0,
                3,
                10,
                10,
                -1,
                null,
                null,
                false,
                true,
                null,
                null,
                4,
                100,
                "疲劳闭眼",
                AlarmEnableInfo(100, 4, "疲劳闭眼", 1),
                AlarmSpeedAndReportData(4, "疲劳闭眼", 100, 10, 1,0, 1),
                senseInfoList,
            )
        )
        senseInfoList1.add(
            SenseInfo(
                0,
                3,
                10,
                10,
                -1,
                null,
                null,
                false,
                true,
                -1,
                -1,
                7,
                100,
                "车道偏移报警",
                AlarmEnableInfo(100, 7, "车道偏移报警", 1),
                AlarmSpeedAndReportData(7, "车道偏移报警", 100, 10, 1, 0,1),
            )
        )

        onGetAlarmData(senseInfoList1,AlarmEnableData(0, 0))
    }

    /**
     * 初始化RecycleView
     */
    private fun initRecyclerView() {
        // Sets up four lists the same way, and each adapter passes its three change callbacks to
        // the presenter with their values unchanged.
        var layoutManager: RecyclerView.LayoutManager
        //DSM报警开关
        layoutManager = LinearLayoutManager(rlvDsmAlarm.context)
        rlvDsmAlarm.layoutManager = layoutManager
        rlvDsmAlarm.setHasFixedSize(false)
        rlvDsmAlarm.isNestedScrollingEnabled = false//禁止滑动
        // Because the adapter starts empty, initTab finds no data and adds no tab for this list
        // until onGetAlarmData fills it.
        val dsmAdapter = AlarmSettingAdapter(emptyList())
        dsmAdapter.setEnableLoadMore(false)//不支持自动加载
        dsmAdapter.setOnSenseChangeListener {
            //调用接口，发送设置DSM的报警灵敏度
            mPresenter?.setAlarmSense(it)
        }
        dsmAdapter.setOnEnableChangeListener {
            //调用接口，发送设置DSM的报警开关的开关
            mPresenter?.setAlarmEnable(it)
        }
        dsmAdapter.setOnSpeedAndReportChangeListener {
            //调用接口，发送设置DSM的报警生效速度和上报
            mPresenter?.setAlarmSpeedAndReport(it)
        }
        // The lateinit field is assigned only here; onGetAlarmData and initTab would throw if they
        // ran before this point.
        dsmAlarmSettingAdapter = dsmAdapter
        rlvDsmAlarm.adapter = dsmAlarmSettingAdapter
        //ADAS报警开关
        layoutManager = LinearLayoutManager(rlvAdasAlarm.context)
        rlvAdasAlarm.layoutManager = layoutManager
        rlvAdasAlarm.setHasFixedSize(false)
        rlvAdasAlarm.isNestedScrollingEnabled = false//禁止滑动
        val adasAdapter = AlarmSettingAdapter(emptyList())
        adasAdapter.setEnableLoadMore(false)//不支持自动加载
        adasAdapter.setOnSenseChangeListener {
            //调用接口，发送设置ADAS的报警灵敏度
            mPresenter?.setAlarmSense(it)
        }
        adasAdapter.setOnEnableChangeListener {
            //调用接口，发送设置ADAS的报警开关的开关
            mPresenter?.setAlarmEnable(it)
        }
        adasAdapter.setOnSpeedAndReportChangeListener {
            //调用接口，发送设置ADAS的报警生效速度和上报
            mPresenter?.setAlarmSpeedAndReport(it)
        }
        adasAlarmSettingAdapter = adasAdapter
        rlvAdasAlarm.adapter = adasAlarmSettingAdapter
        //其他报警设置
        layoutManager = LinearLayoutManager(rlvOtherAlarm.context)
        rlvOtherAlarm.layoutManager = layoutManager
        rlvOtherAlarm.setHasFixedSize(false)
        rlvOtherAlarm.isNestedScrollingEnabled = false//禁止滑动
        val otherAdapter = AlarmSettingAdapter(emptyList())
        otherAdapter.setEnableLoadMore(false)//不支持自动加载
        otherAdapter.setOnSenseChangeListener {
            //调用接口，发送设置其他报警项的报警灵敏度
            mPresenter?.setAlarmSense(it)
        }
        otherAdapter.setOnEnableChangeListener {
            //调用接口，发送设置其他报警项的报警开关的开关
            mPresenter?.setAlarmEnable(it)
        }
        otherAdapter.setOnSpeedAndReportChangeListener {
            //调用接口，发送设置其他报警项的报警生效速度和上报
            mPresenter?.setAlarmSpeedAndReport(it)
        }
        otherAlarmSettingAdapter = otherAdapter
        rlvOtherAlarm.adapter = otherAlarmSettingAdapter

        //异常报警设置
        layoutManager = LinearLayoutManager(rlvAbnormalAlarm.context)
        rlvAbnormalAlarm.layoutManager = layoutManager
        rlvAbnormalAlarm.setHasFixedSize(false)
        rlvAbnormalAlarm.isNestedScrollingEnabled = false//禁止滑动
        val abnormalAdapter = AlarmSettingAdapter(emptyList())
        abnormalAdapter.setEnableLoadMore(false)//不支持自动加载
        abnormalAdapter.setOnSenseChangeListener {
            //调用接口，发送设置异常报警项的报警灵敏度
            mPresenter?.setAlarmSense(it)
        }
        abnormalAdapter.setOnEnableChangeListener {
            //调用接口，发送设置异常报警项的报警开关的开关
            mPresenter?.setAlarmEnable(it)
        }
        abnormalAdapter.setOnSpeedAndReportChangeListener {
            //调用接口，发送设置异常报警项的报警生效速度和上报
            mPresenter?.setAlarmSpeedAndReport(it)
        }
        abnormalAlarmSettingAdapter = abnormalAdapter
        rlvAbnormalAlarm.adapter = abnormalAlarmSettingAdapter
    }

    private fun initTab(){
        // Tabs are built once: after the first call that adds any tab, later data refreshes keep
        // the same tab set, even if a list becomes empty or gains entries.
        if (tabAlarm.tabCount != 0) return
        // Tabs and rlvList are appended in step, so tab position N always matches rlvList index N.
        // An empty category gets neither a tab nor a list entry, and the tabs after it shift down
        // by one.
        val rlvList = ArrayList<RecyclerView?>()
        tabAlarm.removeAllTabs()
        //DSM
        val dsmAdapterData = dsmAlarmSettingAdapter.data
        if (!dsmAdapterData.isNullOrEmpty()) {
            tabAlarm.addTab(tabAlarm.newTab().setText(getString(R.string.alarm_dsm_title)))
            rlvList.add(rlvDsmAlarm)
        }
        //ADAS
        val adasAdapterData = adasAlarmSettingAdapter.data
        if (!adasAdapterData.isNullOrEmpty()) {
            tabAlarm.addTab(tabAlarm.newTab().setText(getString(R.string.alarm_adas_title)))
            rlvList.add(rlvAdasAlarm)
        }
        //其他
        val otherAdapterData = otherAlarmSettingAdapter.data
        if (!otherAdapterData.isNullOrEmpty()) {
            tabAlarm.addTab(tabAlarm.newTab().setText(getString(R.string.alarm_other_title)))
            rlvList.add(rlvOtherAlarm)
        }
        //异常
        val abnormalAdapterData = abnormalAlarmSettingAdapter.data
        if (!abnormalAdapterData.isNullOrEmpty()) {
            tabAlarm.addTab(tabAlarm.newTab().setText(getString(R.string.alarm_abnormal_title)))
            rlvList.add(rlvAbnormalAlarm)
        }
        // The listener captures rlvList, so choosing a tab shows the list paired with it and hides
        // every other list in rlvList.
        tabAlarm.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                //只显示选中选项卡对应的列表
                rlvList.forEachIndexed { index, recyclerView ->
                    recyclerView?.visibility = if (index == tab?.position) View.VISIBLE else View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * 返回报警列表数据
     * @param data 报警列表数据
     * @param enableData 全局报警生效开关
     */
    @SuppressLint("SetTextI18n")
    override fun onGetAlarmData(data:List<SenseInfo>,enableData: AlarmEnableData) {
        // Data that arrives while the fragment is not visible is dropped entirely, switch states
        // included, so it appears only after a later fetch.
        if (this.isVisibleToUser) {
            //保存数据
            this.alarmDataList = data
            //DSM
            val dsmList = mutableListOf<SenseInfo>()
            // Each of the four passes scans the whole list with its own type test, so an entry
            // goes into every list whose test accepts it.
            data.forEach {
                if (it.isDsmType()) {
                    dsmList.add(it)
                }
            }
            // setNewData replaces the adapter's whole list, so entries missing from this response
            // disappear from the screen.
            dsmAlarmSettingAdapter.setNewData(dsmList)
            //ADAS
            val adasList = mutableListOf<SenseInfo>()
            data.forEach {
                if (it.isAdasType()) {
                    adasList.add(it)
                }
            }
            adasAlarmSettingAdapter.setNewData(adasList)
            //其他类型
            val otherList = mutableListOf<SenseInfo>()
            data.forEach {
                if (it.isOtherType()) {
                    otherList.add(it)
                }
            }
            otherAlarmSettingAdapter.setNewData(otherList)
            //异常类型
            val abnormalList = mutableListOf<SenseInfo>()
            data.forEach {
                if (it.isAbnormalType()) {
                    abnormalList.add(it)
                }
            }
            abnormalAlarmSettingAdapter.setNewData(abnormalList)

            //选项卡
            initTab()
            //ADAS总开关
            if (enableData.adas != 1) {
                // Any value other than 1, 0 included, shows the switch as off.
                toggleAdas.setToggleOff()
            } else {
                toggleAdas.setToggleOn()
            }
            //DSM总开关
            if (enableData.dsm != 1) {
                toggleDsm.setToggleOff()
            } else {
                toggleDsm.setToggleOn()
            }
            //四路盲区开关，可能为空
            if (enableData.quadrupleBsd != null) {
                // Example: quadrupleBsd 0 shows the row with the switch off, 1 shows it with the
                // switch on, and -1 or null hide the row.
                if (enableData.quadrupleBsd != -1) {
                    //1代表开启，0代表关闭，都显示此项
                    ll4Bsd.visibility = View.VISIBLE
                } else {
                    //等于-1的情况，不显示四路盲区开关
                    ll4Bsd.visibility = View.GONE
                }
            } else {
                //为null的情况，不显示四路盲区开关
                ll4Bsd.visibility = View.GONE
            }
            // The switch state is set even when the row is hidden, and it is off for -1 or null.
            if (enableData.quadrupleBsd != 1) {
                toggle4Bsd.setToggleOff()
            } else {
                toggle4Bsd.setToggleOn()
            }
        }
    }

    /**
     * 获取报警音量等设置
     */
    @SuppressLint("SetTextI18n")
    override fun onGetAlarmParam(data: AlarmParamData) {
        // Stored before the visibility check and before the controls are filled, so the text
        // watchers and radio listeners see equal values and send nothing back.
        alarmParamData = data
        // When the fragment is not visible, only the baseline is updated and the counters and
        // radio buttons keep what they showed before.
        if (this.isVisibleToUser) {
            //提示音量
            tvSpeech.text = (data.volume ?: 0).toString()
            //收音音量
            tvMic.text = (data.inputvol ?: 0).toString()
            //ADAS生效车速
            tvAdasSpeed.text = (data.adasActivitySpeed ?: 0).toString()
            //DSM生效车速
            tvDsmSpeed.text = (data.dsmActivitySpeed ?: 0).toString()
            //如果ADAS生效车速未返回，则不显示ADAS的生效车速
            if (data.adasActivitySpeed == null) {
                llAdasSpeed.visibility = View.GONE
            } else {
                llAdasSpeed.visibility = View.VISIBLE
            }
            if (data.dsmActivitySpeed == null) {
                llDsmSpeed.visibility = View.GONE
            } else {
                llDsmSpeed.visibility = View.VISIBLE
            }

            //如果收音音量未返回，则不显示收音音量
            if (data.inputvol == null) {
                llMic.visibility = View.GONE
            } else {
                llMic.visibility = View.VISIBLE
            }
            //如果提示音量音量未返回，则不显示提示音量音量
            if (data.volume == null) {
                llSpeech.visibility = View.GONE
            } else {
                llSpeech.visibility = View.VISIBLE
            }
            //灵敏度
            when (data.adasSensitivity) {
                // A sensitivity outside 1 to 5 checks no button, so the previous selection stays
                // in place.
                1 -> {
                    rb_alarm_sensor_1.isChecked = true
                }

                2 -> {
                    rb_alarm_sensor_2.isChecked = true
                }

                3 -> {
                    rb_alarm_sensor_3.isChecked = true
                }

                4 -> {
                    rb_alarm_sensor_4.isChecked = true
                }

                5 -> {
                    rb_alarm_sensor_5.isChecked = true
                }
            }
            when (data.dsmSensitivity) {
                1 -> {
                    rb_dsm_alarm_sensor_1.isChecked = true
                }

                2 -> {
                    rb_dsm_alarm_sensor_2.isChecked = true
                }

                3 -> {
                    rb_dsm_alarm_sensor_3.isChecked = true
                }

                4 -> {
                    rb_dsm_alarm_sensor_4.isChecked = true
                }

                5 -> {
                    rb_dsm_alarm_sensor_5.isChecked = true
                }
            }
        }
    }
}
