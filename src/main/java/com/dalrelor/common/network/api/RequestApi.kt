/*
 * Declares the HTTP calls the app makes to the device as a Retrofit interface. Retrofit generates
 * its implementation and binds each method to a fixed relative ".do" path, resolved against the
 * base URL of the Retrofit instance that creates it. Nearly every call is a POST, reads included,
 * and only download uses GET. Getters mostly send no body and decode the reply straight into a
 * data class. Most setters post a class as JSON and get back a NormalResult, and often the getter
 * returns that same class, so a screen can fetch a value, edit it and post it back. Every method
 * returns an RxJava 2 Observable, which needs an RxJava 2 call adapter registered on Retrofit.
 */
package com.dalrelor.common.network.api

import com.dalrelor.common.bean.AdasParamData
import com.dalrelor.common.bean.AlarmEnableData
import com.dalrelor.common.bean.AlarmList
import com.dalrelor.common.bean.AlarmParamData
import com.dalrelor.common.bean.AlarmSenseData
import com.dalrelor.common.bean.AlarmSpeedAndReportParams
import com.dalrelor.common.bean.AppVersionData
import com.dalrelor.common.bean.BaseInfoData
import com.dalrelor.common.bean.BsdAlarmSettingParams
import com.dalrelor.common.bean.BsdCalibrationParams
import com.dalrelor.common.bean.BsdCalibrationResult
import com.dalrelor.common.bean.BsdCommonConfigData
import com.dalrelor.common.bean.BsdConfigList
import com.dalrelor.common.bean.BsdConfigResult
import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.CameraPositionResult
import com.dalrelor.common.bean.CarInfoData
import com.dalrelor.common.bean.CvbsShowTypeParams
import com.dalrelor.common.bean.CvbsShowTypeResult
import com.dalrelor.common.bean.DiskInfoList
import com.dalrelor.common.bean.DisplayInfo
import com.dalrelor.common.bean.DrivingFatigueParams
import com.dalrelor.common.bean.DrunkSettingParams
import com.dalrelor.common.bean.DsmInstallModeParams
import com.dalrelor.common.bean.ExportAlarmImgParamData
import com.dalrelor.common.bean.ExportBsdCalibrationParams
import com.dalrelor.common.bean.ExportBsdCalibrationResult
import com.dalrelor.common.bean.ExportParamData
import com.dalrelor.common.bean.ExportVideoParams
import com.dalrelor.common.bean.FormatDiskParams
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.HeartbeatParams
import com.dalrelor.common.bean.ICCardData
import com.dalrelor.common.bean.IdentifyParams
import com.dalrelor.common.bean.ImportParamData
import com.dalrelor.common.bean.IoCvbsList
import com.dalrelor.common.bean.IoSigSourceList
import com.dalrelor.common.bean.LoadSettingData
import com.dalrelor.common.bean.LoadSettingResult
import com.dalrelor.common.bean.LowVoltageData
import com.dalrelor.common.bean.MiscInfoData
import com.dalrelor.common.bean.NetInfoData
import com.dalrelor.common.bean.NormalResult
import com.dalrelor.common.bean.OverSpeedParams
import com.dalrelor.common.bean.PeriAdvancedOptionsList
import com.dalrelor.common.bean.PeripheralSignalList
import com.dalrelor.common.bean.PersonFaceResult
import com.dalrelor.common.bean.PushLogData
import com.dalrelor.common.bean.QueryPersonParams
import com.dalrelor.common.bean.QueryPersonResult
import com.dalrelor.common.bean.ResolutionMapResult
import com.dalrelor.common.bean.ScreenSaverData
import com.dalrelor.common.bean.SearchVideoParams
import com.dalrelor.common.bean.SearchVideoResult
import com.dalrelor.common.bean.SensorOutTypeResult
import com.dalrelor.common.bean.ShieldedAreaData
import com.dalrelor.common.bean.SimulateAlarmData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.StartVideoData
import com.dalrelor.common.bean.SteeringDetParam
import com.dalrelor.common.bean.StopVideoData
import com.dalrelor.common.bean.StorageParam
import com.dalrelor.common.bean.StreamList
import com.dalrelor.common.bean.TestModeData
import com.dalrelor.common.bean.TheftModeData
import com.dalrelor.common.bean.UpdateFaceParams
import com.dalrelor.common.bean.VehicleAisleParams
import com.dalrelor.common.bean.VehicleTypeList
import com.dalrelor.common.bean.VideoExportMode
import com.dalrelor.common.bean.VideoExportStatus
import com.dalrelor.common.bean.VideoInfoList
import com.dalrelor.common.bean.WheelAutoCalibrationResult
import com.dalrelor.common.bean.WheelParamData
import com.dalrelor.common.bean.WifiPassword

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Path strings must match what the device serves exactly, because Retrofit sends them as written
 * and renaming a Kotlin method changes nothing on the wire; for example, setAlarmEnable and
 * getAlarmEnable use setAlarmEable.do and alarmEable.do. Calls without a body are still sent as
 * POST, with an empty body. No request goes out until the Observable is subscribed, and HTTP or
 * decode errors arrive through onError. The heartbeat default argument builds HeartbeatParams from
 * System.currentTimeMillis() when heartbeat() is called, not at subscription, so re-subscribing a
 * kept Observable resends that earlier timestamp. Some jobs pair a trigger with a status query,
 * for example exportVideo and queryExportStatus.
 */
