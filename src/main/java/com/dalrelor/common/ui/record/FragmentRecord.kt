/*
 * Shows a month calendar that marks which days have main, backup or alarm video recordings, and
 * reports the progress of a video export. The year and month wheels set mYear and mMonth, reset
 * the calendar and ask the presenter for that month's records. onSearchVideo merges the result
 * into showVideoRecordList, which the calendar decorator reads to draw each day and the click
 * listener reads to decide whether to open a day's dialog. Export state comes from presenter
 * callbacks and from HeartbeatManager ticks, and it drives the llExport panel. The heartbeat runs
 * only while the page is visible, and the listener is added in lazyInitData and removed in
 * onDestroy.
 */
package com.dalrelor.common.ui.record

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import cn.aigestudio.datepicker.bizs.decors.DPDecor
import cn.aigestudio.datepicker.bizs.languages.CN
import cn.aigestudio.datepicker.bizs.languages.DPLManager
import cn.aigestudio.datepicker.bizs.languages.EN
import cn.aigestudio.datepicker.bizs.themes.DPBaseTheme
import cn.aigestudio.datepicker.bizs.themes.DPTManager
import cn.aigestudio.datepicker.cons.DPMode

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.dalrelor.common.R
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.NormalResult
import com.dalrelor.common.bean.SearchVideoData
import com.dalrelor.common.bean.SearchVideoList
import com.dalrelor.common.bean.SearchVideoParams
import com.dalrelor.common.bean.SearchVideoResult
import com.dalrelor.common.bean.ShowVideoRecordType
import com.dalrelor.common.bean.VideoExportStatus
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentRecordContract
import com.dalrelor.common.mvp.presenterImpl.FragmentRecordPresenterImpl
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.LanguageUtil
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast

import kotlinx.android.synthetic.main.fragment_record.*

import java.util.Calendar

class FragmentRecord : FragmentRecordContract.FragmentRecordView(), HeartbeatManager.HeartbeatListener {

    /**
     * Set only when this fragment's own export request is accepted, so a finished export (status
     * 2) shows the success panel only after an export was started here; otherwise the panel stays
     * hidden.
     */
    private var hasExportTask = false
    private val TAG = "FragmentRecord"
    private var mYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * One-based month (Calendar.MONTH is zero-based, hence the +1), which matches the wheel index
     * plus one and the datePicker.initDate argument.
     */
    private var mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1

    /**
     * One entry per day that has footage, with separate flags for main, backup and alarm; the
     * flags are only ever set to true, and entries are only ever added, so records from earlier
     * searches stay in the list.
     */
    private var showVideoRecordList = ArrayList<ShowVideoRecordType>()

    /**
     * 请求开始
     */
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * 请求成功
     *
     * @param msg
     */
    override fun requestNetworkSuccess(msg: String) {
        // A non-empty message is shown as a toast, which also dismisses the loading dialog; an
        // empty one only dismisses the dialog.
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
        pbLoading.visibility = GONE
    }

    /**
     * 请求错误
     *
     * @param msg
     */
    override fun requestNetworkError(msg: String) {
        // Same handling as requestNetworkSuccess; hiding pbLoading here also clears the in-flight
        // guard used by onUserVisible.
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
        pbLoading.visibility = GONE
    }

    override fun onUserVisible() {
        HeartbeatManager.start()
        // pbLoading doubles as an in-flight flag: it is shown here and hidden by the success or
        // error callback, so repeated visibility changes do not start a second month search while
        // one is pending.
        if (pbLoading.visibility == GONE) {
            pbLoading.visibility = VISIBLE
            searchVideo()
        } else {
            Log.d(TAG, "searchVideo is loading")
        }
        // The alarm type list is requested only until the presenter reports having it; onHeartbeat
        // repeats this check, so a failed first query is retried on later ticks.
        if (mPresenter != null && !mPresenter!!.hasAlarmTypeList()) {
            mPresenter?.queryAlarmTypeList()
        }
    }

