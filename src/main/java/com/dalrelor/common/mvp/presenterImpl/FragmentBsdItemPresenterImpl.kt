/*
 * Drives the blind-spot calibration screen by calling the remote API for speed, calibration
 * parameters, camera positions, shielded areas and saved configurations, and by building the
 * dialogs that pick a camera position, set a test speed, and list, import and export
 * configurations. Every request is bound to the view's lifecycle, runs on the io scheduler and
 * delivers on the main thread, and most callbacks drop their result while the fragment is not
 * visible to the user. getBsdCommonConfig caches common settings that showModeDialog later reads
 * to choose its layout. The dialog and configDialog fields keep the open dialogs so detachView can
 * close them. The remaining helpers check point order, read points from text or drawn lines, and
 * build default calibration values per camera position.
 */
package com.dalrelor.common.mvp.presenterImpl

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.aigestudio.datepicker.utils.MeasureUtil

import com.dalrelor.common.R
import com.dalrelor.common.adapter.BsdConfigListAdapter
import com.dalrelor.common.bean.BsdCalibrationData
import com.dalrelor.common.bean.BsdCalibrationParams
import com.dalrelor.common.bean.BsdCommonConfigData
import com.dalrelor.common.bean.BsdConfigList
import com.dalrelor.common.bean.CameraPosition
import com.dalrelor.common.bean.ExportBsdCalibrationParams
import com.dalrelor.common.bean.ExportBsdCalibrationResult
import com.dalrelor.common.bean.LinePoints
import com.dalrelor.common.bean.ShieldedAreaData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.contract.FragmentBsdItemContract
import com.dalrelor.common.network.ErrorHandler
import com.dalrelor.common.network.RetrofitHelper
import com.dalrelor.common.network.converter.FileUploadObserver
import com.dalrelor.common.network.converter.UploadFileRequestBody
import com.dalrelor.common.network.download.JsDownloadListener
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.BsdDrawData
import com.dalrelor.common.widget.LongClickButton
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.getpicture.utils.JKFile
import com.monke.basemvplib.IView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MultipartBody
import okhttp3.ResponseBody

/**
 * Every method reaches the screen through mView, so each one can only run between attachView and
 * detachView.
 */
class FragmentBsdItemPresenterImpl : FragmentBsdItemContract.FragmentBsdItemPresenter() {
    /**
     * showExportDialog, showImportDialog, showModeDialog and showSpeedSettingDialog each overwrite
     * this reference, so an earlier dialog still on screen stops being tracked.
     */
    private var dialog: Dialog? = null
    /**
     * Set only by a successful getBsdCommonConfig and null until then; while it is null,
     * showModeDialog uses the default camera-position layout.
     */
    private var bsdCommonConfigData: BsdCommonConfigData? = null
    /**
     * Set by showConfigDialog so that detachView can close the configuration list.
     */
    private var configDialog: ToastDialog? = null
    /**
     * Upper bound for the speed-up button, which only increments while the shown value is below
     * 200, so 200 is the highest speed a user can reach.
     */
    private val maxSpeed = 200
    private val pointAdjust = Point(1920, 1080)
    /**
     * Empty until attachView fills it, because the color resources need the view's context.
     */
    private var lineColors: List<Int> = emptyList()
    /**
     * Eleven selectors, picked by position in the camera list: showModeDialog and
     * setRaidBtnAttribute both use that index, so a camera gets the same icon in the image grid
     * and in the radio list.
     */
    private val drawableList = listOf(
        R.drawable.selector_camera_position_a,
        R.drawable.selector_camera_position_b,
        R.drawable.selector_camera_position_c,
        R.drawable.selector_camera_position_d,
        R.drawable.selector_camera_position_e,
        R.drawable.selector_camera_position_f,
        R.drawable.selector_camera_position_g,
        R.drawable.selector_camera_position_h,
        R.drawable.selector_camera_position_i,
        R.drawable.selector_camera_position_j,
        R.drawable.selector_camera_position_k
    )

    override fun attachView(iView: IView) {
        super.attachView(iView)
        // The first entry is a platform color; the other three come from resources and need the
        // attached view's context, which is why this runs after super.attachView.
        lineColors = listOf(Color.BLUE, ContextCompat.getColor(mView.requireContext(), R.color.colorRed), ContextCompat.getColor(mView.requireContext(), R.color.colorYellow), ContextCompat.getColor(mView.requireContext(), R.color.colorGreen))
    }

    override fun detachView() {
        super.detachView()
        // The dialog last stored in the dialog field is dismissed here, and so is the config
        // dialog held in configDialog.
        dialog?.dismiss()
        configDialog?.dismiss()
    }