interface RequestApi {
    /**
     * 设置WiFi密码
     */
    @POST("setWifiPassword.do")
    fun setWifiPassword(@Body data: WifiPassword): Observable<NormalResult<Any?>>

    /**
     * 设置速度源
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setSpeed.do")
    fun setSpeed(@Body data: SpeedData): Observable<NormalResult<Any?>>


    /**
     * 设置存储参数
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setRecordParam.do")
    fun setStorageParam(@Body data: StorageParam): Observable<NormalResult<Any?>>


    /**
     * 设置截屏遮挡区域
     */
    @POST("setShieldedArea.do")
    fun setShieldedArea(@Body data: ShieldedAreaData): Observable<NormalResult<Any?>>

    /**
     * 主码流设置
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setMainStream.do")
    fun setMainStream(@Body data: StreamList): Observable<NormalResult<Any?>>

    /**
     * 子码流设置
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setSubStream.do")
    fun setSubStream(@Body data: StreamList): Observable<NormalResult<Any?>>

    /**
     * 启动摄像头测试模式
     */
    @POST("setTestMode.do")
    fun setTestMode(@Body data: TestModeData): Observable<NormalResult<Any?>>

    /**
     * 设置摄像头启用状态
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setCameraEnable.do")
    fun setCameraEnable(@Body data: CameraEnableList): Observable<NormalResult<Any?>>

    /**
     * 设置防盗参数
     */
    @POST("setTheft.do")
    fun setTheft(@Body data: TheftModeData): Observable<NormalResult<Any?>>

    /**
     * 获取IC卡信息
     */
    @POST("ICCardInfo.do")
    fun getICCardInfo(): Observable<ICCardData>

    /**
     * 设置IC卡信息
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setICCardInfo.do")
    fun setICCardInfo(@Body data: ICCardData): Observable<NormalResult<Any?>>


    /**
     * 取证导出
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("exportAlarmImg.do")
    fun packageImg(@Body data: ExportAlarmImgParamData): Observable<NormalResult<String>>

    /**
     * 查询取证导出状态
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("queryExportImgStatus.do")
    fun exportAlarmImgParam(): Observable<NormalResult<String>>

    /**
     * 保存报警相关参数
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setAlarmParam.do")
    fun setAlarmParam(@Body data: AlarmParamData): Observable<NormalResult<Any?>>

    /**
     * 停止视频
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("stopVideo.do")
    fun stopVideo(@Body data: StopVideoData): Observable<NormalResult<Any?>>



    /**
     * 保存IO配置数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setIoCvbs.do")
    fun setIoCvbs(@Body data: IoCvbsList): Observable<NormalResult<Any?>>

    /**
     * 恢复出厂设置
     */
    @POST("reset.do")
    fun resetDevice(): Observable<NormalResult<Any?>>

