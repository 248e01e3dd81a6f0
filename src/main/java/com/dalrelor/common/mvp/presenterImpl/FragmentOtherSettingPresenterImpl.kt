/*
 * Runs the device's other-settings screen. It sends reset, restart and settings requests through
 * RetrofitHelper.api, and it builds ToastDialog windows for log pulls, firmware and voice uploads,
 * config import and export, alarm file export and screen-saver setup. Each api request runs on the
 * io scheduler, is observed on the main thread, is tied to the view through bindToLifecycle, and
 * reports back through mView's requestNetworkStart, requestNetworkSuccess and requestNetworkError.
 * Dialog confirm buttons call private helpers whose listener tells the dialog when to close, and
 * exports that end in a link are written to a picked folder by downLoadFile. The dialog and
 * progressDialog fields let detachView close open windows, while pushLogType and pushLogInfo carry
 * one log pull from showPushLogDialog over to pullFileStateChange.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import com.c019.log.MLog
import com.dalrelor.common.R
import com.dalrelor.common.bean.BsdCommonConfigData
import com.dalrelor.common.bean.ExportAlarmImgParamData
import com.dalrelor.common.bean.ExportParamData
import com.dalrelor.common.bean.ImportParamData
import com.dalrelor.common.bean.LogSaveType
import com.dalrelor.common.bean.MiscInfoData
import com.dalrelor.common.bean.PushLogData
import com.dalrelor.common.bean.ScreenSaverData
import com.dalrelor.common.bean.ScreenSaverShowPeriod
import com.dalrelor.common.bean.WifiPassword
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentOtherSettingContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import com.dalrelor.common.network.converter.FileUploadObserver
import com.dalrelor.common.network.converter.UploadFileRequestBody
import com.dalrelor.common.network.download.JsDownloadListener
import com.dalrelor.common.util.DateUtil
import com.dalrelor.common.util.showDatePicker
import com.dalrelor.common.util.showTimePicker
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.getpicture.utils.JKFile
import com.zcw.togglebutton.ToggleButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Apart from the two dialog fields and the two log-pull fields, every request reads mView when it
 * runs. All chains except downLoadFile go through bindToLifecycle, so they are disposed at the
 * lifecycle event that transformer picks, and their callbacks then no longer run.
 */
class FragmentOtherSettingPresenterImpl : FragmentOtherSettingContract.FragmentOtherSettingPresenter() {
    /**
     * Holds the most recently shown ToastDialog. Each show method overwrites it, so detachView
     * only dismisses the last one opened. The password dialog also writes it and is then replaced
     * by the screen-saver dialog.
     */
    private var dialog: Dialog? = null
    /**
     * Holds the blocking progress window of a log pull. It is created anew on each confirm in
     * showPushLogDialog and closed by pushLog on failure, by pullFileStateChange on a final state,
     * or by detachView.
     */
    private var progressDialog : ProgressDialog ?=null

    /**
     * Dismisses both windows after the base detach, so neither stays attached to a view that is
     * gone. Either one may already be closed or null, which the safe calls allow.
     */
    override fun detachView() {
        super.detachView()
        progressDialog?.dismiss()
        dialog?.dismiss()
    }