    override fun setSpeed(data: SpeedData) {
        // Starts the view's progress state; the success or error callback below ends it.
        mView.requestNetworkStart()
        RetrofitHelper.api.setSpeed(data).compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                // Status 0 means success; any other status shows the server's message.
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    // Re-reads the speed so the view shows the value the server stored, not only
                    // the value that was sent.
                    getSpeed()
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }) { e ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                // The tag passed to the shared error handler names the request that failed.
                ErrorHandler.handle(e, mView.requireContext(), "setSpeed")
            }
    }

    override fun getSpeed() {
        // No progress state is started here; the reply goes straight to the view.
        RetrofitHelper.api.getSpeed().compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                mView.onGetSpeed(data)
            }) { e ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                // The error is handled only while the view still has a context.
                mView?.context?.let { ErrorHandler.handle(e, it, "getSpeed") }
            }
    }

    override fun getBsdCalibrationParams() {
        RetrofitHelper.api.getBsdCalibrationParams().compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                mView.onGetBsdCalibrationParams(data)
            }) { e ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                mView?.context?.let{ ErrorHandler.handle(e, it, "getBsdCalibrationParams") }
            }
    }

    override fun setBsdCalibrationParams(params: BsdCalibrationParams) {
        // Only the first calibration entry is logged and later used to report the result, even
        // when params holds several.
        val data = params.calibrations[0]
        Log.d(
            "setBsdCalibrationParams",
            "level1AlarmX0: " + data.level1AlarmX0 + " level1AlarmY0: " + data.level1AlarmY0 + " level1AlarmX1: " + data.level1AlarmX1 + " level1AlarmY1: " + data.level1AlarmY1 + " level1AlarmX2: " + data.level1AlarmX2 + " level1AlarmY2: " + data.level1AlarmY2 +
                    "level2AlarmX0: " + data.level2AlarmX0 + " level2AlarmY0: " + data.level2AlarmY0 + " level2AlarmX1: " + data.level2AlarmX1 + " level2AlarmY1: " + data.level2AlarmY1 + " level2AlarmX2: " + data.level2AlarmX2 + " level2AlarmY2: " + data.level2AlarmY2 +
                    "level3AlarmX0: " + data.level3AlarmX0 + " level3AlarmY0: " + data.level3AlarmY0 + " level3AlarmX1: " + data.level3AlarmX1 + " level3AlarmY1: " + data.level3AlarmY1 + " level3AlarmX2: " + data.level3AlarmX2 + " level3AlarmY2: " + data.level3AlarmY2)
        // The full params object is sent, though the result below is reported only for the first
        // entry's device.
        RetrofitHelper.api.setBsdCalibrationParams(params).compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                    // A setup position of zero or more passes on the calibration the server
                    // returned; a negative one reports success without a calibration.
                    if(params.calibrations[0].setupPosition >=0){
                        mView.onSetBsdCalibrationResult(true,params.calibrations[0].devId,result.calibration)
                    }else{
                        mView.onSetBsdCalibrationResult(true,params.calibrations[0].devId,null)
                    }
                } else {
                    mView.requestNetworkError(result.msg)
                    // A rejected request is still reported for the device, with success false, so
                    // the view can react for that device id.
                    mView.onSetBsdCalibrationResult(false,params.calibrations[0].devId,null)
                }
            }) { e ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                ErrorHandler.handle(e, mView.requireContext(),"setBsdCalibrationParams")
                // After the shared error handler runs, the empty message ends the view's progress
                // state.
                mView.requestNetworkError("")
            }
    }

    override fun getCameraPosition() {
        RetrofitHelper.api.getCameraPosition().compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                // Only the list inside the response is passed to the view.
                mView.onCameraPositionList(result.list)
            }) { e ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                mView?.context?.let { ErrorHandler.handle(e, it, "getCameraPosition") }
            }
    }

    override fun getBsdCommonConfig() {
        // Runs without a visibility check and ignores errors, so a failed call leaves
        // bsdCommonConfigData as it was.
        RetrofitHelper.api.getBsdCommonConfig().compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                bsdCommonConfigData = data
            }) {

            }
    }

    override fun getShieldedArea() {
        // Errors are ignored; the view only hears of a successful reply.
        RetrofitHelper.api.getShieldedArea().compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                mView.onShieldedAreaList(data)
            }) {

            }
    }

    override fun setShieldedArea(params: ShieldedAreaData) {
        RetrofitHelper.api.setShieldedArea(params).compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                // Status 0 shows the shared success text; the view gets no refreshed area list
                // here.
                if (result.status == 0) {
                    mView.requestNetworkSuccess(mView.getString(R.string.setting_success))
                } else {
                    mView.requestNetworkError(result.msg)
                }
            }) { e ->
                ErrorHandler.handle(e, mView.requireContext(),"setShieldedArea")
                // This error path has no visibility check, so it reports even for a hidden page;
                // the empty message ends the progress state.
                mView.requestNetworkError("")
            }
    }

    /**
     * Gives the list to the view and ignores errors. The overload below hands the same list to a
     * callback instead.
     */
    override fun getBsdConfigList() {
        RetrofitHelper.api.getBsdConfList().compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                mView.onGetBsdConfigList(data)
            }) {

            }
    }

    /**
     * Used by the import flow in showConfigDialog, which needs the fresh list inside a closure to
     * refill the dialog's data.
     */
    internal fun getBsdConfigList(result:(BsdConfigList) -> Unit){
        RetrofitHelper.api.getBsdConfList().compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                result.invoke(data)
            }) { e ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                mView?.context?.let { ErrorHandler.handle(e, it, "getBsdConfList") }
            }
    }

    override fun getCameraEnable() {
        // Follows the same pattern as the other getters; the error tag names the endpoint.
        RetrofitHelper.api.getCameraEnable().compose(mView.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if(!mView.userVisibleHint){
                        return@subscribe
                    }
                    mView.onCameraEnableList(data)
                }) { e ->
                    if(!mView.userVisibleHint){
                        return@subscribe
                    }
                    mView?.context?.let { ErrorHandler.handle(e, it,"cameraEnable.do") }
                }
    }

    /**
     * Asks the server to create a configuration. The callback runs only when the status is 0 and
     * the reply carries a configuration; a non-zero status shows its message, and a reply without
     * a configuration is skipped silently.
     */
    private fun addBsdConfig(result:(BsdCalibrationData) -> Unit){
        RetrofitHelper.api.addBsdConfig().compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result1 ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                if (result1.status != 0) {
                    mView.requestNetworkError(result1.msg)
                } else {
                    result1.bsdConfig?.let {
                        result.invoke(it)
                    }
                }
            }) { e ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                mView?.context?.let { ErrorHandler.handle(e, it, "addBsdConfig") }
            }
    }

    /**
     * Asks for an export with default parameters; on status 0 the whole result goes to the
     * callback, including the data field that showExportDialog downloads.
     */
    private fun downloadConfig(result:(ExportBsdCalibrationResult) -> Unit){
        RetrofitHelper.api.exportBsdConfig(ExportBsdCalibrationParams()).compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result1 ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                if (result1.status != 0) {
                    mView.requestNetworkError(result1.msg)
                } else {
                    result.invoke(result1)
                }
            }) { e ->
                if(!mView.userVisibleHint){
                    return@subscribe
                }
                mView?.context?.let { ErrorHandler.handle(e, it, "renameBsdConfig") }
            }
    }

    /**
     * Builds a multipart form from the file and uploads it. The same observer goes to
     * UploadFileRequestBody and to subscribe, so it receives both the upload progress and the
     * final reply.
     */
    private fun upload(paramName: String, filePath: String, uploadObserver: FileUploadObserver<ResponseBody>) {
        Observable.create<MultipartBody> { emitter ->
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            // The file part is added only when the path exists; OkHttp's builder will not build a
            // form with no parts, so a missing file ends in the observer's error path.
            if (File(filePath).exists()) {
                builder.addFormDataPart(paramName,
                    File(filePath).name,
                    UploadFileRequestBody(File(filePath), uploadObserver))
            }
            // One form is emitted, and flatMap turns it into the upload request.
            emitter.onNext(builder.build())
        }.flatMap { muiltipartBody ->
            Log.d("TAG", "upload: $filePath")
            RetrofitHelper.uploadApi.uploadFile(muiltipartBody)
        }.compose(mView.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(uploadObserver)
    }

    /**
     * Shows the saved configuration list with export, import and add buttons; picking a
     * configuration closes the dialog and passes it to result. The import and add actions edit the
     * list object that was passed in, in place, so the caller's bsdConfigList sees their changes.
     */
    override fun showConfigDialog(
        cameraPositionList: List<CameraPosition>?,
        bsdConfigList: BsdConfigList?,
        selectedItemPosition: Int,
        result:(BsdCalibrationData) -> Unit
    ){
        val dialog = ToastDialog(mView.requireContext())
        dialog.showBottomButton(false)
        val inflate = LayoutInflater.from(dialog.context).inflate(R.layout.holder_bsd_config_list, null)
        var adapter: BsdConfigListAdapter? = null
        // Without a list no adapter is created, so the recycler stays empty and the add and import
        // refreshes have nothing to notify.
        bsdConfigList?.let {
            adapter = BsdConfigListAdapter(it.bsdConfList as List<BsdCalibrationData>)
            // The dialog is dismissed before result runs, so the caller's work happens with the
            // dialog closed.
            adapter!!.setOnUseListener { data ->
                dialog.dismiss()
                result.invoke(data)
            }
        }
        val back = inflate.findViewById<ImageView>(R.id.ivConfigBack)
        back.setOnClickListener {
            dialog.dismiss()
        }
        inflate.findViewById<Button>(R.id.btnExportConfig).setOnClickListener {
            showExportDialog()
        }
        inflate.findViewById<Button>(R.id.btnImportConfig).setOnClickListener {
            val importDialog = ToastDialog(mView.requireContext())
            // A new import dialog is built on each click. Its confirm listener reads the chosen
            // path through the clicked view's root, which is the import dialog's own view tree.
            showImportDialog(importDialog) {
                val path = it.rootView.findViewById<TextView>(R.id.tvChooseFile).text.toString()
                // Only paths ending in .zip are uploaded; any other path shows a toast and leaves
                // the import dialog open for another choice.
                if (path.endsWith(".zip")) {
                    importConfigFile(path) { success ->
                        // reload the config list after a successful import
                        if (success) {
                            // Each reloaded entry gets its title by the same rule used when the
                            // dialog opened, before the entries are copied into the shown list.
                            getBsdConfigList { newList ->
                                newList.bsdConfList?.forEach { data ->
                                    data.title = cameraPositionList?.firstOrNull { childIt -> childIt.id == data.setupPosition }?.position ?: ""
                                }
                                // The list is cleared and refilled instead of replaced, because
                                // the caller holds this same list object.
                                bsdConfigList?.bsdConfList?.clear()
                                newList.bsdConfList?.let { newConfList -> bsdConfigList?.bsdConfList?.addAll(newConfList) }
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                    // The import dialog closes as soon as the upload starts; the outcome arrives
                    // later through importConfigFile's callback.
                    importDialog.dismiss()
                } else {
                    showToast(mView.context, "文件不符合上传规定")
                }
            }
        }
        inflate.findViewById<Button>(R.id.btnAddConfig).setOnClickListener {
            // The server's new configuration takes the name of the camera whose id matches its
            // setup position, or an empty title, and is appended to the end of the list.
            addBsdConfig { data ->
                data.title = cameraPositionList?.firstOrNull { childIt -> childIt.id == data.setupPosition }?.position ?: ""
                bsdConfigList?.bsdConfList?.add(data)
                adapter?.notifyDataSetChanged()
            }
        }
        val rlvConfig = inflate.findViewById<RecyclerView>(R.id.rlvConfig)
        rlvConfig.layoutManager = LinearLayoutManager(rlvConfig.context)
        rlvConfig.setHasFixedSize(true)
        rlvConfig.isNestedScrollingEnabled = false
        // Titles are filled in before the adapter is attached. For example, setupPosition 3 with a
        // camera of id 3 takes that camera's position text, and no match gives an empty title.
        bsdConfigList?.let {
            it.bsdConfList?.forEach { data ->
                data.title = cameraPositionList?.firstOrNull { childIt -> childIt.id == data.setupPosition }?.position ?: ""
            }
        }
        rlvConfig.adapter = adapter
        dialog.setMainView(inflate)
        // A touch outside does not close the list; only the back arrow or picking a configuration
        // does.
        dialog.setCanceledOnTouchOutside(false)
        configDialog = dialog
        dialog?.show()
    }

    /**
     * Shows the export form. Confirming builds the file name, asks the server for an export, then
     * downloads the returned URL into the chosen folder.
     */
    private fun showExportDialog() {
        val dialog = ToastDialog(mView.requireContext())
        val inflate = LayoutInflater.from(dialog.context).inflate(R.layout.holder_bsd_export_dialog, null)
        inflate.findViewById<Button>(R.id.btnPath).setOnClickListener {
            getConfigPath {
                inflate.findViewById<TextView>(R.id.tvChoosePath).text = it
            }
        }
        dialog.setMainView(inflate)
        dialog.setTitle(mView.resources.getString(R.string.dialog_export_title))
        dialog.setNegativeButton(mView.resources.getString(R.string.cancel), null)
        dialog.setPositiveButton(mView.resources.getString(R.string.confirm)) {
            // The folder is whatever the path label shows at confirm time; the folder picker sets
            // it.
            val tvChoosePath = it.rootView.findViewById<TextView>(R.id.tvChoosePath).text.toString()
            var exportFileName = it.rootView.findViewById<EditText>(R.id.etExportName).text.toString()
            // An empty name falls back to the field's hint, and a name without .zip gets it
            // appended: cfg becomes cfg.zip, and cfg.zip stays as it is.
            if (exportFileName.isEmpty()) {
                exportFileName = it.rootView.findViewById<EditText>(R.id.etExportName).hint.toString()
            }
            if (!exportFileName.endsWith(".zip")) {
                exportFileName += ".zip"
            }
            downloadConfig { exportResult ->
                downloadFile(exportResult.data, tvChoosePath, exportFileName)
            }
            // The form closes at once; the export and download report through the view's
            // network-state methods.
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.show()
        // Stored so that detachView can close the form if the fragment goes away while it is open.
        this.dialog = dialog

    }

    /**
     * Fills the given dialog with the import form. The caller supplies the confirm listener, so
     * this method only handles file picking and showing.
     */
    private fun showImportDialog(dialog: ToastDialog, listener: View.OnClickListener) {
        val inflate = LayoutInflater.from(dialog.context).inflate(R.layout.holder_bsd_import_dialog, null)
        inflate.findViewById<Button>(R.id.btnFile).setOnClickListener { getConfigFilePath {
            inflate.findViewById<TextView>(R.id.tvChooseFile).text = it
        } }
        dialog.setMainView(inflate)
        dialog.setTitle(mView.resources.getString(R.string.dialog_import_title))
        dialog.setNegativeButton(mView.resources.getString(R.string.cancel), null)
        dialog.setPositiveButton(mView.resources.getString(R.string.confirm), listener)
        dialog.setCancelable(false)
        dialog.show()
        this.dialog = dialog
    }

    /**
     * Lets the user pick a folder. A null choice does nothing, and a path that does not exist
     * shows a toast and skips result.
     */
    private fun getConfigPath(result:(String) -> Unit) {
        JKFile.ChoiceFolderPath(mView.activity as Activity, object : JKFile.JKChoiceListener {
            override fun FinishChoice(tPath: String?) {
                tPath?.let {
                    if (!File(it).exists()) {
                        showToast(mView.context, "${mView.requireContext().getString(R.string.file_not_exist)}:$it")
                        // Returns from FinishChoice, so result is not called for a missing path.
                        return
                    }
                    result.invoke(it)
                }
            }
        })
    }

    /**
     * Makes the same checks as getConfigPath, but for a single file.
     */
    private fun getConfigFilePath(result:(String) -> Unit) {
        JKFile.ChoiceFilePath(mView.activity as Activity, object : JKFile.JKChoiceListener {
            override fun FinishChoice(tPath: String?) {
                tPath?.let {
                    if (!File(it).exists()) {
                        showToast(mView.context, "${mView.requireContext().getString(R.string.file_not_exist)}:$it")
                        return
                    }
                    result.invoke(it)
                }
            }
        })
    }

    /**
     * Downloads url into path/name, and does nothing when url is empty. The listener given to
     * getDownloadApi drives the view's progress, error and success states, while the stream is
     * written to disk off the main thread.
     */
    internal fun downloadFile(url: String, path: String, name: String) {
        if (url.isNotEmpty()) {
            // Avoids a doubled slash: folder/ with a.zip and folder with a.zip both give
            // folder/a.zip.
            val newPath = if (path[path.length - 1] == '/') {
                "$path$name"
            } else {
                "$path/$name"
            }
            Log.d("TAG", "download path: $newPath")
            RetrofitHelper.getDownloadApi(object : JsDownloadListener {
                override fun onStartDownload(url: String, length: Long) {
                    Log.d("downloadFile", "onStartDownload")
                    mView.requestNetworkStart()
                }

                override fun onProgress(progress: Int) {
                    Log.d("downloadFile", "onProgress")
                }

                override fun onFail(errorInfo: String?) {
                    Log.d("downloadFile", "onFail")
                    mView.requestNetworkError(errorInfo ?: "")
                }

                override fun onSuccess() {
                    Log.d("downloadFile", "onSuccess")
                    mView.requestNetworkSuccess(mView.requireContext().getString(R.string.download_file_success))
                }
            })
            .download(url)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .map { it.byteStream() }
            .observeOn(Schedulers.computation())
            .subscribe({
                JKFile.CreateDir(newPath, false)
                JKFile.WriteFile(newPath,it)
            }) { e->
                ErrorHandler.handle(e, mView.context)
            }

        }
    }

    /**
     * Uploads the file under the form field BsdCalibrations and turns the observer's outcome into
     * true or false for the caller.
     */
    private fun importConfigFile(path: String,result:(Boolean) -> Unit) {
        upload("BsdCalibrations", path, object : FileUploadObserver<ResponseBody>() {

            override fun onUpLoadSuccess(t: ResponseBody) {
                // Any reply that reaches onUpLoadSuccess counts as success; its body is not
                // inspected.
                mView.requestNetworkSuccess(mView.requireContext().getString(R.string.refresh_success))
                result.invoke(true)
            }

            override fun onUpLoadFail(e: Throwable?) {
                mView.requestNetworkError(e?.message ?: "")
                result.invoke(false)
            }

            override fun onProgress(progress: Int) {

            }

            override fun onUpLoadStart() {
                mView.requestNetworkStart()
            }

        })
    }

    /**
     * Shows the camera positions twice: as images placed by camera id, and as radio buttons in
     * list order. Either choice closes the dialog and passes the list index, not the camera id, to
     * result.
     */
    override fun showModeDialog(cameraPositionList: List<CameraPosition>?,selectedItemPosition:Int,result: (Int) -> Unit) {
        val dialog = ToastDialog(mView.requireContext())
        dialog.showBottomButton(false)
        // vehicleIcon 1 selects the alternate layout; any other value, or no common config loaded
        // yet, uses the default one.
        val inflate = LayoutInflater.from(dialog.context).inflate(if (bsdCommonConfigData?.vehicleIcon == 1) R.layout.holder_camera_position2 else R.layout.holder_camera_position, null)
        val back = inflate.findViewById<ImageView>(R.id.ivBack)
        back.setOnClickListener {
            dialog.dismiss()
        }
        // Eleven image slots to match the eleven entries in drawableList; slot n is for camera id
        // n.
        val list = listOf<ImageView>(inflate.findViewById(R.id.ivPosition1), inflate.findViewById(R.id.ivPosition2), inflate.findViewById(R.id.ivPosition3),
                inflate.findViewById(R.id.ivPosition4), inflate.findViewById(R.id.ivPosition5), inflate.findViewById(R.id.ivPosition6),
                inflate.findViewById(R.id.ivPosition7), inflate.findViewById(R.id.ivPosition8), inflate.findViewById(R.id.ivPosition9), inflate.findViewById(R.id.ivPosition10), inflate.findViewById(R.id.ivPosition11))
        // The camera's id picks the slot, but its list index picks the icon and the reported
        // value. For example, a seventh entry with id 9 goes into slot 9 with drawableList[6], and
        // clicking it reports 6. Ids of 11 or more get no slot.
        cameraPositionList?.forEachIndexed { index, cameraPosition ->
            if (list.size > cameraPosition.id) {
                list[cameraPosition.id].visibility = View.VISIBLE
                list[cameraPosition.id].setImageResource(drawableList[index])
                list[cameraPosition.id].setOnClickListener {
                    dialog.dismiss()
                    result.invoke(index)
                }
            }
        }
        // Each radio button gets its list index as its view id, so the checked id reported below
        // equals the list index.
        cameraPositionList?.forEachIndexed { index, it ->
            val raidBtn = RadioButton(mView.context)
            setRaidBtnAttribute(raidBtn, it.position ?: "", index, index==selectedItemPosition)
            inflate.findViewById<RadioGroup>(R.id.rgCameraPosition).addView(raidBtn)
        }
        // This listener is set after all buttons are added and the preselected one is checked, so
        // opening the dialog does not fire it.
        inflate.findViewById<RadioGroup>(R.id.rgCameraPosition).setOnCheckedChangeListener { _, checkId ->
            dialog.dismiss()
            result.invoke(checkId)
        }
        dialog.setMainView(inflate)
        dialog.setCanceledOnTouchOutside(false)
        this.dialog = dialog
        dialog.show()
    }

    /**
     * Returns a new calibration for the given camera position. Positions 0 and 3 share one set of
     * values, as do 1 and 2, 6 and 8, and 9 and 10; position 5 and any position not listed share
     * another set.
     */
    override fun getDefaultBsdData(setupPosition:Int): BsdCalibrationData {
        val data = when(setupPosition){
            0 -> BsdCalibrationData(-1,-1,"","",1247,744,0,574,1036,0,1111,339,0,568,1028,0,
                   1023,143,0,569,1026,0,setupPosition,1343)
            3 -> BsdCalibrationData(-1,-1,"","",1247,744,0,574,1036,0,1111,339,0,568,1028,0,
                   1023,143,0,569,1026,0,setupPosition,1343)
            1 -> BsdCalibrationData(-1,-1,"","",672,1175,0,574,1036,0,808,1580,0,568,1028,0,
                   897,1776,0,569,1026,0,setupPosition,576)
            2 -> BsdCalibrationData(-1,-1,"","",672,1175,0,574,1036,0,808,1580,0,568,1028,0,
                   897,1776,0,569,1026,0,setupPosition,576)
            4 -> BsdCalibrationData(-1,-1,"","",31,1860,0,400,400,0,231,1660,0,200,200,0,431,1460,0,80,80,0,setupPosition,0,1000,0,0,0,0,0,0,null,null,null,null,null,null,null,0,0,0,0,0,0)
            5 -> BsdCalibrationData(-1,-1,"","",426,1438,932,816,816,816,556,1293,924,737,731,734,704,1212,958,698,695,696,setupPosition,0,1000,0,0,0,0,0,0,null,null,null,null,null,null,null,0,0,0,0,0,0)
            6 -> BsdCalibrationData(-1,-1,"","",131,1481,0,756,783,0,179,1391,0,654,621,0,242,1336,0,536,510,0,setupPosition,0,1000,0,0,0,0,0,0,null,null,null,null,null,null,null,0,0,0,0,0,0)
            8 -> BsdCalibrationData(-1,-1,"","",131,1481,0,756,783,0,179,1391,0,654,621,0,242,1336,0,536,510,0,setupPosition,0,1000,0,0,0,0,0,0,null,null,null,null,null,null,null,0,0,0,0,0,0)
            7 -> BsdCalibrationData(-1,-1,"","",597,1330,963,507,507,507,696,1236,966,443,443,443,796,1135,965,395,395,395,setupPosition,0,1000,0,0,0,0,0,0,null,null,null,null,null,null,null,0,0,0,0,0,0)
            9,10 -> BsdCalibrationData(-1,-1,"","",500,1400,958,1045,1045,500,300,1600,924,1045,1045,300,100,1800,932,1045,1045,100,setupPosition,0,0,0,0,0,0,0,0,null,null,null,null,null,null,null,700,1200,950,1045,1045,700)

            else -> BsdCalibrationData(-1,-1,"","",426,1438,932,816,816,816,556,1293,924,737,731,734,704,1212,958,698,695,696,setupPosition,0,1000,0,0,0,0,0,0,null,null,null,null,null,null,null,0,0,0,0,0,0)
        }
        // When carAlarmY0 is zero or less, each level's third point becomes the integer midpoint
        // of its first two; for example, X0 100 and X1 301 give X2 200.
        if(data.carAlarmY0 <= 0){
            data.level1AlarmX2 = (data.level1AlarmX1 + data.level1AlarmX0)/2
            data.level1AlarmY2 = (data.level1AlarmY1 + data.level1AlarmY0)/2
            data.level2AlarmX2 = (data.level2AlarmX1 + data.level2AlarmX0)/2
            data.level2AlarmY2 = (data.level2AlarmY1 + data.level2AlarmY0)/2
            data.level3AlarmX2 = (data.level3AlarmX1 + data.level3AlarmX0)/2
            data.level3AlarmY2 = (data.level3AlarmY1 + data.level3AlarmY0)/2
        }
        return data
    }

    /**
     * The radio button's view id is its list index, which showModeDialog relies on to report the
     * index. A button past the eleventh gets no drawable.
     */
    private fun setRaidBtnAttribute(radioButton:RadioButton, btnContent:String, i:Int, isCheck:Boolean){
        radioButton.isChecked = isCheck
        radioButton.setTextColor(Color.WHITE)
        radioButton.textSize = 16f
        radioButton.background = ColorDrawable(Color.TRANSPARENT)
        radioButton.id = i
        radioButton.text = btnContent
        radioButton.setPadding(MeasureUtil.dp2px(mView.requireContext(), 10f),0,0,0)
        radioButton.gravity = Gravity.CENTER
        if (drawableList.size > i) {
            radioButton.setButtonDrawable(drawableList[i])
        }

        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.bottomMargin = MeasureUtil.dp2px(mView.context, 10f)
        radioButton.layoutParams = layoutParams
    }

    /**
     * Returns 1 when the points never decrease along the checked axis, 2 when they never increase,
     * and 0 otherwise. Type 3 or below checks x, and a higher type checks y. Ascending is tried
     * first, so all-equal values, a single point or an empty list give 1. Example with type 1: x
     * values 100, 200, 200 give 1; 300, 200, 100 give 2; 100, 300, 200 give 0.
     */
    override fun checkPointValidate(points: List<Point>,type:Int): Int {
        return when {
            checkPointsAsc(points, type) -> 1
            checkPointsDesc(points, type) -> 2
            else -> 0
        }
    }

    /**
     * Fails on the first pair of neighbours that drops; equal neighbours pass.
     */
    private fun checkPointsAsc(points: List<Point>,type: Int): Boolean {
        points.forEachIndexed { index, point ->
            if (type <=3) {
                if (index > 0 && points[index-1].x > point.x) {
                    return false
                }
            } else {
                if (index > 0 && points[index-1].y > point.y) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Mirrors checkPointsAsc and fails on the first pair of neighbours that rises.
     */
    private fun checkPointsDesc(points: List<Point>, type: Int): Boolean {
        points.forEachIndexed { index, point ->
            if (type <=3) {
                if (index > 0 && points[index-1].x < point.x) {
                    return false
                }
            } else {
                if (index > 0 && points[index-1].y < point.y) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Edits a new SpeedData built from speedData, so the caller's object stays as it was and only
     * confirm sends the edits through setSpeed.
     */
    override fun showSpeedSettingDialog(speedData: SpeedData) {
        val dialog = ToastDialog(mView.requireContext())
        var data = SpeedData(speedData.speed, speedData.speedMode)
        val title = mView.requireContext().getString(R.string.speed_setting)
        dialog.setTitle(title)
        val inflate = LayoutInflater.from(dialog.context).inflate(R.layout.holder_setting_speed, null)
        inflate.findViewById<TextView>(R.id.tvSpeed).text = data.speed.toString()
        // Mode 0 checks rbCustomSpeed, 1 checks rbTest80 and 2 checks rbTestGps; any other mode
        // leaves all three unchecked.
        when(data.speedMode) {
            0 -> {
                inflate.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = true
            }
            1 -> {
                inflate.findViewById<RadioButton>(R.id.rbTest80).isChecked = true
            }
            2 -> {
                inflate.findViewById<RadioButton>(R.id.rbTestGps).isChecked = true
            }
        }
        inflate.findViewById<LongClickButton>(R.id.btnSpeedUp).setOnClickListener {
            // Each step reads the label rather than data.speed, so the label and data move
            // together.
            val oldValue = inflate.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt()
            val newValue = oldValue + 1
            // At 200 the increment is ignored, and from 199 one click gives 200.
            if (oldValue < maxSpeed) {
                inflate.findViewById<TextView>(R.id.tvSpeed).text = newValue.toString()
                data.speed = newValue
            }
        }
        inflate.findViewById<LongClickButton>(R.id.btnSpeedDown).setOnClickListener {
            val oldValue = inflate.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt()
            val newValue = oldValue - 1
            // At 0 the decrement is ignored, so the speed never goes below zero.
            if (oldValue > 0) {
                inflate.findViewById<TextView>(R.id.tvSpeed).text = newValue.toString()
                data.speed = newValue
            }
        }

        // Checking a mode button clears the other two, which keeps one mode selected, and records
        // that mode in data.
        inflate.findViewById<RadioButton>(R.id.rbTest80).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                inflate.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = false
                inflate.findViewById<RadioButton>(R.id.rbTestGps).isChecked = false
                data.speedMode = 1
            }
        }
        inflate.findViewById<RadioButton>(R.id.rbTestGps).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                inflate.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = false
                inflate.findViewById<RadioButton>(R.id.rbTest80).isChecked = false
                data.speedMode = 2
            }
        }
        inflate.findViewById<RadioButton>(R.id.rbCustomSpeed).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                inflate.findViewById<RadioButton>(R.id.rbTestGps).isChecked = false
                inflate.findViewById<RadioButton>(R.id.rbTest80).isChecked = false
                data.speedMode = 0
            }
        }
        //设置CustomView
        dialog.setMainView(inflate)

        dialog.setNegativeButton(mView.requireContext().getString(R.string.cancel)) {
            dialog.dismiss()
        }
        // Confirm closes the dialog and sends the edited data; on success, setSpeed re-reads the
        // speed.
        dialog.setPositiveButton(mView.requireContext().getString(R.string.confirm)) {

            dialog.dismiss()

            setSpeed(data)

        }
        dialog.setCanceledOnTouchOutside(false)
        this.dialog = dialog
        dialog.show()
    }

    /**
     * Parses text of the form x,y. Text that does not split into exactly two parts, or that has a
     * part that is not an integer, gives null: 100,200 gives Point(100, 200), while 100,200,300
     * and 100,abc give null.
     */
    override fun getPointFromText(textView: TextView): Point? {
        val pointStr = textView.text.toString().split(",")
        if (pointStr.size != 2) {
            return null
        }
        return try {
            val x = pointStr[0].toInt()
            val y = pointStr[1].toInt()
            Point(x, y)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Maps index 0 to 9 onto the end points of line1, line2, line3, lineCamera and lineSlash, in
     * that order, with the even index taking the first end and the odd index the second. A type
     * above 3 takes left and right points; otherwise it takes top and bottom. For example, index 5
     * with type 4 gives line3's right point. Any other index, or a missing line, returns null.
     */
    override fun getDrawPoint(bsdDrawData: BsdDrawData, index: Int, type: Int): Point? {
        var point: Point? = null
        if (type > 3) {
            when(index) {
                0 -> {
                    point = bsdDrawData.line1?.leftPoint
                }
                1 -> {
                    point = bsdDrawData.line1?.rightPoint
                }
                2 -> {
                    point = bsdDrawData.line2?.leftPoint
                }
                3 -> {
                    point = bsdDrawData.line2?.rightPoint
                }
                4 -> {
                    point = bsdDrawData.line3?.leftPoint
                }
                5 -> {
                    point = bsdDrawData.line3?.rightPoint
                }
                6 -> {
                    point = bsdDrawData.lineCamera?.leftPoint
                }
                7 -> {
                    point = bsdDrawData.lineCamera?.rightPoint
                }
                8 -> {
                    point = bsdDrawData.lineSlash?.leftPoint
                }
                9 -> {
                    point = bsdDrawData.lineSlash?.rightPoint
                }
            }
        } else {
            when(index) {
                0 -> {
                    point = bsdDrawData.line1?.topPoint
                }
                1 -> {
                    point = bsdDrawData.line1?.bottomPoint
                }
                2 -> {
                    point = bsdDrawData.line2?.topPoint
                }
                3 -> {
                    point = bsdDrawData.line2?.bottomPoint
                }
                4 -> {
                    point = bsdDrawData.line3?.topPoint
                }
                5 -> {
                    point = bsdDrawData.line3?.bottomPoint
                }
                6 -> {
                    point = bsdDrawData.lineCamera?.topPoint
                }
                7 -> {
                    point = bsdDrawData.lineCamera?.bottomPoint
                }
                8 -> {
                    point = bsdDrawData.lineSlash?.topPoint
                }
                9 -> {
                    point = bsdDrawData.lineSlash?.bottomPoint
                }
            }
        }
        return point
    }

    /**
     * Passes fixed calibration data and camera positions to the view without any network call, so
     * the screen can be tried offline.
     */
    override fun testData() {
        mView?.onGetBsdCalibrationParams(BsdCalibrationParams(listOf(
            BsdCalibrationData(
                -1,
                1,
                "VIN2",
                "",
                859,
                810,
                835,
                296,
                862,
                580,
                548,
                501,
                525,
                308,
                862,
                585,
                217,
                180,
                200,
                308,
                877,
                590,
                3,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                (LinePoints(1100, 300, 1100, 800)),
                null,
                null,
                null,
                null,
                null,
                null,
                0,
                0,
                0,
                0,
                0,
                0
            ),
            BsdCalibrationData(
                0,
                1,
                "VIN1",
                "",
                200,
                1700,
                950,
                800,
                800,
                800,
                300,
                1700,
                1000,
                600,
                500,
                550,
                400,
                1700,
                1050,
                200,
                200,
                200,
                4,
                0,
                1000,
                0,
                0,
                0,
                0,
                0,
                0,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                0,
                0,
                0,
                0,
                0,
                0
            ),
            BsdCalibrationData(
                2,
                1,
                "VIN0",
                "",
                859,
                810,
                835,
                296,
                862,
                580,
                548,
                501,
                525,
                308,
                862,
                585,
                217,
                180,
                200,
                308,
                877,
                590,
                5,
                -1,
                -1,
                0,
                1000,
                672,
                574,
                1175,
                1036,
                (LinePoints(900, 300, 1000, 500)),
                0,
                0,
                0,
                null,
                null,
                1,
                0,
                0,
                0,
                0,
                0,
                0
            ),
            BsdCalibrationData(
                3,
                1,
                "VIN3",
                "",
                670,
                1109,
                883,
                1045,
                1045,
                883,
                163,
                1691,
                950,
                1045,
                1045,
                156,
                400,
                1700,
                1050,
                1080,
                1080,
                200,
                10,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                null,
                null,
                null,
                null,
                null,
                0,
                1,
                800,
                1000,
                900,
                1045,
                1045,
                900
            )
        )))
        // The camera ids here skip 6 to 8, so in showModeDialog the last two entries, at indexes 6
        // and 7, land in image slots 9 and 10.
        mView?.onCameraPositionList(listOf(
            CameraPosition(
                0,
                "左前"
            ),CameraPosition(
                1,
                "左后"
            ),CameraPosition(
                2,
                "右前"
            ),CameraPosition(
                3,
                "右后"
            ),CameraPosition(
                4,
                "右后2"
            ),CameraPosition(
                5,
                "右后3"
            ),CameraPosition(
                9,
                "左角落"
            ),CameraPosition(
                10,
                "右角落"
            )
        ))

    }
}