    /**
     * 重启设备
     */
    @POST("restart.do")
    fun restartDevice(): Observable<NormalResult<Any?>>

    /**
     * 保存参数
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setCarInfo.do")
    fun setCarInfo(@Body data: CarInfoData): Observable<NormalResult<Any?>>

    /**
     * 保存ADAS报警数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setAlarmEable.do")
    fun setAlarmEnable(@Body data: AlarmEnableData): Observable<NormalResult<Any?>>

    /**
     * 保存ADAS功能数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setAdasParam.do")
    fun setAdasParam(@Body data: AdasParamData): Observable<NormalResult<Any?>>

    /**
     * 保存DSM报警数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setAlarmSense.do")
    fun setAlarmSense(@Body data: AlarmSenseData): Observable<NormalResult<Any?>>

    /**
     * 设置DSM安装模式
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setDsmParam.do")
    fun setDsmInstallMode(@Body data: DsmInstallModeParams): Observable<NormalResult<Any?>>

    /**
     * 获取DSM安装模式
     */
    @POST("dsmParam.do")
    fun getDsmInstallMode(): Observable<DsmInstallModeParams>

    /**
     * 保存酒驾报警数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setAlcoholDetectParam.do")
    fun setDrunkDetectParams(@Body data: DrunkSettingParams): Observable<NormalResult<Any?>>

    /**
     * 获取BSD报警设置
     */
    @POST("bsdAlarmSetting.do")
    fun getBsdAlarmSettingParams(): Observable<BsdAlarmSettingParams>

    /**
     * 保存BSD报警设置
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setBsdAlarmSetting.do")
    fun setBsdAlarmSettingParams(@Body data: BsdAlarmSettingParams): Observable<NormalResult<Any?>>

    /**
     * 获取BSD标定数据
     */
    @POST("bsdCalibration.do")
    fun getBsdCalibrationParams(): Observable<BsdCalibrationParams>

    /**
     * 保存BSD标定数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setBsdCalibration.do")
    fun setBsdCalibrationParams(@Body data: BsdCalibrationParams): Observable<BsdCalibrationResult>

    /**
     * 导出BIS/BSD标定数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("exportBsdCalibrations.do")
    fun exportBsdConfig(@Body data: ExportBsdCalibrationParams): Observable<ExportBsdCalibrationResult>

    /**
     * 添加BSD配置
     */
    @POST("addBsdConfig.do")
    fun addBsdConfig(): Observable<BsdConfigResult>

    /**
     * 保存轮胎数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setWheelParam.do")
    fun setWheelParam(@Body data: WheelParamData): Observable<NormalResult<Any?>>

    /**
     * 获取轮胎数据
     */
    @POST("wheelParam.do")
    fun getWheelParam(): Observable<WheelParamData>

    /**
     * 保存轮胎/ADAS校准数据(自动校准中的存储参数)
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setAlarmSpeedAndReport.do")
    fun setAlarmSpeedAndReport(@Body data: AlarmSpeedAndReportParams): Observable<NormalResult<Any?>>

    /**
     * 设置载重标定数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setLoadCalibration.do")
    fun setLoadCalibration(@Body data: LoadSettingData): Observable<LoadSettingResult>

    /**
     * 导入设置
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("importParam.do")
    fun importParam(@Body data: ImportParamData): Observable<NormalResult<Any?>>

    /**
     * 导出设置
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("exportParam.do")
    fun exportParam(@Body data: ExportParamData): Observable<NormalResult<String>>

    /**
     * 导出视频控制
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("exportVideo.do")
    fun exportVideo(@Body data: ExportVideoParams): Observable<NormalResult<Any?>>

    /**
     *  读取当前视频导出的状态
     */
    @POST("queryExportStatus.do")
    fun queryExportStatus(): Observable<VideoExportStatus>