    private fun searchVideo() {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, mYear)
        cal.set(Calendar.MONTH, mMonth - 1)
        // The month range is built from a lenient Calendar: the start is the 1st, then adding one
        // month and setting day 0 rolls back to the last day of the chosen month, e.g. mMonth = 2
        // in a leap year gives the 1st through the 29th.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        val startDate = DateUtil.getSystemDate(cal.time) + " 00:00:00"

        cal.add(Calendar.MONTH, +1)
        cal.set(Calendar.DAY_OF_MONTH, 0)
        val endDate = DateUtil.getSystemDate(cal.time) + " 23:59:59"
        val params = SearchVideoParams(endTime = endDate, startTime = startDate)
        mPresenter?.searchVideo(params)
    }

    override fun onUserInvisible() {
        // Stops the heartbeat while hidden; the listener stays registered until onDestroy, and
        // onHeartbeat also skips view updates when the page is not visible.
        HeartbeatManager.stop()
        hideLoadingDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        HeartbeatManager.removeHeartbeatListener(this)
    }

    override fun initInjector(): FragmentRecordContract.FragmentRecordPresenter {
        return FragmentRecordPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // Runs before inflation so the theme and language singletons are set up before the date
        // picker in the layout is created.
        setupDatePicker()
        return inflater!!.inflate(R.layout.fragment_record, container, false)
    }

    override fun lazyInitData() {
        // Order matters: the views already exist here, the wheels and calendar must be set up
        // before onUserVisible runs the first search for the current month.
        HeartbeatManager.addHeartbeatListener(this)
        initDatePicker()
        initWheelView()
        onUserVisible()
    }

    // TEST DATA
    private fun testData() {
        // Builds a fixed result with main-channel entries only and feeds it through the same
        // onSearchVideo path as a real response.
        val searchVideoResult = SearchVideoResult(
                main = listOf(
                        SearchVideoList(
                                id = 1,
                                name = "ADAS",
                                video = listOf(
                                        SearchVideoData(endTime = "2020-12-04 15:56:00", startTime = "2020-12-04 10:23:00"),
                                        SearchVideoData(endTime = "2020-12-04 18:56:00", startTime = "2020-12-04 16:23:00")
                                )
                        ),
                        SearchVideoList(
                                id = 2,
                                name = "DSM",
                                video = listOf(
                                        SearchVideoData(endTime = "2020-12-04 10:23:00", startTime = "2020-12-04 8:23:00")
                                )
                        ),
                        SearchVideoList(
                                id = 3,
                                name = "TEST",
                                video = listOf(
                                        SearchVideoData(endTime = "2020-12-04 04:23:00", startTime = "2020-12-04 00:00:00")
                                )
                        )
                )
        )
        onSearchVideo(searchVideoResult)
    }

    // 日期选择器
    private fun initDatePicker() {
        // Both directional swipes are disabled so the calendar can only change month through the
        // wheels, which keeps the displayed month and mYear/mMonth in step.
        datePicker.initDate(mYear, mMonth)
        //设置为单选模式
        datePicker.setMode(DPMode.SINGLE)
        //关闭动画
        datePicker.setUseAnimate(false)
        //禁止水平方向移动
        datePicker.setCanMoveHOR(false)
        //禁止垂直方向移动
        datePicker.setCanMoveVER(false)
        //关闭额外的日期标记
        datePicker.setFestivalDisplay(false)
        datePicker.setDeferredDisplay(false)
        datePicker.setHolidayDisplay(false)
        datePicker.setTodayDisplay(false)
        //设置装饰器，标记有录像的日期
        datePicker.setDPDecor(object : DPDecor() {
            // Called for each day cell: it always outlines the cell, then, for a date that has an
            // entry in showVideoRecordList, draws up to three coloured bars near the bottom, green
            // for main, yellow for backup and red for alarm, each 10 px lower than the last.
            override fun drawDecorBG(canvas: Canvas?, rect: Rect?, paint: Paint?, data: String?) {
                //绘制背景
                val path = Path()
                path.moveTo(rect?.left?.toFloat() ?: 0f, rect?.top?.toFloat() ?: 0f)
                path.lineTo(rect?.right?.toFloat() ?: 0f, rect?.top?.toFloat() ?: 0f)
                path.lineTo(rect?.right?.toFloat() ?: 0f, rect?.bottom?.toFloat() ?: 0f)
                path.lineTo(rect?.left?.toFloat() ?: 0f, rect?.bottom?.toFloat() ?: 0f)
                path.lineTo(rect?.left?.toFloat() ?: 0f, rect?.top?.toFloat() ?: 0f)
                path.close()
                val decorPaint = Paint()
                decorPaint.color = resources.getColor(R.color.translucent_white)
                decorPaint.style = Paint.Style.STROKE
                decorPaint.strokeWidth = 5f
                canvas?.drawPath(path, decorPaint)
                // Cells with no date string get only the outline; the lookup below needs a full
                // date.
                if (TextUtils.isEmpty(data)) return
                if (data?.endsWith("-") == true) return

                var theShowData: ShowVideoRecordType? = null
                for (item in showVideoRecordList) {
                    // Matches by substring, so the normalised date only needs to appear inside the
                    // stored videoDate.
                    if (item.videoDate.contains(DateUtil.getSystemDate(data ?: ""))) {
                        theShowData = item
                        break
                    }
                }
                if (null == theShowData) return
                decorPaint.style = Paint.Style.FILL
                decorPaint.strokeWidth = 20f
                // With a 20 px stroke the main bar is centred 30 px above the cell bottom and the
                // other bars 20 and 10 px above it, each inset 10 px from the sides.
                val left = (rect?.left ?: 0) + 10
                val top = (rect?.bottom ?: 0) - 30
                val right = (rect?.right ?: 0) - 10
                val bottom = (rect?.bottom ?: 0) - 30

                if (theShowData.showMain) {
                    decorPaint.color = resources.getColor(R.color.colorGreen)
                    canvas?.drawLine(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), decorPaint)
                }
                if (theShowData.showBackup) {
                    decorPaint.color = resources.getColor(R.color.colorYellow)
                    canvas?.drawLine(left.toFloat(), (top + 10).toFloat(), right.toFloat(), (bottom + 10).toFloat(), decorPaint)
                }
                if (theShowData.showAlarm) {
                    decorPaint.color = resources.getColor(R.color.colorRed)
                    canvas?.drawLine(left.toFloat(), (top + 20).toFloat(), right.toFloat(), (bottom + 20).toFloat(), decorPaint)
                }
            }

        })
        //设置点击事件
        datePicker.setOnDatePickedListener { pickedDate ->
            //pickedDate返回值为0000-00-00的字符串形式
            val selectedDate = pickedDate.split("-")
            // The picker returns a year-month-day string; anything that does not split into
            // exactly three parts is ignored.
            if (selectedDate.size != 3) return@setOnDatePickedListener

            val theShowData = showVideoRecordList.firstOrNull { item ->
                item.videoDate.contains(DateUtil.getSystemDate(pickedDate))
            }
            // Only days with recorded footage react to a tap; the export panel is hidden before
            // the presenter opens that day's search dialog.
            if (null == theShowData) return@setOnDatePickedListener

            llExport.visibility = GONE
            mPresenter?.showSearchVideoDialog(
                    year = selectedDate[0].toInt(),
                    month = selectedDate[1].toInt(),
                    day = selectedDate[2].toInt()
            )
        }
    }

    // 年月选择器
    private fun initWheelView() {
        // The year wheel offers only two entries, the current year at index 0 and the previous
        // year at index 1.
        wvYear.setCyclic(false)
        wvYear.setItemsVisibleCount(2)
        val listYear = ArrayList<String>()
        val year = Calendar.getInstance().get(Calendar.YEAR)
        listYear.add(year.toString() + getString(R.string.year))
        listYear.add((year - 1).toString() + getString(R.string.year))
        wvYear.adapter = ArrayWheelAdapter<String?>(listYear)
        wvYear.setOnItemSelectedListener { index ->
            mYear = listYear[index].replace("年", "").toInt()
            datePicker.initDate(mYear, mMonth)
            Log.d(TAG, "$mYear" + "年" + "$mMonth" + "月")
            // Each wheel change resets the calendar to the new month and starts a new search,
            // without checking pbLoading as onUserVisible does.
            searchVideo()
        }
        wvYear.requestLayout()

        wvMonth.setCyclic(false)
        wvMonth.setItemsVisibleCount(5)
        val listMonth = ArrayList<String?>()
        for (month in resources.getStringArray(R.array.video_query_month)) {
            listMonth.add(month)
        }
        wvMonth.adapter = ArrayWheelAdapter<String?>(listMonth)
        wvMonth.setOnItemSelectedListener { index ->
            mMonth = index + 1
            datePicker.initDate(mYear, mMonth)
            Log.d(TAG, "$mYear" + "年" + "$mMonth" + "月")
            searchVideo()
        }
        // Starts the month wheel on the current month; the year wheel keeps its default first
        // item, which is the current year.
        wvMonth.currentItem = mMonth - 1
        wvMonth.requestLayout()
    }

    // 设置日历主题
    private fun setupDatePicker() {
        //初始化主题设置
        DPTManager.getInstance().initCalendar(object : DPBaseTheme() {

            override fun colorDivider(): Int {
                return resources.getColor(R.color.translucent_white)
            }

            override fun colorTitleBG(): Int {
                return resources.getColor(R.color.black_60)
            }

            override fun colorSelectBG(): Int {
                // Selected days share the circle background colour, so a selection does not stand
                // out from the other cells.
                return colorBGCircle()
            }

            override fun colorBGCircle(): Int {
                return resources.getColor(R.color.black_60)
            }

            override fun colorBG(): Int {
                return resources.getColor(R.color.black_60)
            }

            override fun colorG(): Int {
                return -0x11000001
            }

            override fun colorSelect(): Int {
                return -0x11000001
            }

            override fun colorTitle(): Int {
                return -0x11000001
            }

            override fun colorWeekend(): Int {
                return -0x11000001
            }
        })
        val language = LanguageUtil.getLanguageSetting(context).language
        // Any language setting ending in "zh" gets the Chinese calendar labels; every other
        // setting falls back to English.
        if (language.endsWith("zh")) {
            //初始化语言设置
            DPLManager.getInstance().initLanguage(CN())
        } else {
            //初始化语言设置
            DPLManager.getInstance().initLanguage(EN())
        }
    }

    /**
     * Each video entry is matched to an existing day when its startTime contains that day's
     * videoDate; otherwise a new day entry is created from the normalised start date.
     */
    override fun onSearchVideo(result: SearchVideoResult) {
        result.main?.forEach { item ->
            item.video.forEach { temp ->
                var theShowData: ShowVideoRecordType? = null

                for (record in showVideoRecordList) {
                    if (temp.startTime.contains(record.videoDate)) {
                        theShowData = record
                        break
                    }
                }
                // A new day from the main list starts with only showMain set; an existing day gets
                // showMain added without clearing flags that other lists have set.
                if (null == theShowData) {
                    theShowData = ShowVideoRecordType(DateUtil.getSystemDate(temp.startTime), true, false, false)
                    showVideoRecordList.add(theShowData)
                } else {
                    theShowData.showMain = true
                }
                // An entry with any non-null alarmType also marks the day as having alarm footage,
                // whichever list it came from.
                if (temp.alarmType != null) {
                    theShowData.showAlarm = true
                }
            }
        }
        // Same merge for the backup channel, setting showBackup instead of showMain.
        result.backup?.forEach { item ->
            item.video.forEach { temp ->
                var theShowData: ShowVideoRecordType? = null

                for (record in showVideoRecordList) {
                    if (temp.startTime.contains(record.videoDate)) {
                        theShowData = record
                        break
                    }
                }
                if (null == theShowData) {
                    theShowData = ShowVideoRecordType(DateUtil.getSystemDate(temp.startTime), false, true, false)
                    showVideoRecordList.add(theShowData!!)
                } else {
                    theShowData!!.showBackup = true
                }
                if (temp.alarmType != null) {
                    theShowData!!.showAlarm = true
                }
            }
        }
        // Alarm results are flat video entries rather than channel lists, and each one marks its
        // day with showAlarm.
        result.alarm?.forEach { temp ->
            var theShowData: ShowVideoRecordType? = null

            for (record in showVideoRecordList) {
                if (temp.startTime.contains(record.videoDate)) {
                    theShowData = record
                    break
                }
            }
            if (null == theShowData) {
                theShowData = ShowVideoRecordType(DateUtil.getSystemDate(temp.startTime), false, false, true)
                showVideoRecordList.add(theShowData!!)
            } else {
                theShowData!!.showAlarm = true
            }
            if (temp.alarmType != null) {
                theShowData!!.showAlarm = true
            }
        }

        // Forces the calendar to redraw so the decorator picks up the updated flags.
        datePicker.invalidate()
    }

    override fun onExportVideo(result: NormalResult<*>) {
        when (result.status) {
            // Status 0 means the export request was accepted; the flag is set before the status
            // query so that a completion (status 2) reported later shows the success panel.
            0 -> {
                hasExportTask = true
                showToast(context, getString(R.string.exprot_video_state))
                mPresenter?.queryExportStatus()
            }
            -1 -> {
                showToast(context, getString(R.string.export_failed))
            }
            else -> {
                Log.d(TAG, "onExportVideo ${result.msg ?: ""}")
            }
        }
    }

    override fun onQueryExportStatus(result: VideoExportStatus) {
        // The presenter is given the raw status before the panel is updated, whatever that status
        // is.
        mPresenter?.setExportStatus(result.status)
        when (result.status) {
            // Status 1 is in progress: the panel shows a starting text, which is replaced by
            // success/total counts, e.g. 3/10, when progress data is present.
            1 -> {
                llExport.visibility = VISIBLE
                pbExport.visibility = VISIBLE
                tvExportStatues.text = getString(R.string.export_video_starting)
                result.data?.let {
                    tvExportStatues.text = getString(R.string.export_video_progress) + it.success + "/" + it.total
                }
            }
            2 -> {
                if (hasExportTask) {
                    llExport.visibility = VISIBLE
                    pbExport.visibility = GONE
                    tvExportStatues.text = getString(R.string.export_success)
                } else {
                    llExport.visibility = GONE
                }
            }
            -1-> {
                llExport.visibility = VISIBLE
                pbExport.visibility = GONE
                tvExportStatues.text = getString(R.string.export_failed)
            }
            else -> {
                // Any status other than 1, 2 and -1 hides the export panel.
                llExport.visibility = GONE
            }
        }
    }

    override fun onHeartbeat(data: HeartbeatData) {
        // A missing status is passed to the presenter as 0; this runs even while the page is
        // hidden, so the presenter keeps the latest state.
        mPresenter?.setExportStatus(data.exportVideoStatus?:0)
        // View updates are skipped while the page is hidden; onUserVisible triggers a new search
        // when it becomes visible again.
        if (!isVisibleToUser) return
        // A null exportVideoStatus falls through to the else branch and hides the panel; the other
        // branches map status to the panel as in onQueryExportStatus.
        when (data.exportVideoStatus) {
            -1 -> {
                llExport.visibility = VISIBLE
                pbExport.visibility = GONE
                tvExportStatues.text = getString(R.string.export_failed)
            }
            1 -> {
                llExport.visibility = VISIBLE
                pbExport.visibility = VISIBLE
                tvExportStatues.text = getString(R.string.export_video_starting)
                data.exportVideoProgress?.let {
                    tvExportStatues.text = getString(R.string.export_video_progress) + it.success + "/" + it.total
                }
            }
            2 -> {
                if (hasExportTask) {
                    llExport.visibility = VISIBLE
                    pbExport.visibility = GONE
                    tvExportStatues.text = getString(R.string.export_success)
                } else {
                    llExport.visibility = GONE
                }
            }
            else -> {
                llExport.visibility = GONE
            }
        }
        if (mPresenter != null && !mPresenter!!.hasAlarmTypeList()) {
            mPresenter?.queryAlarmTypeList()
        }
    }
}
