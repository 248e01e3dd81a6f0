/*
 * Presenter for the record screen: it searches recordings through the Retrofit API and walks the
 * user through a chain of dialogs, from picking a day and time range, to choosing segments or
 * alarms on a timeline, to picking an export target. Every request runs on the io scheduler,
 * delivers on the main thread and is bound to the view's lifecycle. The chain runs
 * showSearchVideoDialog, searchVideoInDay, showVideoTimelineDialog and showExportDialog. That last
 * step calls either exportVideo for a device-side USB export or exportVideo2Device, which polls
 * the export status every two seconds until a download url arrives. The fetched alarm type list is
 * state shared by the spinner and by the alarm row names, and the view feeds export status in
 * through setExportStatus.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.app.Activity
import android.app.TimePickerDialog
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.c019.log.MLog
import com.dalrelor.common.R
import com.dalrelor.common.adapter.AlarmVideoExportAdapter
import com.dalrelor.common.adapter.VideoTimelineAdapter
import com.dalrelor.common.bean.AlarmData
import com.dalrelor.common.bean.AlarmList
import com.dalrelor.common.bean.ExportVideoParams
import com.dalrelor.common.bean.PeripheralInfo
import com.dalrelor.common.bean.SearchVideoData
import com.dalrelor.common.bean.SearchVideoList
import com.dalrelor.common.bean.SearchVideoParams
import com.dalrelor.common.bean.SearchVideoResult
import com.dalrelor.common.bean.SpinnerAdapterData
import com.dalrelor.common.mvp.contract.FragmentRecordContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.getDp
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.getpicture.utils.JKFile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.text.substringAfterLast
import kotlin.text.substringBeforeLast
import org.kamranzafar.jtar.TarEntry
import org.kamranzafar.jtar.TarInputStream

class FragmentRecordPresenterImpl:FragmentRecordContract.FragmentRecordPresenter() {
    private val TAG = "FragmentRecordPresenterImpl"
    /**
     * Filled only by queryAlarmTypeList. While it is null, the alarm spinner is empty, selecting
     * in it changes nothing, and alarm rows get no alarmName.
     */
    private var mAlarmTypeList:AlarmList? = null
    /**
     * The timeline dialog's export button refuses to continue while this equals 1. Only
     * setExportStatus changes it.
     */
    private var mExportStatus = 0
    /**
     * Holds the status-polling subscription from exportVideoParam so that its own callbacks can
     * stop it. A second poll would overwrite the reference to the first one.
     */
    private var disposable: Disposable? = null

    override fun setExportStatus(status: Int) {
        mExportStatus = status
    }

    /**
     * Callers can check this to learn whether queryAlarmTypeList has succeeded yet, and so whether
     * alarm names are available.
     */
    override fun hasAlarmTypeList(): Boolean {
        return mAlarmTypeList != null
    }

    /**
     * One-shot search whose result goes straight to the view. Success first clears the view's
     * network state and then hands over the result; failure reports through ErrorHandler and then
     * marks the request as failed.
     */
    override fun searchVideo(data:SearchVideoParams) {
        Log.d(TAG, "searchVideo:$data")
        RetrofitHelper.api.searchVideo(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView.requestNetworkSuccess("")
                    mView.onSearchVideo(it)
                },{
                    ErrorHandler.handle(it, mView.requireContext())
                    mView.requestNetworkError("")
                })
    }

    /**
     * Starts an export and passes the raw response to onExportVideo. Unlike exportVideo2Device, it
     * shows no progress and starts no polling. It is the USB path of showExportDialog, with
     * exportMode set to 1.
     */
    override fun exportVideo(data: ExportVideoParams) {
        RetrofitHelper.api.exportVideo(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView.onExportVideo(it)
                },{
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }

    /**
     * The listener always fires exactly once: with a url on status 2, with the polled url or an
     * empty string on status -1, and with an empty string on a rejected request, a poll error or a
     * network failure. Only status 0 from the export request leads on to polling.
     */
    private fun exportVideo2Device(data: ExportVideoParams, listener:(String) -> Unit){
        mView.requestNetworkStart()
        RetrofitHelper.api.exportVideo(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Status 0 means the device accepted the export, so polling starts and its
                    // result passes through unchanged.
                    if(it.status == 0){
                        exportVideoParam{
                            listener(it)
                        }
                    } else {
                        mView.requestNetworkError(it.msg)
                        listener("")
                    }
                },{
                    ErrorHandler.handle(it, mView.requireContext())
                    listener("")
                })
    }

    /**
     * Polls queryExportStatus every two seconds, with the first query two seconds after
     * subscribing. Only statuses -1 and 2 end the poll, so any other status just waits for the
     * next tick. The poll also stops when the view's lifecycle ends, and then the listener is
     * never called.
     */
    private fun exportVideoParam(listener:(String) -> Unit){
        mView?.requestNetworkStart()
        disposable = Observable.interval(2, TimeUnit.SECONDS)
                .compose(mView.bindToLifecycle())
                .flatMap {
                    RetrofitHelper.api.queryExportStatus()
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it.status) {
                        -1 -> {
                            // Status -1 means the device reported failure. The listener still gets
                            // whatever url came back, or an empty string, so the caller can leave
                            // its progress state.
                            mView.requestNetworkError(it.msg)
                            listener(it.url?: "")
                            disposable?.dispose()
                        }
                        // Status 2 is the only success case that delivers a usable url to the
                        // listener.
                        2 -> {
                            mView.requestNetworkSuccess(mView.getString(R.string.get_url_succeed))
                            MLog.d("ExportVideo---", it.url)
                            listener(it.url?: "")
                            disposable?.dispose()
                        }
                    }
                },{
                    // The safe call skips error reporting when the view is no longer attached, but
                    // the listener and the dispose still run.
                    mView?.context?.let { context -> ErrorHandler.handle(it, context) }
                    mView.requestNetworkError("")
                    listener("")
                    disposable?.dispose()
                },{})
    }

    /**
     * A single status query whose result goes to the view. It does not touch the polling
     * subscription.
     */
    override fun queryExportStatus() {
        RetrofitHelper.api.queryExportStatus()
                .compose(mView.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView.onQueryExportStatus(it)
                },{
                    ErrorHandler.handle(it, mView.requireContext())
                })
    }

    /**
     * Errors are swallowed, so a failed fetch leaves the previous value in place, which is null if
     * no fetch ever succeeded.
     */
    override fun queryAlarmTypeList() {
        RetrofitHelper.api.getAlarmTypeList()
                .compose(mView.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mAlarmTypeList = it
                },{
                })
    }

    private fun testQueryAlarmTypeList():AlarmList{
        return AlarmList(listOf(AlarmData(1, 0, "告警1", 2,), AlarmData(2, 0, "告警2", 1)
                , AlarmData(3, 0, "BSDVisionAlarm_BACK_TOP_STOP", 3)),
                listOf(PeripheralInfo("Dsm", 1), PeripheralInfo("Adas", 2)
                        , PeripheralInfo("BSD", 3)))
    }

    /**
     * Same request as searchVideo, but the result opens the timeline dialog. The params go with it
     * so the dialog knows the storage type and time range that were searched.
     */
    private fun searchVideoInDay(data: SearchVideoParams){

        mView.requestNetworkStart()
        RetrofitHelper.api.searchVideo(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView.requestNetworkSuccess("")
                    showVideoTimelineDialog(data, it)
                },{
                    ErrorHandler.handle(it, mView.requireContext())
                    mView.requestNetworkError("")
                })
    }

    /**
     * 视频查询测试数据
     */
    private fun testVideoList():SearchVideoResult{
        val d1 = SearchVideoData(startTime = "2022-11-04 15:56:00", endTime = "2022-11-04 10:23:00")
        val d2 = SearchVideoData(startTime = "2022-11-04 18:56:00", endTime = "2022-11-04 16:23:00")
        val list1 = listOf(d1, d2)
        val v1  = SearchVideoList(id = 1, name = "ADAS", video = list1)

        val d3 = SearchVideoData(startTime = "2022-11-06 10:23:00", endTime = "2022-11-06 8:23:00")
        val list2 = listOf(d3)
        val v2  = SearchVideoList(id = 2, name = "DSM", video = list2)

        val d4 = SearchVideoData(startTime = "2022-11-09 04:23:00", endTime = "2022-11-09 00:00:00")
        val list3 = listOf(d4)
        val v3  = SearchVideoList(id = 3, name = "TEST", video = list3)

        val list4 = listOf(v1, v2, v3)

        val officeVideo1 = SearchVideoData(id = 1, alarmType = 1, startTime = "2022-11-04 15:56:00", endTime = "2022-11-04 10:23:00")
        val officeVideo2 = SearchVideoData(id = 2, alarmType = 2, startTime = "2022-11-06 17:56:00", endTime = "2022-11-06 16:23:00")
        val officeVideo3 = SearchVideoData(id = 3, alarmType = 3, startTime = "2022-11-09 19:33:00", endTime = "2022-11-09 18:23:00")
        val officeVideo4 = SearchVideoData(id = 4, alarmType = 3, startTime = "2022-11-11 19:33:00", endTime = "2022-11-11 18:23:00")
        val officeVideo5 = SearchVideoData(id = 5, alarmType = 3, startTime = "2022-11-14 19:33:00", endTime = "2022-11-14 18:23:00")
        val officeVideo6 = SearchVideoData(id = 6, alarmType = 3, startTime = "2022-11-15 19:33:00", endTime = "2022-11-15 18:23:00")
        val list5 = listOf(officeVideo1, officeVideo2, officeVideo3, officeVideo4, officeVideo5, officeVideo6)
        return  SearchVideoResult(main = list4, alarm = list5)
    }

    private fun testMainDialog(data: SearchVideoParams){

        showVideoTimelineDialog( data, SearchVideoResult(main = listOf(SearchVideoList(id = 1, name = "ADAS", video = listOf(SearchVideoData(startTime = "2022-11-04 15:56:00", endTime = "2022-11-04 10:23:00"), SearchVideoData(startTime = "2022-11-04 18:56:00", endTime = "2022-11-04 16:23:00"))),
                SearchVideoList(id = 2, name = "DSM", video = listOf(SearchVideoData(startTime = "2022-11-04 10:23:00", endTime = "2022-11-04 8:23:00")))
                , SearchVideoList(id = 3, name = "TEST", video = listOf(SearchVideoData(startTime = "2022-11-04 04:23:00", endTime = "2022-11-04 00:00:00"))))))
    }

    private fun testAlarmDialog(data: SearchVideoParams){
        val list = listOf(SearchVideoData(id = 1, alarmType = 1, startTime = "2022-11-04 15:56:00", endTime = "2022-11-04 10:23:00")
                , SearchVideoData(id = 2, alarmType = 2, startTime = "2022-11-04 17:56:00", endTime = "2022-11-04 16:23:00")
                , SearchVideoData(id = 3, alarmType = 3, startTime = "2022-11-04 19:33:00", endTime = "2022-11-04 18:23:00")
                , SearchVideoData(id = 4, alarmType = 3, startTime = "2022-11-04 19:33:00", endTime = "2022-11-04 18:23:00")
                , SearchVideoData(id = 5, alarmType = 3, startTime = "2022-11-04 19:33:00", endTime = "2022-11-04 18:23:00")
                , SearchVideoData(id = 6, alarmType = 3, startTime = "2022-11-04 19:33:00", endTime = "2022-11-04 18:23:00"))
        showVideoTimelineDialog(data, SearchVideoResult(alarm = list))
    }

    /**
     * Builds the query dialog for one day. The values chosen in it stay in local vars captured by
     * the listeners, and only the query button reads them.
     */
    override fun showSearchVideoDialog(year: Int, month: Int, day: Int) {
        val dialog = ToastDialog(mView.requireContext())
        // Month and day are zero-padded, so for year 2022, month 3 and day 7 the default range is
        // "2022-03-07 00:00:00" to "2022-03-07 23:59:59".
        var startTime = "$year-${if (month >= 10) month else "0$month"}-${if (day >= 10) day else "0$day"} 00:00:00"
        var endTime = "$year-${if (month >= 10) month else "0$month"}-${if (day >= 10) day else "0$day"} 23:59:59"
        var storageType = 1
        var alarmType: Int? = null
        var peripheralType: Int? = null
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitle(mView.getString(R.string.query_video_record))
        val holderView = LayoutInflater.from(dialog.context).inflate(R.layout.holder_search_video, null)
        // The label is not padded, so the same date shows as "2022-3-7".
        holderView.findViewById<TextView>(R.id.tvDate)?.text = year.toString() + "-" + month + "-" + day

        holderView.findViewById<EditText>(R.id.etStartTime).setOnClickListener {
            showTimePicker(year, month, day){
                holderView.findViewById<EditText>(R.id.etStartTime).setText(it)
                // A picked start of "08:30" becomes "2022-03-07 08:30:00".
                startTime = "$year-${if (month >= 10) month else "0$month"}-${if (day >= 10) day else "0$day"} $it:00"
            }
        }

        holderView.findViewById<EditText>(R.id.etEndTime).setOnClickListener {
            showTimePicker(year, month, day) {
                holderView.findViewById<EditText>(R.id.etEndTime).setText(it)
                // The end gets seconds 59, so a picked "17:45" becomes "2022-03-07 17:45:59" and
                // the whole end minute is included.
                endTime = "$year-${if (month >= 10) month else "0$month"}-${if (day >= 10) day else "0$day"} $it:59"
            }
        }

        // Each peripheral gets an entry whose name ends with the total-event string, and the alarm
        // types follow. With 2 peripherals and 3 alarm types, positions 0–1 are peripherals and
        // positions 2–4 are alarm types.
        val alarmList = arrayListOf<SpinnerAdapterData>()
        mAlarmTypeList?.peripheral?.forEach {
            alarmList.add(SpinnerAdapterData(it.peripheralType, "${it.peripheralName}${holderView.context.getString(
                    R.string.total_event)}"))
        }
        mAlarmTypeList?.alarmInfo?.forEach {
            alarmList.add(SpinnerAdapterData(it.alarmtype, it.alarmName))
        }
        // Before any selection event, the first entry's id is taken as peripheralType and
        // alarmType stays null.
        if(alarmList.isNotEmpty()){
            peripheralType = alarmList[0].id
        }
        holderView.findViewById<Spinner>(R.id.spAlarmType).adapter = ArrayAdapter(holderView.context, R.layout.item_spinner_text, alarmList)

        holderView.findViewById<Spinner>(R.id.spAlarmType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mAlarmTypeList?.let { alarm ->
                    // Peripherals come first in the spinner, so the position decides which list an
                    // entry belongs to. After a selection, exactly one of alarmType and
                    // peripheralType is set.
                    if (position < (alarm.peripheral?.size ?: 0)) {
                        peripheralType = alarmList[position].id
                        alarmType = null
                    } else {
                        alarmType = alarmList[position].id
                        peripheralType = null
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Record type positions map to storage types 1, 2 and 3. The alarm spinner is shown only
        // for storage type 3, which is the alarm search.
        holderView.findViewById<Spinner>(R.id.spRecordType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                storageType = position + 1
                holderView.findViewById<Spinner>(R.id.spAlarmType).visibility = if (storageType == 3) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        dialog.setMainView(holderView)
        dialog.setNegativeButton(dialog.context.getString(R.string.cancel), null)
        dialog.setPositiveButton(dialog.context.getString(R.string.query)){
            // A start equal to the end is accepted. A start later than the end shows a toast, and
            // the dialog stays open so the user can correct it.
            if(DateUtil.parseTime(startTime) > DateUtil.parseTime(endTime)){
                showToast(dialog.context, dialog.context.getString(R.string.start_time_bigger_than_end_time))
                return@setPositiveButton
            } else {
                dialog.dismiss()
            }
            // The query goes out with all five values, even though the alarm spinner is hidden for
            // storage types 1 and 2.
            searchVideoInDay(SearchVideoParams(storageType = storageType, alarmType = alarmType, startTime =  startTime, endTime = endTime, peripheralType = peripheralType))
        }
        dialog.show()
    }

    /**
     * Shows the search result as selectable rows. checkPosition collects the ids the row listeners
     * report, and the confirm button turns them into the export request.
     */
    private fun showVideoTimelineDialog(params: SearchVideoParams, result: SearchVideoResult){
        val dilog = ToastDialog(mView.requireContext())
        val checkPosition = arrayListOf<Int>()
        dilog.setCanceledOnTouchOutside(false)
        dilog.setCancelable(false)
        dilog.setTitle(mView.getString(R.string.query_video_record))
        val holderView = LayoutInflater.from(dilog.context).inflate(R.layout.holder_video_timeline, null)
        holderView.findViewById<RecyclerView>(R.id.rlvVideoTimeline).apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }

        when{
            // Storage type 1 reads result.main, and every other non-alarm type reads
            // result.backup. A null list shows no rows.
            params.storageType != 3 -> {
                val timeline = if(params.storageType == 1){
                    result.main
                } else {
                    result.backup
                }
                // More than five rows fix the list height at 200dp so the dialog doesn't grow past
                // the screen. Five or fewer rows keep the layout's own height.
                if((timeline?.size?: 0) > 5){
                    holderView.findViewById<RecyclerView>(R.id.rlvVideoTimeline).run {
                        layoutParams.height = getDp(200f).toInt()
                    }
                }
                val adapter = VideoTimelineAdapter(timeline.orEmpty().toMutableList()).apply {
                    // The searched range is handed to the adapter with the pattern "HH:mm".
                    startTime = DateUtil.getTimeFormatter(params.startTime, "HH:mm")
                    endTime = DateUtil.getTimeFormatter(params.endTime, "HH:mm")
                    setOnCheckListener(VideoCheckListener(checkPosition))
                }

                holderView.findViewById<RecyclerView>(R.id.rlvVideoTimeline).adapter = adapter
            }
            else -> {
                // The alarm view always uses the fixed 200dp height, whatever the row count.
                holderView.findViewById<RecyclerView>(R.id.rlvVideoTimeline).run {
                    layoutParams.height = getDp(200f).toInt()
                }
                val alarmList = arrayListOf<SearchVideoData>()
                // An extra entry is put at index 0 ahead of the alarms, so the alarm rows start at
                // index 1.
                alarmList.add(SearchVideoData(startTime = "", endTime = ""))
                // Alarms are sorted by start time using DateUtil.compareTime. A null alarm list
                // leaves only the index-0 entry.
                val sortArr = result.alarm?.sortedWith { o1, o2 -> DateUtil.compareTime(o1.startTime, o2.startTime) }
                sortArr?.forEach {
                    alarmList.add(it.apply {
                        // Each result object is changed in place, and its name is the one from the
                        // alarm type list with the matching type. Without a match or without the
                        // list, the name is null.
                        alarmName = mAlarmTypeList?.alarmInfo?.find { alarm -> alarm.alarmtype == it.alarmType }?.alarmName
                    })
                }
                val adapter = AlarmVideoExportAdapter(alarmList).apply {
                    setOnCheckListener(SelectedIdsCollector(checkPosition))
                }

                holderView.findViewById<RecyclerView>(R.id.rlvVideoTimeline).adapter = adapter
            }
        }

        dilog.setMainView(holderView)
        dilog.setNegativeButton(dilog.context.getString(R.string.cancel), null)
        dilog.setPositiveButton(dilog.context.getString(R.string.pull_config_info)){
            // A running export blocks the button, and so does an empty selection. In both cases
            // the dialog stays open.
            if(mExportStatus == 1){
                showToast(mView.context, dilog.context.getString(R.string.export_video_task_is_running))
                return@setPositiveButton
            } else if(checkPosition.isEmpty()){
                showToast(mView.context, dilog.context.getString(R.string.please_select_a_export_video))
                return@setPositiveButton
            }
            dilog.dismiss()
            // The checked ids become the export request.
            showExportDialog(ExportVideoParams(checkPosition, params.storageType, startTime = params.startTime, endTime = params.endTime))
        }
        dilog.show()
        // The width is set after show, so it applies to the window that is already displayed:
        // 500dp wide, with the height following its content.
        dilog.window?.setLayout(getDp(500f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Asks where the export goes. hasStart marks a download in progress, and the same reference is
     * also given to ExportDownloader.
     */
    private fun showExportDialog(params: ExportVideoParams){
        val dialog = ToastDialog(mView.requireContext())
        val hasStart = Ref.BooleanRef()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitle(dialog.context.getString(R.string.config_file))
        val view = LayoutInflater.from(dialog.context).inflate(R.layout.holder_video_export_dialog, null)
        // A chosen folder that does not exist only produces a toast and leaves the previous path
        // shown. A null choice changes nothing.
        view.findViewById<Button>(R.id.btnVideoPath).setOnClickListener {
            JKFile.ChoiceFolderPath(mView!!.activity as Activity, object : JKFile.JKChoiceListener{
                override fun FinishChoice(tPath: String?) {
                    tPath?.let {
                        val file = File(it)
                        if(!file.exists()){
                            showToast(view.context, view.context.getString(R.string.file_not_exist) + ":$it")
                            return
                        }
                        view.findViewById<TextView>(R.id.tvVideoPath).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tvVideoPath).text = tPath
                    }
                }
            })
        }
        // 单选按钮的资源 id
        view.findViewById<RadioGroup>(R.id.rgPath).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                // Choosing the app target shows the path label again, including any folder picked
                // before.
                R.id.rbApp -> {
                    view.findViewById<TextView>(R.id.tvVideoPath).visibility = View.VISIBLE

                }
                // INVISIBLE keeps the label's space in the layout, so the dialog does not change
                // size when the target is switched.
                R.id.rbUsb -> {
                    view.findViewById<TextView>(R.id.tvVideoPath).visibility = View.INVISIBLE
                    view.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.GONE
                }
            }
        }
        dialog.setMainView(view)
        // Cancel is refused while a download runs, so the dialog cannot be closed mid-transfer.
        dialog.setNegativeButton(dialog.context.getString(R.string.cancel)){
            if(hasStart.element) {
                showToast(dialog.context, dialog.context.getString(R.string.please_wait_for_upload_success))
                return@setNegativeButton
            } else {
                dialog.dismiss()
            }
        }
        // If neither radio button is checked, confirm does nothing.
        dialog.setPositiveButton(dialog.context.getString(R.string.confirm)){
            when{
                // rbApp downloads the export into the chosen folder; rbUsb has the device write it
                // to its USB drive, and the tab follows its progress.
                dialog.findViewById<RadioButton>(R.id.rbUsb).isChecked -> {
                    params.exportMode = 1
                    dialog.dismiss()
                    exportVideo(params)
                }
                dialog.findViewById<RadioButton>(R.id.rbApp).isChecked -> {
                    params.exportMode = 0
                    // The app path needs a folder shown in the label. An empty label stops the
                    // export with a toast.
                    val path = dialog.findViewById<TextView>(R.id.tvVideoPath).text.toString()
                    if(path.isEmpty()){
                        showToast(dialog.context, dialog.context.getString(R.string.please_select_file))
                        return@setPositiveButton
                    }
                    // Guards against a second tap starting another export while one is running.
                    if(hasStart.element){
                        return@setPositiveButton
                    }
                    dialog.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.VISIBLE
                    hasStart.element = true
                    // The downloader is built before the request, capturing the folder, the shared
                    // flag, this presenter, the view and the dialog, and it is then invoked with
                    // the url that polling delivers.
                    val downloader = ExportDownloader(path, hasStart, this, mView, dialog)
                    exportVideo2Device(params){ url ->
                        // The file at the url is downloaded into the chosen folder and unpacked;
                        // the dialog closes then. Without a url it stays open, so the user can retry.
                        if (url.isEmpty()) {
                            // Hiding the progress bar only covers the failure case here. The
                            // downloader is still called with the empty url.
                            dialog.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.GONE
                        }
                        downloader(url)
                    }
                }
            }
        }
        dialog.show()
    }

    /**
     * Delivers the chosen time as "HH:mm", so 9:05 gives "09:05". The date arguments only seed the
     * calendar.
     */
    private fun showTimePicker(year: Int, monthOfYear: Int, dayOfMonth: Int, listener: (String) -> Unit){
        // Calendar.set with three arguments keeps the current time of day, so the picker opens at
        // the current hour and minute.
        val time = Calendar.getInstance()
        time.set(year, monthOfYear, dayOfMonth)
        // From Android N the platform TimePickerDialog is used. Older versions get a ToastDialog
        // holding a 24-hour TimePicker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TimePickerDialog(mView.requireContext(), R.style.ThemeDialog, { _, hourOfDay, minute ->
                time[year, monthOfYear, dayOfMonth, hourOfDay, minute] = 0
                // The indexed set above is Calendar.set with seconds 0, so only the picked hour
                // and minute reach the formatter.
                val dateFormat = DateUtil.getSystemTime(time.time, "HH:mm")
                listener(dateFormat)
            }, time[Calendar.HOUR_OF_DAY], time[Calendar.MINUTE], true).show()
        } else {
            val dialog = ToastDialog(mView.requireContext())
            dialog.setTitle(mView.requireContext().getString(R.string.time_picker))
            val view = LayoutInflater.from(dialog.context).inflate(R.layout.holder_time, null)
            view.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)
            // On the older path each change only updates the calendar. The listener runs on
            // confirm alone, cancel delivers nothing, and confirming without a change delivers the
            // current time.
            view.findViewById<TimePicker>(R.id.timePicker).setOnTimeChangedListener { _, hourOfDay, minute ->
                time[year, monthOfYear, dayOfMonth, hourOfDay, minute] = 0
            }
            dialog.setMainView(view)
            dialog.setNegativeButton(mView.requireContext().getString(R.string.cancel), null)
            dialog.setPositiveButton(mView.requireContext().getString(R.string.confirm)) {
                dialog.dismiss()
                val dateFormat = DateUtil.getSystemTime(time.time, "HH:mm")
                listener(dateFormat)
            }
            dialog.show()
        }
    }

    /**
     * 解包
     */
    internal fun archiveTar(url: String) {
        // Files go into a folder named after the archive without its extension, so "/a/export.tar"
        // unpacks into "/a/export". If the path has no dot, the whole path is used.
        val destPath = url.substringBeforeLast(".")
        val tarIn = TarInputStream(BufferedInputStream(FileInputStream(url)))
        try {

        // The loop below starts from the second entry, so the first entry is never written out.
        var entry: TarEntry? = tarIn.nextEntry // 跳过第一个TarEntry
        entry = tarIn.nextEntry // 获取下一个TarEntry
        while (entry != null) {
            // A fresh 2 KB buffer is made for each entry and reused by the copy loop.
            val data = ByteArray(2048)

            val entryName = entry.name
            // Only the part after the last "/" is kept, so "x/y/clip.mp4" is written to
            // "/a/export/clip.mp4". Two entries with the same final name write to the same path,
            // and the later one overwrites the earlier.
            val entrySuffix = entryName.substringAfterLast("/")
            val mPath = "$destPath/$entrySuffix"
            JKFile.CreateDir( mPath)
            val fileOut = FileOutputStream(mPath)
            val os = BufferedOutputStream(fileOut)
            try {
            var count = 0
            // read returns -1 at the end of the current entry's data, which ends this entry's copy
            // before the next entry is fetched.
            while ((tarIn.read(data).also { count = it }) != -1) {
                os.write(data, 0, count)
            }
            os.flush() // 清空流
            } finally {
            os.close()
            }

            entry = tarIn.nextEntry
        }
        } finally {
        tarIn.close() // 关闭文件流
        }
        // The archive is deleted only after a full, error-free unpack. An exception thrown above
        // skips this line, and the archive stays.
        JKFile.DeleteFile(url) // 删除压缩包
    }

}