    /**
     * 获取视频导出模式
     */
    @POST("queryVideoExportMode.do")
    fun queryVideoExportMode(): Observable<VideoExportMode>

    /**
     * 车辆自动标定
     */
    @POST("wheelAutoCalibration.do")
    fun wheelAutoCalibration(): Observable<WheelAutoCalibrationResult>

    /**
     * 仿真测试报警
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setSimulateAlarm.do")
    fun setSimulateAlarm(@Body data: SimulateAlarmData): Observable<NormalResult<Any?>>

    /**
     * 获取ADAS页面状态
     */
    @POST("getAlarmTypeList.do")
    fun getAlarmTypeList(): Observable<AlarmList>

    /**
     * 保存高级选项
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setPeriAdvancedOptions.do")
    fun setPeriAdvancedOptions(@Body data: PeriAdvancedOptionsList): Observable<NormalResult<Any?>>

    /**
     * 摄像机是否启用
     */
    @POST("cameraEnable.do")
    fun getCameraEnable(): Observable<CameraEnableList>

    /**
     * 主码流设置参数
     */
    @POST("mainStream.do")
    fun getMainStream(): Observable<StreamList>

    /**
     * 获取摄像头位置
     */
    @POST("getCameraPosition.do")
    fun getCameraPosition(): Observable<CameraPositionResult>

    /**
     * 基本状态获取
     */
    @POST("baseStatus.do")
    fun getInfo(): Observable<BaseInfoData>

    /**
     * 上传文件配置
     */
    @POST("upload.do")
    fun uploadFile(@Body fileBody: MultipartBody): Observable<ResponseBody>

    /**
     * 心跳
     */
    @POST("devStatus.do")
    fun heartbeat(@Body data: HeartbeatParams = HeartbeatParams(System.currentTimeMillis())): Observable<HeartbeatData>

    /**
     * 导出日志
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("pushLog.do")
    fun pushLog(@Body data: PushLogData): Observable<NormalResult<String>>

    /**
     * 获取磁盘信息
     */
    @POST("disk.do")
    fun getDiskInfo(): Observable<DiskInfoList>

    /**
     * 格式化磁盘
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("formatDisk.do")
    fun formatDisk(@Body data: FormatDiskParams): Observable<NormalResult<Any?>>

    /**
     * 查看mic，广播及扬声器参数
     */
    @POST("misc.do")
    fun getMisc(): Observable<MiscInfoData>

    /**
     * 保存misc音频广播数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setMisc.do")
    fun setMisc(@Body data: MiscInfoData): Observable<NormalResult<Any?>>

    /**
     * 测试模式导出日志
     */
    @POST("testModeExport.do")
    fun testModeExport(@Body data: AppVersionData): Observable<NormalResult<String>>

    /**
     * 获取蒙版数据
     */
    @POST("getShieldedArea.do")
    fun getShieldedArea(): Observable<ShieldedAreaData>

    /**
     *  计算dsm偏航 俯仰
     */
    @POST("calcdsm.do")
    fun calcDsm(): Observable<NormalResult<Any?>>

    /*
    * 开启视频
    * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("startVideo.do")
    fun startVideo(@Body data: StartVideoData): Observable<NormalResult<Any?>>

    /*
   * 抓取司机人脸照片
   * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("captureDriverImage.do")
    fun getPersonFace(): Observable<PersonFaceResult>

    /*
   * 查询报警历史记录
   * */
    @POST("alarmInfo.do")
    fun getAlarm(): Observable<AlarmList>

    /*
    * 查询视频
    * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("searchVideo.do")
    fun searchVideo(@Body data: SearchVideoParams): Observable<SearchVideoResult>

    /*
    * 查询视频列表
    * */
    @POST("videoList.do")
    fun getVideoList(): Observable<VideoInfoList>

    /*
    * 获取数学线标定
    * */
    @POST("bsdCommonConfig.do")
    fun getBsdCommonConfig(): Observable<BsdCommonConfigData>