    /**
     * Shows the request pattern the setters below share: requestNetworkStart before the call, the
     * request on io, and the reply on the main thread. Status 0 maps to a fixed success text, and
     * any other status passes the server msg to requestNetworkError.
     */
    override fun resetDevice() {
        mView.requestNetworkStart()
        RetrofitHelper.api.resetDevice()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.device_reset))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                // Transport failures are handed to ErrorHandler, and only while the view still has
                // a context to show them in.
                mView?.context?.let { context -> ErrorHandler.handle(it, context) }
            })
    }

    /**
     * Works like resetDevice; only the endpoint and the success text differ.
     */
    override fun restartDevice() {
        mView.requestNetworkStart()
        RetrofitHelper.api.restartDevice()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.device_restart))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                mView?.context?.let { context -> ErrorHandler.handle(it, context) }
            })
    }

    /**
     * Asks the device to pull logs as described by data. The listener runs on each reply or error:
     * with the reply data, or "" when that is null, on status 0, and with "" after a non-zero
     * status or a transport error. On either failure the shared progressDialog is closed here. On
     * success it stays up for pullFileStateChange to close.
     */
    private fun pushLog(data: PushLogData, listener: (String) -> Unit) {
        RetrofitHelper.api.pushLog(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 0) {
                        listener(it.data ?: "")
                    } else {
                        mView?.requestNetworkError(it.msg)
                        progressDialog?.dismiss()
                        listener("")
                    }
                }, {
                    mView?.context?.let { context ->
                        ErrorHandler.handle(it, context)
                        progressDialog?.dismiss()
                    }
                    listener("")
                })
    }

    /**
     * Writes the misc settings. The view gets the generic setting-success text on status 0.
     */
    override fun setMiscInfo(data: MiscInfoData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setMisc(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                mView?.context?.let { context -> ErrorHandler.handle(it, context) }
            })
    }

    /**
     * Writes the Wi-Fi password with the same status handling as setMiscInfo.
     */
    override fun setWifiPassword(data: WifiPassword) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setWifiPassword(data)
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(it.msg)
                }
            }, {
                mView?.context?.let { context -> ErrorHandler.handle(it, context) }
            })
    }

    /**
     * Loads the misc settings without starting a loading state. Both the result and the error are
     * ignored once userVisibleHint is false, so a reply that arrives after the user left this tab
     * neither fills the view nor shows an error.
     */
    override fun getMiscInfo() {
        RetrofitHelper.api.getMisc()
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (!mView.userVisibleHint) {
                        return@subscribe
                    }
                    mView.onGetMiscInfo(it)
                }, {
                    if (!mView.userVisibleHint) {
                        return@subscribe
                    }
                    mView?.context?.let { context -> ErrorHandler.handle(it, context) }
                })
    }

    /**
     * Starts a parameter import on the device. The listener, which callers use to close their
     * dialog, runs only on status 0. A non-zero status shows the server msg, and a transport error
     * ends the loading state with an empty error text after ErrorHandler.
     */
    private fun importParam(data: ImportParamData, listener: () -> Unit) {
        mView?.requestNetworkStart()
        RetrofitHelper.api.importParam(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 0) {
                        mView?.requestNetworkSuccess(mView.getString(R.string.import_success))
                        listener()
                    } else {
                        mView?.requestNetworkError(it.msg)
                    }
                }, {
                    mView?.context?.let { context -> ErrorHandler.handle(it, context) }
                    mView?.requestNetworkError("")
                })
    }

    /**
     * Starts a parameter export. The listener runs on every reply and error: with the reply data,
     * or "" when null, on status 0, and with "" otherwise, so callers read an empty string as
     * failure.
     */
    private fun exportParam(data: ExportParamData, listener: (String) -> Unit) {
        mView?.requestNetworkStart()
        RetrofitHelper.api.exportParam(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 0) {
                        // Mode 0 shows the export-success text. Any other mode ends the loading
                        // state with an empty success text, because the caller then downloads the
                        // file and reports on its own.
                        if (data.exportMode == 0) {
                            mView?.requestNetworkSuccess(mView.getString(R.string.export_success))
                        } else {
                            mView?.requestNetworkSuccess("")
                        }
                        listener(it.data ?: "")
                    } else {
                        mView?.requestNetworkError(it.msg)
                        listener("")
                    }
                }, {
                    mView?.context?.let { context -> ErrorHandler.handle(it, context) }
                    mView?.requestNetworkError("")
                    listener("")
                })
    }

    /**
     * Asks the device to package alarm files, then waits for the result. A status 0 reply does not
     * carry the link yet: it shows the packing text and hands over to exportAlarmImgParam, whose
     * result reaches listener. A failure before polling calls listener with "", so every path ends
     * in one listener call.
     */
    private fun packageImg(data: ExportAlarmImgParamData, listener: (downloadLink: String) -> Unit) {
        mView?.requestNetworkStart()
        RetrofitHelper.api.packageImg(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 0) {
                        mView?.requestNetworkSuccess(mView.getString(R.string.packing_now))
                        // data.exportMode picks the text the poll shows on success: 0 gives the
                        // link text and any other value gives the export text.
                        exportAlarmImgParam(data.exportMode) {
                            listener(it)
                        }
                    } else {
                        mView?.requestNetworkError(it.msg)
                        listener("")
                    }
                }, {
                    mView?.context?.let { context -> ErrorHandler.handle(it, context) }
                    mView?.requestNetworkError("")
                    listener("")
                })
    }

    /**
     * 每2秒轮询一次打包结果，最长5分钟；状态1表示仍在进行，0表示完成，-1表示失败
     */
    private fun exportAlarmImgParam(exportMode: Int, listener: (downloadLink: String) -> Unit) {
        // The loading state started here is ended by the success or error call of whichever branch
        // below finishes the stream.
        mView?.requestNetworkStart()
        // A status 0 or -1 response clears this flag. When the stream completes with the flag
        // still set, the timeout text is shown and the listener is called with "", so any
        // progress bar the caller showed is hidden.
        var exportAlarmImgParamFail = true
        // interval emits a tick every 2 seconds and take caps the stream by time, so at most about
        // 150 polls are made (300 s / 2 s). flatMap fires one status request per tick. takeUntil
        // passes on the first reply whose status is not 1 and then completes the chain, which also
        // stops the timer.
        Observable.interval(2, TimeUnit.SECONDS)
                .take(5, TimeUnit.MINUTES)
                .compose(mView.bindToLifecycle())
                .flatMap {
                    RetrofitHelper.api.exportAlarmImgParam()
                }
                .takeUntil {
                    it.status != 1
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Status 1 replies reach the empty else, so in-progress polls change nothing
                    // on screen.
                    when (it.status) {
                        0 -> {
                            exportAlarmImgParamFail = false
                            if (exportMode == 0) {
                                mView.requestNetworkSuccess(mView.getString(R.string.get_url_succeed))
                            } else {
                                mView.requestNetworkSuccess(mView.getString(R.string.export_succeed))
                            }
                            MLog.d("ExportVideo---",it.data)
                            listener(it.data ?: "")
                        }
                        -1 -> {
                            exportAlarmImgParamFail = false
                            mView.requestNetworkError(it.msg)
                            // A failed package still hands over whatever data came back, or ""
                            // when it is null.
                            listener(it.data ?: "")
                        }
                        else -> {
                        }
                    }
                }, {
                    // An error ends the stream without onComplete, so the timeout branch below
                    // does not also run; the listener still gets "".
                    mView?.context?.let { context -> ErrorHandler.handle(it, context) }
                    mView.requestNetworkError("")
                    listener("")
                }, {
                    if (exportAlarmImgParamFail) {
                        mView.requestNetworkError("响应超时")
                        listener("")
                    }
                })
    }

    /**
     * Loads the BSD config without a loading state. The result is dropped when the fragment is not
     * visible to the user.
     */
    override fun getBsdCommonConfig() {
        RetrofitHelper.api.getBsdCommonConfig()
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (!mView.userVisibleHint) {
                        return@subscribe
                    }
                    mView.onGetBsdCommonConfig(it)
                }, {

                })
    }

    /**
     * Saves the BSD config with the same status handling as setMiscInfo.
     */
    override fun setBsdCommonConfig(bsdCommonConfigData: BsdCommonConfigData) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setBsdCommonConfig(bsdCommonConfigData)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 0) {
                        mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    } else {
                        mView.requestNetworkError(it.msg)
                    }
                }, {
                    mView?.context?.let { context -> ErrorHandler.handle(it, context) }
                })
    }

    /**
     * Forms the second step of the screen-saver flow and is reached only after the password check.
     * Any reply, whatever its status, ends the loading state with an empty success text and opens
     * the settings dialog filled from it. An error is reported only while the fragment is visible.
     */
    private fun getScreenSaverParam() {
        mView.requestNetworkStart()
        RetrofitHelper.api.getScreenSaverParam()
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.requestNetworkSuccess("")
                showScreenSaverSettingDialog(it)
            }, {
                if (!mView.userVisibleHint) {
                    return@subscribe
                }
                mView?.context?.let { context -> ErrorHandler.handle(it, context) }
            })
    }

    /**
     * Sends the screen-saver settings. The listener gets true with the server msg on status 0 and
     * false with it otherwise. Transport errors go to ErrorHandler without calling the listener.
     */
    private fun uploadScreenSaverParam(
        data: ScreenSaverData,
        listener: (success: Boolean, msg: String) -> Unit
    ) {
        mView.requestNetworkStart()
        RetrofitHelper.api.setScreenSaverParam(data)
                .compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 0) {
                        listener(true, it.msg)
                    } else {
                        listener(false, it.msg)
                    }
                }, {
                    mView?.context?.let { context -> ErrorHandler.handle(it, context) }
                })
    }

    /**
     * Uploads one file as a multipart form through RetrofitHelper.uploadApi. The same
     * uploadObserver both wraps the file body and subscribes to the upload reply. The body is
     * built inside Observable.create, so the file check and the build run on the io scheduler
     * chosen by subscribeOn.
     */
    fun upload(paramName: String, filePath: String, uploadObserver: FileUploadObserver<ResponseBody>) {
        Observable.create<MultipartBody> {
            val builder: MultipartBody.Builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            // When the file does not exist, no part is added. OkHttp's build then rejects a form
            // with no parts, and Observable.create routes that exception to uploadObserver as an
            // error.
            if (File(filePath).exists()) {
                builder.addFormDataPart(
                    paramName, File(filePath).name,
                    UploadFileRequestBody(
                        File(filePath),
                        uploadObserver
                    )
                )
            }
            it.onNext(builder.build())
        }.flatMap {
            RetrofitHelper.uploadApi
                .uploadFile(it)
        }
            .compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(uploadObserver)
    }

    /**
     * Holds the save type last picked in the log dialog's save spinner. Value 3 makes
     * pullFileStateChange download the pulled file instead of only showing a toast. It starts at 0
     * and keeps its value from one dialog to the next.
     */
    var pushLogType = 0
    /**
     * first is the local folder chosen in the log dialog, and second is the device file path
     * returned by pushLog. It is set only for save type 3, and only once the push reply has
     * arrived.
     */
    var pushLogInfo = Pair("", "")
    /**
     * Receives the device's log-pull state. State 1 is ignored, so the progress window stays up.
     * Any other state acts only while progressDialog is showing, which also turns a repeated final
     * state into a no-op once the first one has closed it.
     */
    override fun pullFileStateChange(state: Int) {
        if (pushLogType == 3) {
            when (state) {
                1 -> {
                }
                else -> {
                    if (progressDialog?.isShowing == true) {
                        progressDialog?.dismiss()
                        // For save type 3, -1 is a failed export and 2 starts the download. Other
                        // states only close the progress window.
                        when (state) {
                            -1 -> {
                                showToast(mView.requireContext(), mView.requireContext().getString(R.string.export_failed))
                            }
                            2 -> {
                                // second is empty if pushLog failed, returned no data or has not
                                // replied yet, and any of these counts as a failed export.
                                val filePath = pushLogInfo.second
                                if (filePath.isEmpty()) {
                                    showToast(mView.requireContext(), mView.requireContext().getString(R.string.export_failed))
                                    return
                                }
                                // Only the last path segment is kept. For device path
                                // /data/log/run.tar and folder /sdcard/Logs, fileName is /run.tar
                                // and savePath is /sdcard/Logs/run.tar.
                                val fileName = "/" + filePath.substringAfterLast("/")
                                val savePath = pushLogInfo.first + fileName
                                Log.d("TAG","download path: $savePath")
                                // The loading state and the result messages come from this
                                // listener; download progress is not shown.
                                downLoadFile(filePath, savePath, object : JsDownloadListener {
                                    override fun onStartDownload(url: String, length: Long) {
                                        mView.requestNetworkStart()
                                    }

                                    override fun onProgress(progress: Int) {
                                    }

                                    override fun onFail(errorInfo: String?) {
                                        errorInfo?.let { message -> mView.requestNetworkError(message) }
                                    }

                                    override fun onSuccess() {
                                        mView.requestNetworkSuccess(mView.requireContext().getString(R.string.export_success))
                                    }

                                })
                            }
                        }

                    }
                }
            }
        } else {
            // For the other save types the device keeps the logs itself, so states -1 and 2 only
            // show a failure or success toast.
            when (state) {
                1 -> {
                }
                else -> {
                    if (progressDialog?.isShowing == true) {
                        progressDialog?.dismiss()
                        when (state) {
                            -1 -> {
                                showToast(mView.requireContext(), mView.requireContext().getString(R.string.log_pull_failed))
                            }
                            2 -> {
                                showToast(mView.requireContext(), mView.requireContext().getString(R.string.log_pull_success))
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * This method never reports on its own. Start, progress, success and failure come from
     * getDownloadApi and reach the listener on the main thread. The stream is written on a computation thread
     * after any existing file at the path is deleted.
     */
    fun downLoadFile(url: String, path: String, listener: JsDownloadListener) {
        Log.d("TAG","download path: $path")
        // ErrorHandler works on toasts, so a failure is passed on from the main thread.
        val main = Handler(Looper.getMainLooper())
        // The body becomes its byte stream on the io thread, and the write then moves to a
        // computation thread. The caller's JsDownloadListener goes to getDownloadApi, not to this
        // chain.
        RetrofitHelper.getDownloadApi(listener).download(url).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map { it.byteStream() }
                .observeOn(Schedulers.computation())
                .subscribe({
                    // Deleting first keeps an earlier file at the same path from staying in place.
                    JKFile.DeleteFile(path)
                    JKFile.CreateDir(path, false)
                    JKFile.WriteFile(path, it)
                }, {
                    main.post { mView?.context?.let { context -> ErrorHandler.handle(it, context) } }
                })
    }

    /**
     * Both dates start as now, in the pattern the date pickers store. Type and save type start at
     * 0 until a spinner reports a selection.
     */
    override fun showPushLogDialog() {
        val now = DateUtil.getSystemDate(Date(), "yyyy-MM-dd-HH-mm-ss")
        val pushLogData = PushLogData(0, 0, now, now)
        // The whole dialog state is local. pushLogData is changed in place by the spinners and
        // date pickers and read once by the confirm handler.
        val toastDialog = ToastDialog(mView.requireContext())
        toastDialog.setTitle(toastDialog.context.getString(R.string.get_logcat))
        val contentView = LayoutInflater.from(toastDialog.context)
                .inflate(R.layout.holder_push_log, null)
        // The log type spinner decides which input rows are shown. Positions 0 and 1 show the date
        // row, 2 shows the manual settings row and 3 shows the auto-created row. The position
        // itself is stored as logType.
        contentView.findViewById<Spinner>(R.id.spLogType).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                //日志类型更改
                pushLogData.logType = position
                when (position) {
                    0 -> {
                        contentView.findViewById<LinearLayout>(R.id.llDate).visibility = View.VISIBLE
                        contentView.findViewById<LinearLayout>(R.id.llManuallySetting).visibility = View.GONE
                        contentView.findViewById<LinearLayout>(R.id.llAutomaticallyCreated).visibility = View.GONE
                    }
                    1 -> {
                        contentView.findViewById<LinearLayout>(R.id.llDate).visibility = View.VISIBLE
                        contentView.findViewById<LinearLayout>(R.id.llManuallySetting).visibility = View.GONE
                        contentView.findViewById<LinearLayout>(R.id.llAutomaticallyCreated).visibility = View.GONE
                    }
                    2 -> {
                        contentView.findViewById<LinearLayout>(R.id.llDate).visibility = View.GONE
                        contentView.findViewById<LinearLayout>(R.id.llManuallySetting).visibility = View.VISIBLE
                        contentView.findViewById<LinearLayout>(R.id.llAutomaticallyCreated).visibility = View.GONE
                    }
                    3 -> {
                        contentView.findViewById<LinearLayout>(R.id.llDate).visibility = View.GONE
                        contentView.findViewById<LinearLayout>(R.id.llManuallySetting).visibility = View.GONE
                        contentView.findViewById<LinearLayout>(R.id.llAutomaticallyCreated).visibility = View.VISIBLE
                    }
                }
            }

        }
        // Options come from the last heartbeat: USB when usb is 1, SD1 when sd1 is 0, SD2 when sd2
        // is 0, and index 3 always. Each option keeps its fixed index and the matching save_type
        // text, which needs at least four entries. With no heartbeat data the list stays empty,
        // nothing can be picked and saveType stays 0.
        val optionList = mutableListOf<LogSaveType>()
        HeartbeatManager.getHeartbeatData()?.let {
            val saveType = contentView.context.resources.getStringArray(R.array.save_type)
            if (it.usb != null && it.usb == 1) {
                optionList.add(LogSaveType(0, saveType[0]))
            }
            if (it.sd1 != null && it.sd1 == 0) {
                optionList.add(LogSaveType(1, saveType[1]))
            }
            if (it.sd2 != null && it.sd2 == 0) {
                optionList.add(LogSaveType(2, saveType[2]))
            }
            optionList.add(LogSaveType(3, saveType[3]))
        }
        // ArrayAdapter shows each LogSaveType through its toString in item_spinner_text.
        contentView.findViewById<Spinner>(R.id.spSaveType).adapter =
                ArrayAdapter<LogSaveType>(contentView.context, R.layout.item_spinner_text, optionList)
        contentView.findViewById<Spinner>(R.id.spSaveType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                // Spinner positions shift when storage is missing, so the index is read from the
                // list, not taken from the position. With no USB and no SD1, position 0 is index 2
                // and position 1 is index 3. pushLogType tells pullFileStateChange to download (3).
                pushLogData.saveType = optionList[position].index
                pushLogType = optionList[position].index
                // Only index 3 shows the folder button. The other types hide both the button and
                // any chosen path text, and the text itself is kept.
                when (optionList[position].index) {
                    0 -> {
                        contentView.findViewById<Button>(R.id.btnLogPath).visibility = View.GONE
                        contentView.findViewById<TextView>(R.id.tvLogPath).visibility = View.GONE
                    }
                    1 -> {
                        contentView.findViewById<Button>(R.id.btnLogPath).visibility = View.GONE
                        contentView.findViewById<TextView>(R.id.tvLogPath).visibility = View.GONE
                    }
                    2 -> {
                        contentView.findViewById<Button>(R.id.btnLogPath).visibility = View.GONE
                        contentView.findViewById<TextView>(R.id.tvLogPath).visibility = View.GONE
                    }
                    3 -> {
                        contentView.findViewById<Button>(R.id.btnLogPath).visibility = View.VISIBLE
                        // The confirm button skips the date check for this type and sends both
                        // dates empty, so the picked dates stay for the other types.
                    }
                }
            }
        }

        // The field shows the yyyy-MM-dd form, while pushLogData keeps the longer pattern that the
        // confirm check parses.
        contentView.findViewById<EditText>(R.id.etStartDate).setOnClickListener {
            showDatePicker(mView.requireContext()) {
                contentView.findViewById<EditText>(R.id.etStartDate).setText(DateUtil.getSystemDate(it, "yyyy-MM-dd"))
                pushLogData.startDate = DateUtil.getSystemDate(it, "yyyy-MM-dd-HH-mm-ss")
            }
        }
        contentView.findViewById<EditText>(R.id.etEndDate).setOnClickListener {
            showDatePicker(mView.requireContext()) {
                contentView.findViewById<EditText>(R.id.etEndDate).setText(DateUtil.getSystemDate(it, "yyyy-MM-dd"))
                pushLogData.endDate = DateUtil.getSystemDate(it, "yyyy-MM-dd-HH-mm-ss")
            }
        }

        // Picks a folder. A path that does not exist is refused with a toast and leaves any
        // earlier choice in place.
        contentView.findViewById<Button>(R.id.btnLogPath).setOnClickListener {
            JKFile.ChoiceFolderPath(mView.activity,
                    object : JKFile.JKChoiceListener {
                        override fun FinishChoice(tPath: String?) {
                            tPath?.let {
                                val file = File(tPath)
                                //判断路径存在性和可用性
                                if (!file.exists()) {
                                    showToast(contentView.context, contentView.context.getString(R.string.file_not_exist) + ":" + tPath)
                                } else {
                                    contentView.findViewById<TextView>(R.id.tvLogPath).visibility = View.VISIBLE
                                    contentView.findViewById<TextView>(R.id.tvLogPath).text = tPath
                                }
                            }
                        }
                    })
        }

        toastDialog.setMainView(contentView)
        toastDialog.setNegativeButton(toastDialog.context.getString(R.string.cancel), null)
        // Save types other than 3 need a start date no later than the end date; equal dates pass.
        // On success the dialog closes, the push is sent and a non-cancelable progress window
        // blocks input until pullFileStateChange or a pushLog failure closes it.
        toastDialog.setPositiveButton(toastDialog.context.getString(R.string.confirm)) {
            if (pushLogData.saveType != 3) {
                if (DateUtil.parseTime(pushLogData.startDate, "yyyy-MM-dd-HH-mm-ss") > DateUtil.parseTime(pushLogData.endDate, "yyyy-MM-dd-HH-mm-ss")) {
                    showToast(toastDialog.context, toastDialog.context.getString(R.string.start_time_bigger_than_end_time))
                } else {
                    toastDialog.dismiss()
                    // These types need no device path, so the listener is empty. The reply is
                    // delivered through the main-thread scheduler after this handler returns, so
                    // the progress window created below already exists when pushLog may close it.
                    pushLog(pushLogData) {
                    }
                    progressDialog = ProgressDialog(toastDialog.context)
                    progressDialog?.setCancelable(false)
                    progressDialog?.setCanceledOnTouchOutside(false)
                    progressDialog?.setMessage(toastDialog.context.getString(R.string.pushing_logcat))
                    progressDialog?.show()
                }
            } else {
                // The path is read back from the text view, which only the folder picker fills.
                // Unlike the branch above, the log dialog is not dismissed here.
                val savePath = toastDialog.findViewById<TextView>(R.id.tvLogPath).text.toString()
                if (savePath.isEmpty()) {
                    showToast(toastDialog.context, toastDialog.context.getString(R.string.please_select_file))
                } else {
                    progressDialog = ProgressDialog(toastDialog.context)
                    progressDialog?.setCancelable(false)
                    progressDialog?.setCanceledOnTouchOutside(false)
                    progressDialog?.setMessage(toastDialog.context.getString(R.string.pushing_logcat))
                    progressDialog?.show()
                    // The dates are blanked for the device. The closure stores the folder together
                    // with the returned device path, which pullFileStateChange reads when state 2
                    // arrives.
                    pushLog(pushLogData.copy(startDate = "", endDate = "")) {
                        //记录保存目录和设备端文件路径，供文件获取成功后下载
                        pushLogInfo = Pair(savePath, it)
                    }
                }
            }
        }
        dialog = toastDialog
        dialog?.show()
    }

    /**
     * Handles a firmware update. The dialog shows the current firmware and MCU versions from the
     * heartbeat device info, lets the user pick a file and uploads it under the form name "file".
     * While an upload runs, the hasStart flag blocks both buttons, and cancel restarts the
     * heartbeat only when no upload is running.
     */
    override fun showUpdateDialog() {
        val toastDialog = ToastDialog(mView.requireContext())
        // A Ref.BooleanRef, so the same flag object can be handed to UpdateFileUploadObserver and
        // read by both button handlers.
        val hasStart = Ref.BooleanRef()
        toastDialog.setTitle(toastDialog.context.getString(R.string.device_update))
        val contentView = LayoutInflater.from(toastDialog.context)
            .inflate(R.layout.holder_device_update, null)
        // When the device info is null, both version texts stay empty.
        contentView.findViewById<TextView>(R.id.tvFirmware).text =
            HeartbeatManager.getDeviceInfo()?.firmwareVer
        contentView.findViewById<TextView>(R.id.tvMcu).text =
            HeartbeatManager.getDeviceInfo()?.mcuVer
        contentView.findViewById<Button>(R.id.btnPath).setOnClickListener {
            JKFile.ChoiceFilePath(mView.activity,
                object : JKFile.JKChoiceListener {
                    override fun FinishChoice(tPath: String?) {
                        tPath?.let {
                            val file = File(tPath)
                            //判断路径存在性和可用性
                            if (!file.exists()) {
                                showToast(contentView.context, contentView.context.getString(R.string.file_not_exist) + ":" + tPath)
                            } else {
                                contentView.findViewById<TextView>(R.id.tvPath).visibility = View.VISIBLE
                                contentView.findViewById<TextView>(R.id.tvPath).text = tPath
                            }
                        }
                    }
                })
        }
        toastDialog.setMainView(contentView)
        toastDialog.setNegativeButton(toastDialog.context.getString(R.string.cancel)) {
            if (hasStart.element) {
                showToast(toastDialog.context, toastDialog.context.getString(R.string.please_wait_for_upload_success))
            } else {
                toastDialog.dismiss()
                HeartbeatManager.start()
            }
        }
        toastDialog.setPositiveButton(toastDialog.context.getString(R.string.confirm)) {
            // The picked path is read back from the text view, so an empty view means no existing
            // file has been chosen yet.
            val path = toastDialog.findViewById<TextView>(R.id.tvPath).text
            if (path.isNullOrEmpty()) {
                showToast(toastDialog.context, toastDialog.context.getString(R.string.select_update_file))
            } else if (hasStart.element) {
                showToast(toastDialog.context, toastDialog.context.getString(R.string.please_wait_for_upload_success))
            } else {
                // The flag is set before upload, so a second tap is turned away even before the
                // observer reports a start.
                hasStart.element = true
                upload("file", toastDialog.findViewById<TextView>(R.id.tvPath).text.toString(),
                    UpdateFileUploadObserver(toastDialog, hasStart, this))
            }
        }
        toastDialog.setCancelable(false)
        toastDialog.setCanceledOnTouchOutside(false)
        dialog = toastDialog
        dialog?.show()
    }

    /**
     * Handles config import and export. rgPath chooses a USB or app target, and rbImport or
     * rbExport chooses the direction. USB work is done on the device; app import uploads a local
     * file, and app export downloads the exported file into a picked folder. hasStart is a local
     * captured by the handlers, and it blocks repeat taps and cancel while an app transfer runs.
     */
    override fun showConfigSettingDialog() {
        val toastDialog = ToastDialog(mView.requireContext())
        var hasStart = false
        //是否可以取消
        toastDialog.setCancelable(false)
        toastDialog.setCanceledOnTouchOutside(false)
        toastDialog.setTitle(toastDialog.context.getString(R.string.config_file))
        val contentView = LayoutInflater.from(toastDialog.context)
            .inflate(R.layout.holder_config_file, null)
        contentView.findViewById<Button>(R.id.btnConfigPath).setOnClickListener {
            configPathClick(contentView, this)
        }
        contentView.findViewById<RadioGroup>(R.id.rgPath).setOnCheckedChangeListener { group, checkedId ->
            configPathChecked(contentView, group, checkedId)
        }

        toastDialog.setMainView(contentView)
        toastDialog.setNegativeButton(toastDialog.context.getString(R.string.cancel)) {
            if (hasStart) {
                showToast(toastDialog.context, toastDialog.context.getString(R.string.please_wait_for_upload_success))
            } else {
                toastDialog.dismiss()
                HeartbeatManager.start()
            }
        }
        toastDialog.setPositiveButton(toastDialog.context.getString(R.string.confirm)) {
            when {
                //u盘配置
                contentView.findViewById<RadioButton>(R.id.rbUsb).isChecked -> {
                    when {
                        //u盘导入
                        contentView.findViewById<RadioButton>(R.id.rbImport).isChecked -> {
                            // The dialog closes only after a status 0 reply, so a failure leaves
                            // it open for another try.
                            importParam(ImportParamData(0)) {
                                toastDialog.dismiss()
                            }
                        }
                        //u盘导出
                        contentView.findViewById<RadioButton>(R.id.rbExport).isChecked -> {
                            // exportParam calls its listener on every outcome, so this dialog
                            // closes whether or not the USB export worked.
                            exportParam(ExportParamData(0)) {
                                toastDialog.dismiss()
                            }
                        }
                        else -> {
                            showToast(toastDialog.context, toastDialog.context.getString(R.string.please_select_upload_or_download))
                        }
                    }
                }
                //APP配置
                contentView.findViewById<RadioButton>(R.id.rbApp).isChecked -> {
                    when {
                        //APP导入
                        contentView.findViewById<RadioButton>(R.id.rbImport).isChecked -> {
                            val text = contentView.findViewById<TextView>(R.id.tvConfigPath).text.toString()
                            if (text.isEmpty()) {
                                showToast(toastDialog.context, toastDialog.context.getString(R.string.please_select_file))
                            } else if (hasStart) {
                            } else {
                                hasStart = true
                                // The heartbeat is stopped when the upload starts and started
                                // again when the upload ends, whichever way it ends.
                                upload("paramFile", text, object : FileUploadObserver<ResponseBody>() {
                                    override fun onUpLoadSuccess(t: ResponseBody) {
                                        Log.d("FileUploadObserver", "onUpLoadSuccess")
                                        // The success toast and the close wait 5000 ms. hasStart
                                        // stays true until then, so cancel and confirm stay
                                        // blocked during the wait.
                                        toastDialog.findViewById<ProgressBar>(R.id.pbConfig).postDelayed({
                                            showToast(toastDialog.context, toastDialog.context.getString(R.string.update_file_success))
                                            hasStart = false
                                            HeartbeatManager.start()
                                            toastDialog.dismiss()
                                        }, 5000)
                                    }

                                    override fun onUpLoadFail(e: Throwable?) {
                                        Log.e("FileUploadObserver", "onUpLoadFail:$e")
                                        e?.let {
                                            // Posting through the progress bar runs the toast on
                                            // that view's UI thread, whichever thread reports the
                                            // failure.
                                            toastDialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                                                showToast(toastDialog.context, e.message ?: toastDialog.context.getString(R.string.upload_file_failed))
                                            }
                                        }
                                        hasStart = false
                                        HeartbeatManager.start()
                                    }

                                    override fun onProgress(progress: Int) {
                                        // Progress values are posted the same way, so the bar is
                                        // only changed from its own UI thread.
                                        toastDialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                                            toastDialog.findViewById<ProgressBar>(R.id.pbConfig).progress = progress
                                        }
                                    }

                                    override fun onUpLoadStart() {
                                        Log.d("FileUploadObserver", "onUpLoadStart")
                                        toastDialog.findViewById<ProgressBar>(R.id.pbConfig).post {
                                            toastDialog.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.VISIBLE
                                        }
                                        hasStart = true
                                        HeartbeatManager.stop()
                                    }
                                })
                            }
                        }
                        //APP导出
                        contentView.findViewById<RadioButton>(R.id.rbExport).isChecked -> {
                            val path = contentView.findViewById<TextView>(R.id.tvConfigPath).text.toString()
                            // App export needs an existing directory; an empty path, a missing
                            // path or a plain file is refused.
                            if (path.isEmpty() || !File(path).exists() || !File(path).isDirectory) {
                                showToast(toastDialog.context, toastDialog.context.getString(R.string.please_select_directory))
                            } else if (hasStart) {
                            } else {
                                // The bar shows from confirm until exportParam answers. It is not
                                // used for the download that follows.
                                toastDialog.findViewById<ProgressBar>(R.id.pbConfig).visibility =
                                    View.VISIBLE
                                hasStart = true
                                // With mode 1, exportParam ends the loading state without text and
                                // returns the link. An empty result clears the flag and hides the
                                // bar but leaves the dialog open, so the user can retry.
                                exportParam(ExportParamData(1)) {
                                    hasStart = false
                                    toastDialog.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.GONE
                                    if (it.isNotEmpty()) {
                                        toastDialog.dismiss()
                                        //将导出的文件下载到所选目录
                                        downLoadFile(it, path + "/" + it.substringAfterLast("/"), object : JsDownloadListener {
                                            override fun onStartDownload(url: String, length: Long) {
                                                mView.requestNetworkStart()
                                            }

                                            override fun onProgress(progress: Int) {
                                            }

                                            override fun onFail(errorInfo: String?) {
                                                errorInfo?.let { message -> mView.requestNetworkError(message) }
                                            }

                                            override fun onSuccess() {
                                                mView.requestNetworkSuccess(mView.requireContext().getString(R.string.export_success))
                                            }
                                        })
                                    }
                                }
                            }
                        }
                        else -> {
                            showToast(toastDialog.context, toastDialog.context.getString(R.string.please_select_upload_or_download))
                        }
                    }
                }
                else -> {
                }
            }
        }
        dialog = toastDialog
        dialog?.show()
    }

    /**
     * Opens a file picker for import or a folder picker for export, matching what the confirm
     * handler later checks. With neither direction checked, nothing opens. presenter only supplies
     * the activity for the picker, and a pick that does not exist is refused with a toast.
     */
    private fun configPathClick(contentView: View, presenter: FragmentOtherSettingPresenterImpl) {
        when {
            contentView.findViewById<RadioButton>(R.id.rbImport).isChecked -> {
                JKFile.ChoiceFilePath(presenter.mView.activity,
                    object : JKFile.JKChoiceListener {
                        override fun FinishChoice(tPath: String?) {
                            tPath?.let {
                                val file = File(tPath)
                                //判断路径存在性和可用性
                                if (!file.exists()) {
                                    showToast(contentView.context, contentView.context.getString(R.string.file_not_exist) + ":" + tPath)
                                } else {
                                    contentView.findViewById<TextView>(R.id.tvConfigPath).visibility = View.VISIBLE
                                    contentView.findViewById<TextView>(R.id.tvConfigPath).text = tPath
                                }
                            }
                        }
                    })
            }
            contentView.findViewById<RadioButton>(R.id.rbExport).isChecked -> {
                JKFile.ChoiceFolderPath(presenter.mView.activity,
                    object : JKFile.JKChoiceListener {
                        override fun FinishChoice(tPath: String?) {
                            tPath?.let {
                                val file = File(tPath)
                                //判断路径存在性和可用性
                                if (!file.exists()) {
                                    showToast(contentView.context, contentView.context.getString(R.string.file_not_exist) + ":" + tPath)
                                } else {
                                    contentView.findViewById<TextView>(R.id.tvConfigPath).visibility = View.VISIBLE
                                    contentView.findViewById<TextView>(R.id.tvConfigPath).text = tPath
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Shows the path text only for the app target. Choosing USB hides both the path and the
     * progress bar. Other ids are ignored, and group is not read.
     */
    private fun configPathChecked(contentView: View, group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rbApp -> {
                contentView.findViewById<TextView>(R.id.tvConfigPath).visibility = View.VISIBLE
            }
            R.id.rbUsb -> {
                contentView.findViewById<TextView>(R.id.tvConfigPath).visibility = View.GONE
                contentView.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.GONE
            }
        }
    }

    /**
     * Exports alarm pictures using the config layout, with the alarm section shown in place of the
     * config one. With USB the device writes the package itself. With app, the picture package is
     * made, its link is awaited through packageImg and the file is then downloaded to the picked
     * folder.
     */
    override fun showAlarmPicExportDialog() {
        val toastDialog = ToastDialog(mView.requireContext())
        toastDialog.setCancelable(false)
        toastDialog.setCanceledOnTouchOutside(false)
        toastDialog.setTitle(toastDialog.context.getString(R.string.alarm_pic_export))
        val contentView = LayoutInflater.from(toastDialog.context)
            .inflate(R.layout.holder_config_file, null)
        contentView.findViewById<LinearLayout>(R.id.llAlarm).visibility = View.VISIBLE
        contentView.findViewById<LinearLayout>(R.id.llConfig).visibility = View.GONE
        contentView.findViewById<Button>(R.id.btnConfigPath).setOnClickListener {
            //报警图片导出路径
            JKFile.ChoiceFolderPath(mView.activity as Activity, object : JKFile.JKChoiceListener {
                override fun FinishChoice(tPath: String?) {
                    tPath?.let {
                        val file = File(tPath)
                        //判断路径存在性和可用性
                        if (!file.exists()) {
                            showToast(contentView.context, contentView.context.getString(R.string.file_not_exist) + ":" + tPath)
                        } else {
                            contentView.findViewById<TextView>(R.id.tvConfigPath).visibility = View.VISIBLE
                            contentView.findViewById<TextView>(R.id.tvConfigPath).text = tPath
                        }
                    }
                }
            })
        }
        contentView.findViewById<RadioGroup>(R.id.rgPath).setOnCheckedChangeListener { group, checkedId ->
            configPathChecked(contentView, group, checkedId)
        }
        toastDialog.setMainView(contentView)
        toastDialog.setNegativeButton(toastDialog.context.getString(R.string.cancel), null)
        toastDialog.setPositiveButton(toastDialog.context.getString(R.string.confirm)) {
            // With neither target checked, confirm does nothing.
            when {
                contentView.findViewById<RadioButton>(R.id.rbUsb).isChecked -> {
                    // The third constructor argument is the only one that differs from the app
                    // branch below. packageImg reports on every outcome, so this branch always
                    // closes the dialog.
                    packageImg(ExportAlarmImgParamData(0, 0, 1)) {
                        toastDialog.dismiss()
                    }
                }
                contentView.findViewById<RadioButton>(R.id.rbApp).isChecked -> {
                    val path = contentView.findViewById<TextView>(R.id.tvConfigPath).text.toString()
                    if (path.isEmpty()) {
                        showToast(toastDialog.context, toastDialog.context.getString(R.string.please_select_file))
                    } else {
                        contentView.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.VISIBLE
                        // An empty link means failure or timeout. The bar hides and the dialog
                        // stays open, so the user can pick again.
                        packageImg(ExportAlarmImgParamData(0, 0, 0)) {
                            contentView.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.GONE
                            if (it.isNotEmpty()) {
                                toastDialog.dismiss()
                                //将打包好的文件下载到所选目录
                                downLoadFile(it, path + "/" + it.substringAfterLast("/"), object : JsDownloadListener {
                                    override fun onStartDownload(url: String, length: Long) {
                                        mView.requestNetworkStart()
                                    }

                                    override fun onProgress(progress: Int) {
                                    }

                                    override fun onFail(errorInfo: String?) {
                                        errorInfo?.let { message -> mView.requestNetworkError(message) }
                                    }

                                    override fun onSuccess() {
                                        mView.requestNetworkSuccess(mView.requireContext().getString(R.string.export_success))
                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
        dialog = toastDialog
        dialog?.show()
    }

    /**
     * 报警所有文件导出
     */
    override fun showAlarmAllFileExportDialog() {
        val toastDialog = ToastDialog(mView.requireContext())
        // Holds the spinner position of the alarm type, passed as the second constructor argument.
        // It stays 0 until the spinner reports a selection.
        var alarmType = 0
        toastDialog.setCancelable(false)
        toastDialog.setCanceledOnTouchOutside(false)
        toastDialog.setTitle(toastDialog.context.getString(R.string.alarm_file_export))
        val contentView = LayoutInflater.from(toastDialog.context)
            .inflate(R.layout.holder_config_file, null)
        contentView.findViewById<LinearLayout>(R.id.llAllAlarm).visibility = View.VISIBLE
        contentView.findViewById<LinearLayout>(R.id.llConfig).visibility = View.GONE
        // This dialog adds an SD target. Its radio handling is written inline because
        // configPathChecked does not handle rbSd.
        contentView.findViewById<RadioButton>(R.id.rbSd).visibility = View.VISIBLE
        // The folder picker only opens while the app target is checked; for USB and SD the button
        // does nothing.
        contentView.findViewById<Button>(R.id.btnConfigPath).setOnClickListener {
            //报警图片导出路径
            if (contentView.findViewById<RadioButton>(R.id.rbApp).isChecked) {
                JKFile.ChoiceFolderPath(mView.activity as Activity, object : JKFile.JKChoiceListener {
                    override fun FinishChoice(tPath: String?) {
                        tPath?.let {
                            val file = File(tPath)
                            //判断路径存在性和可用性
                            if (!file.exists()) {
                                showToast(contentView.context, contentView.context.getString(R.string.file_not_exist) + ":" + tPath)
                            } else {
                                contentView.findViewById<TextView>(R.id.tvConfigPath).visibility = View.VISIBLE
                                contentView.findViewById<TextView>(R.id.tvConfigPath).text = tPath
                            }
                        }
                    }
                })
            }
        }
        contentView.findViewById<Spinner>(R.id.spAlarmType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                alarmType = position
            }
        }
        contentView.findViewById<RadioGroup>(R.id.rgPath).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbApp -> {
                    contentView.findViewById<TextView>(R.id.tvConfigPath).visibility = View.VISIBLE
                }
                R.id.rbUsb, R.id.rbSd -> {
                    contentView.findViewById<TextView>(R.id.tvConfigPath).visibility = View.GONE
                    contentView.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.GONE
                }
            }
        }
        toastDialog.setMainView(contentView)
        toastDialog.setNegativeButton(toastDialog.context.getString(R.string.cancel), null)
        toastDialog.setPositiveButton(toastDialog.context.getString(R.string.confirm)) {
            // Targets map to the third argument: USB is 1, SD is 2 and app is 0, and the first
            // argument is 3 in all three. The device-side targets close the dialog on any outcome.
            // The app target downloads the result the same way as the picture export.
            when {
                contentView.findViewById<RadioButton>(R.id.rbUsb).isChecked -> {
                    //导出所有文件到u盘
                    packageImg(ExportAlarmImgParamData(3, alarmType, 1)) {
                        toastDialog.dismiss()
                    }
                }
                contentView.findViewById<RadioButton>(R.id.rbSd).isChecked -> {
                    //导出所有文件到sd卡
                    packageImg(ExportAlarmImgParamData(3, alarmType, 2)) {
                        toastDialog.dismiss()
                    }
                }
                contentView.findViewById<RadioButton>(R.id.rbApp).isChecked -> {
                    //导出所有文件到app
                    val path = contentView.findViewById<TextView>(R.id.tvConfigPath).text.toString()
                    if (path.isEmpty()) {
                        showToast(toastDialog.context, toastDialog.context.getString(R.string.please_select_file))
                    } else {
                        contentView.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.VISIBLE
                        packageImg(ExportAlarmImgParamData(3, alarmType, 0)) {
                            contentView.findViewById<ProgressBar>(R.id.pbConfig).visibility = View.GONE
                            if (it.isNotEmpty()) {
                                toastDialog.dismiss()
                                //将打包好的文件下载到所选目录
                                downLoadFile(it, path + "/" + it.substringAfterLast("/"), object : JsDownloadListener {
                                    override fun onStartDownload(url: String, length: Long) {
                                        mView.requestNetworkStart()
                                    }

                                    override fun onProgress(progress: Int) {
                                    }

                                    override fun onFail(errorInfo: String?) {
                                        errorInfo?.let { message -> mView.requestNetworkError(message) }
                                    }

                                    override fun onSuccess() {
                                        mView.requestNetworkSuccess(mView.requireContext().getString(R.string.export_success))
                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
        dialog = toastDialog
        dialog?.show()
    }

    /**
     * Screen-saver settings are behind a password dialog. Only a correct entry leads to
     * getScreenSaverParam and then to the settings dialog; cancel does nothing further.
     */
    override fun showScreenSaverSetting() {
        showInputPasswordDialog {
            if (it) {
                //显示screen saver设置
                getScreenSaverParam()
            }
        }
    }

    /**
     * Uploads a chosen voice file under the form name "voiceFile", with the same hasStart guard on
     * both buttons as showUpdateDialog. Here requestNetworkStart is also called before the upload
     * starts.
     */
    override fun showVoiceFileDialog() {
        val toastDialog = ToastDialog(mView.requireContext())
        // Shared as one object with VoiceFileUploadObserver, just like the flag in
        // showUpdateDialog.
        val hasStart = Ref.BooleanRef()
        toastDialog.setTitle(toastDialog.context.getString(R.string.voice_file_title))
        val contentView = LayoutInflater.from(toastDialog.context)
            .inflate(R.layout.holder_voice_file, null)
        contentView.findViewById<Button>(R.id.btnVoiceFileSelect).setOnClickListener {
            JKFile.ChoiceFilePath(mView.activity,
                object : JKFile.JKChoiceListener {
                    override fun FinishChoice(tPath: String?) {
                        tPath?.let {
                            val file = File(tPath)
                            //判断路径存在性和可用性
                            if (!file.exists()) {
                                showToast(contentView.context, contentView.context.getString(R.string.file_not_exist) + ":" + tPath)
                            } else {
                                contentView.findViewById<TextView>(R.id.tvVoiceFilePath).visibility = View.VISIBLE
                                contentView.findViewById<TextView>(R.id.tvVoiceFilePath).text = tPath
                            }
                        }
                    }
                })
        }
        toastDialog.setMainView(contentView)
        toastDialog.setNegativeButton(toastDialog.context.getString(R.string.cancel)) {
            if (hasStart.element) {
                showToast(toastDialog.context, toastDialog.context.getString(R.string.please_wait_for_upload_success))
            } else {
                toastDialog.dismiss()
                HeartbeatManager.start()
            }
        }
        toastDialog.setPositiveButton(toastDialog.context.getString(R.string.confirm)) {
            val path = toastDialog.findViewById<TextView>(R.id.tvVoiceFilePath).text
            if (path.isNullOrEmpty()) {
                showToast(toastDialog.context, toastDialog.context.getString(R.string.please_select_file))
            } else if (hasStart.element) {
                showToast(toastDialog.context, toastDialog.context.getString(R.string.please_wait_for_upload_success))
            } else {
                hasStart.element = true
                mView.requestNetworkStart()
                upload("voiceFile", toastDialog.findViewById<TextView>(R.id.tvVoiceFilePath).text.toString(),
                        VoiceFileUploadObserver(toastDialog, hasStart, this))
            }
        }
        toastDialog.setCancelable(false)
        toastDialog.setCanceledOnTouchOutside(false)
        dialog = toastDialog
        dialog?.show()
    }

    /**
     * Reports true only when the entry matches a fixed password. A wrong entry shows a toast and
     * keeps the dialog open, and cancel closes it and reports false. The dialog is also stored in
     * the dialog field, so detachView can close it.
     */
    private fun showInputPasswordDialog(listener: (result: Boolean) -> Unit) {
        val toastDialog = ToastDialog(mView.requireContext())
        toastDialog.setCancelable(false)
        toastDialog.setCanceledOnTouchOutside(false)
        toastDialog.setTitle(toastDialog.context.getString(R.string.screen_saver))
        val contentView = LayoutInflater.from(toastDialog.context)
            .inflate(R.layout.holder_input, null)
        toastDialog.setMainView(contentView)
        toastDialog.setNegativeButton(toastDialog.context.getString(R.string.cancel)) {
            toastDialog.dismiss()
            listener(false)
        }
        toastDialog.setPositiveButton(toastDialog.context.getString(R.string.confirm)) {
            val password = contentView.findViewById<EditText>(R.id.etPassword).text.toString()
            if (password == "222222") {
                //密码正确，显示screen saver设置
                listener(true)
                toastDialog.dismiss()
            } else {
                showToast(toastDialog.context, mView.getString(R.string.toast_input_password_error))
            }
        }
        dialog = toastDialog
        dialog?.show()
    }

    /**
     * 设备支持1280x720、720x480分辨率，根据screenFormat设置提示
     */
    private fun showScreenSaverSettingDialog(data: ScreenSaverData) {
        val toastDialog = ToastDialog(mView.requireContext())
        toastDialog.setCancelable(false)
        toastDialog.setCanceledOnTouchOutside(false)
        toastDialog.setTitle(toastDialog.context.getString(R.string.screen_saver))
        val contentView = LayoutInflater.from(toastDialog.context)
            .inflate(R.layout.holder_screen_saver, null)
        // The toggle starts from the device value, where 1 means on and any other value means off.
        if (data.screenSaverEnable == 1) {
            contentView.findViewById<ToggleButton>(R.id.tbOpenScreenSaver).setToggleOn()
        } else {
            contentView.findViewById<ToggleButton>(R.id.tbOpenScreenSaver).setToggleOff()
        }
        // screenFormat 1 selects the 1280 hint and the 1280x720 image check; any other value
        // selects the 720 ones.
        if (data.screenFormat == 1) {
            contentView.findViewById<TextView>(R.id.tvScreenSaverRequest).text = contentView.context.getString(R.string.screen_saver_request_1280)
        } else {
            contentView.findViewById<TextView>(R.id.tvScreenSaverRequest).text = contentView.context.getString(R.string.screen_saver_request_720)
        }
        //用于赋值
        contentView.findViewById<TextView>(R.id.tvScreenStartTime).text = data.screenSaverShowPeriod?.startTime ?: ""
        // A null period leaves both time fields empty.
        contentView.findViewById<TextView>(R.id.tvScreenEndTime).text = data.screenSaverShowPeriod?.endTime ?: ""
        contentView.findViewById<Button>(R.id.btnScreenSaverPath).setOnClickListener {
            // Checks run in order and stop at the first failure: extension first, then file size,
            // then pixel size. Only an image that passes all three is shown as the chosen path.
            JKFile.ChoiceFilePath(mView.activity) {
                if (it != null) {
                    val size = JKFile.GetFileSize(it)
                    val name = JKFile.GetFileName(it)
                    // The extension is the text after the last dot, compared without regard to
                    // case. photo.JPG and photo.jpg pass, while photo.jpeg fails.
                    val suffix = name.split('.')
                    if (suffix.last().equals("JPG", true)) {
                        // The limit is 1,000,000 in the units GetFileSize returns; a larger file
                        // gets the capacity error.
                        if (1 * 1000 * 1000 >= size) {
                            // The full bitmap is decoded to read its size. A null result, from a
                            // file that cannot be decoded, is reported as a size error.
                            val bitmap = BitmapFactory.decodeFile(it)
                            if (bitmap != null && (
                                //1280x720
                                (data.screenFormat == 1 && bitmap.height == 720 && bitmap.width == 1280) ||
                                //720x480
                                (data.screenFormat != 1 && bitmap.height == 480 && bitmap.width == 720))) {
                                contentView.findViewById<TextView>(R.id.tvScreenSaverPath).visibility = View.VISIBLE
                                contentView.findViewById<TextView>(R.id.tvScreenSaverPath).text = it
                            } else {
                                showToast(contentView.context, mView.getString(R.string.screen_saver_size_error))
                            }
                        } else {
                            showToast(contentView.context, mView.getString(R.string.screen_saver_capacity_error))
                        }
                    } else {
                        showToast(contentView.context, mView.getString(R.string.screen_saver_format_error))
                    }
                }
            }
        }
        contentView.findViewById<TextView>(R.id.tvScreenStartTime).setOnClickListener {
            // Times are kept as HHmm text. For example, 7:05 in the evening becomes 1905.
            showTimePicker(contentView.context, m = 1, outputTimeFormat = "HHmm") {
                contentView.findViewById<TextView>(R.id.tvScreenStartTime).text = DateUtil.getSystemTime(it, "HHmm")
            }
        }
        contentView.findViewById<TextView>(R.id.tvScreenEndTime).setOnClickListener {
            showTimePicker(contentView.context, m = 1, outputTimeFormat = "HHmm") {
                contentView.findViewById<TextView>(R.id.tvScreenEndTime).text = DateUtil.getSystemTime(it, "HHmm")
            }
        }
        toastDialog.setMainView(contentView)
        toastDialog.setNegativeButton(toastDialog.context.getString(R.string.cancel)) {
            //取消设置screen saver
            toastDialog.dismiss()
        }
        toastDialog.setPositiveButton(toastDialog.context.getString(R.string.confirm)) {
            // The path text stays empty when no image passed the checks. It is handed to
            // ScreenSaverSettingResultHandler as it is.
            val start = contentView.findViewById<TextView>(R.id.tvScreenStartTime).text.toString()
            val end = contentView.findViewById<TextView>(R.id.tvScreenEndTime).text.toString()
            val path = contentView.findViewById<TextView>(R.id.tvScreenSaverPath).text.toString()
            //设置screen saver
            val toggleOn = contentView.findViewById<ToggleButton>(R.id.tbOpenScreenSaver).isToggleOn
            // Only the enable flag, the two time texts and the unchanged screenFormat are sent.
            // The enable flag is 1 if the toggle is on, else 0. Empty time texts are sent as they
            // are.
            // After the setting is saved, a chosen image is uploaded as "screenCustom".
            uploadScreenSaverParam(ScreenSaverData((if (toggleOn) 1 else 0), ScreenSaverShowPeriod(start, end), data.screenFormat),
                ScreenSaverSettingResultHandler(path, this, toastDialog))
        }
        dialog = toastDialog
        dialog?.show()
    }
}