    /*
    * 保存数学线标定
    * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setBsdCommonConfig.do")
    fun setBsdCommonConfig(@Body data: BsdCommonConfigData): Observable<NormalResult<Any?>>

    /*
    * 获取报警参数
    * */
    @POST("adasParam.do")
    fun getAdasParam(): Observable<AdasParamData>

    /*
    * 查询载重标定输入参数
    * */
    @POST("loadCalibration.do")
    fun getLoadCalibration(): Observable<LoadSettingData>

    /*
    * 车辆佩戴通道查询&设置
    * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setVehicleAisle.do")
    fun setVehicleAisle(@Body data: VehicleAisleParams): Observable<NormalResult<Any?>>

    /*
    * 车辆佩戴通道查询&设置
    * */
    @POST("vehicleAisle.do")
    fun getVehicleAisle(): Observable<VehicleAisleParams>

    /*
   * 更新司机人脸信息
   * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("downloadDriverInfo.do")
    fun updateFace(@Body data: UpdateFaceParams): Observable<NormalResult<Any?>>

    /*
    * 查询司机人脸信息
    * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("queryDriverInfo.do")
    fun getFaceList(@Body data: QueryPersonParams): Observable<QueryPersonResult>

    /*
    * 查询车辆类型
    * */
    @POST("vehicleType.do")
    fun getVehicleType(): Observable<VehicleTypeList>

    /*
    * 查询分辨率
    * */
    @POST("resolutionMap.do")
    fun resolutionMap(): Observable<ResolutionMapResult>

    /*
    * 查询报警灵敏度
    * */
    @POST("alarmSense.do")
    fun getAlarmSense(): Observable<AlarmSenseData>

    /*
    * 查询报警通知与音频
    * */
    @POST("alarmEable.do")
    fun getAlarmEnable(): Observable<AlarmEnableData>

    /*
    * 设置视频参数
    * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setCvbsShowType.do")
    fun setCvbsShowType(@Body data: CvbsShowTypeParams): Observable<NormalResult<Any?>>

    /*
    * 识别参数查询配置
    * */
    @POST("identifyParam.do")
    fun getIdentifyParams(): Observable<IdentifyParams>

    /*
    * 设置识别参数
    * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setIdentifyParam.do")
    fun setIdentifyParams(@Body data: IdentifyParams): Observable<NormalResult<Any?>>

    /*
    * 设置转向灯方式
    * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setSteeringDetParam.do")
    fun setSteeringDetParam(@Body data: SteeringDetParam): Observable<NormalResult<Any?>>

    /*
    * 查询转向灯方式
    * */
    @POST("steeringDetParam.do")
    fun getSteeringDetParam(): Observable<SteeringDetParam>

    /*
    * 获取超速超时相关参数
    * */
    @POST("overSpeedAlarmParam.do")
    fun getOverSpeedParams(): Observable<OverSpeedParams>

    /*
   * 设置超速超时相关参数
   * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setOverSpeedAlarmParam.do")
    fun setOverSpeedParams(@Body data: OverSpeedParams): Observable<NormalResult<Any?>>

    @GET
    @Streaming
    fun download(@Url url: String): Observable<ResponseBody>

    /**
     * 数学线配置
     */
    @POST("getBsdConfList.do")
    fun getBsdConfList(): Observable<BsdConfigList>


    /**
     * 查看IO与CVBS状态
     */
    @POST("ioCvbs.do")
    fun getIoCvbs(): Observable<IoCvbsList>

    /**
     * 获取声音提示
     */
    @POST("peripheralSignals.do")
    fun getPeripheralSignalList(): Observable<PeripheralSignalList>

    /**
     * 查看高级选项
     */
    @POST("periAdvancedOptions.do")
    fun getPeriAdvancedOptions(): Observable<PeriAdvancedOptionsList>

    /**
     * 查询IO信号源
     */
    @POST("ioSigSource.do")
    fun getIoSigSource(): Observable<IoSigSourceList>

    /**
     * 查询图传类型
     */
    @POST("cvbsShowType.do")
    fun getCvbsShowType(): Observable<CvbsShowTypeResult>

    /**
     * 查询低电压参数
     */
    @POST("lowVoltage.do")
    fun getLowVoltage(): Observable<LowVoltageData>

    /**
     * 设置低电压参数
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setLowVoltage.do")
    fun setLowVoltage(@Body data: LowVoltageData): Observable<NormalResult<Any?>>

    /**
     * 查询显示设置
     */
    @POST("displaySwitch.do")
    fun getDisplaySwitch(): Observable<DisplayInfo>

    /**
     * 查询屏保设置
     */
    @POST("screenSaverParm.do")
    fun getScreenSaverParam(): Observable<ScreenSaverData>

    /**
     * 设置屏保参数
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setScreenSaverParm.do")
    fun setScreenSaverParam(@Body data: ScreenSaverData): Observable<NormalResult<Any?>>

    /**
     * 查询子码流设置参数
     */
    @POST("subStream.do")
    fun getSubStream(): Observable<StreamList>

    /**
     * 仿真接口
     */
    @POST("simulateAlarm.do")
    fun getSimulateAlarm(): Observable<SimulateAlarmData>

    /**
     * 查询传感器输出类型
     */
    @POST("sensorOut.do")
    fun getSensorOutType(): Observable<SensorOutTypeResult>

    /**
     * 查询报警速度与上报参数
     */
    @POST("alarmSpeedAndReport.do")
    fun getAlarmSpeedAndReport(): Observable<AlarmSpeedAndReportParams>

    /**
     * 查询车辆信息
     */
    @POST("carInfo.do")
    fun getCarInfo(): Observable<CarInfoData>

    /**
     * 查询测试模式
     */
    @POST("getTestMode.do")
    fun getTestMode(): Observable<TestModeData>

    /**
     * 获取速度源
     */
    @POST("speed.do")
    fun getSpeed(): Observable<SpeedData>

    /**
     * Reads the storage settings from recordParam.do and is the read side of setStorageParam,
     * which posts the same StorageParam type to setRecordParam.do. The Kotlin names and the paths
     * differ, so searching by one will not find the other. The reply is decoded directly as
     * StorageParam rather than wrapped in NormalResult, so the device's JSON must have that
     * class's shape at the top level. A failed decode reaches the subscriber through onError.
     */
    @POST("recordParam.do")
    fun getStorageParam(): Observable<StorageParam>

    /**
     * 查询防盗参数
     */
    @POST("getTheft.do")
    fun getTheft(): Observable<TheftModeData>

    /**
     * 酒驾探测
     */
    @POST("alcoholDetectParam.do")
    fun getDrunkDetectParams(): Observable<DrunkSettingParams>

    /**
     * 查询校时信息
     */
    @POST("netInfo.do")
    fun getNetInfo(): Observable<NetInfoData>

    /*
    * 设置校时信息
    * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setNetInfo.do")
    fun setNetInfo(@Body data: NetInfoData): Observable<NormalResult<Any?>>

    /**
     * 设置过劳
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("setDrivingFatigueParam.do")
    fun setOverTimeParams(@Body data: DrivingFatigueParams): Observable<NormalResult<Any?>>

    /**
     * Reads alarm settings from alarmParam.do as an AlarmParamData, the same type setAlarmParam
     * posts to setAlarmParam.do, so a fetched object can be changed and sent back as is. Like the
     * other getters without a body, it carries no JSON Content-Type header. getOverTimeParams and
     * setOverTimeParams follow the same pattern, reading drivingFatigueParam.do and writing
     * setDrivingFatigueParam.do with DrivingFatigueParams. Some writes return their own result
     * type instead of NormalResult: setBsdCalibrationParams yields BsdCalibrationResult and
     * setLoadCalibration yields LoadSettingResult, so their replies must be handled per method.
     */
    @POST("alarmParam.do")
    fun getAlarmParam(): Observable<AlarmParamData>

    /**
     * 查询过劳设置
     */
    @POST("drivingFatigueParam.do")
    fun getOverTimeParams(): Observable<DrivingFatigueParams>
}
