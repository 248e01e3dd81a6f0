/*
 * A FrameLayout that plays a live stream which a remote device pushes over TCP, rendering it into
 * a TextureView from the inflated layout. The first attach runs init once: it builds the decoder
 * (TransportVideoApi), the JT1078Parser and a TCP server on videoPort, and chains them so received
 * bytes go to the parser and parsed frames go to the decoder. startVideo asks the device over HTTP
 * to push to this host's ip and videoPort, then starts the decoder. stopVideo stops the decoder
 * and sends the stop request, and releaseVideo on detach tears everything down. The flags hasInit,
 * isStarting and isPlaying are shared between UI-thread code and background callbacks.
 * dispatchTouchEvent either pans and zooms the picture (canMatrix) or counts fast taps to switch
 * on a debug overlay of frame data.
 */
package com.dalrelor.common.widget

import android.content.Context
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.os.Environment
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dalrelor.common.R
import com.dalrelor.common.application.C019Application
import com.dalrelor.common.bean.StartVideoData
import com.dalrelor.common.bean.StopVideoData
import com.dalrelor.common.manager.JT1078Parser
import com.dalrelor.common.manager.JT1078VideoManager
import com.dalrelor.common.network.RetrofitHelper
import com.dalrelor.communicate.tcp.TcpParameter
import com.dalrelor.communicate.tcp.TcpServerEngine
import com.dalrelor.drawlineview.TouchPointCanvasView
import com.dalrelor.getpicture.utils.JKFile
import com.dalrelor.terminaltesting.Utils
import com.dalrelor.transportvideo.TransportVideoApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.math.sqrt

class MyVideoView @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    private val tag = MyVideoView::class.java.simpleName

    /**
     * Set true by init and false by releaseVideo; startVideo needs it, and a pending start checks
     * it again to abort if a release happened meanwhile.
     */
    private var hasInit = false
    private var transportVideoApi: TransportVideoApi? = null
    private var tcpServerEngine: TcpServerEngine? = null
    private var parser: JT1078Parser? = null

    /**
     * Created by init through JKFile.CreateDir on each first attach.
     */
    private var videoDir = Environment.getExternalStorageDirectory().toString() + "/C019Data/VideoData/"
    private var isPlaying = false
    private var isStarting = false
    //连续快速点击画面（间隔小于300毫秒）6次后，进入调试模式。
    private var lastTouchTime = 0L
    private var fastClickTimes = 0
    private var debugMode = false
    //临时文件名。打开一次视频生成一次。
    private var tempFileName = "temp.h264"
    /**
     * The JVM setter is renamed so it does not clash with the explicit setCameraId(Int), which has
     * the same signature. The value -1 means no camera, and both public startVideo and stopVideo
     * do nothing while it is -1.
     */
    @set:JvmName("assignCameraId")
    var cameraId = -1
    //最后一次收到视频数据的时间，用于判断是否还在接收数据。
    private var lastReceiveTime = 0L
    //是否自动开启视频。
    private var mAutoStart = false
    /**
     * Kept so that onSurfaceTextureAvailable can start the video later with the same listener.
     */
    private var mAutoStartListener: ((Boolean) -> Unit)? = null
    /**
     * Holds the first SurfaceTexture given to the TextureView so it can be put back when the
     * surface becomes available again.
     */
    private var mSurfaceTexture: SurfaceTexture? = null
    private var iInterval = 0L
    private var iLastTime= 0L
    private var pIndex= 0

    //布局根节点不是FrameLayout时，使用其中的flContainer。
    private var mContainer: FrameLayout = LayoutInflater.from(context).inflate(R.layout.layout_video_view, null).let { view ->
        view as? FrameLayout ?: view.findViewById(R.id.flContainer)
    }
    private var mContext: Context? = null
    //本机地址，startVideo.do 告诉设备推流到此地址。
    private var ip = ""
    /**
     * Either MODE_NORMAL or MODE_FULLSCREEN; it tells whether mContainer is our child or lives in
     * an outside ViewGroup.
     */
    private var mCurrentMode = MODE_NORMAL
    private var mShowPlayerController = true
    private var drawLineViewVisible = false
    /**
     * When true, touches pan and zoom the picture instead of counting taps for debug mode.
     */
    private var canMatrix = false

    /**
     * Read once by initTcp, so a new value only takes effect at the next init after a release. The
     * same port is sent to the device in startVideo.
     */
    open var videoPort = JT1078VideoManager.getNewPort()

    /**
     * The container is added at construction, so findViewById finds its children even before
     * attach.
     */
    init {
        mContext = context
        addView(mContainer)
    }

    /**
     * The hasInit guard makes repeated attaches a no-op; after releaseVideo clears it, the next
     * attach builds a new decoder, parser and TCP server. initTcp comes last because its callback
     * feeds the parser.
     */
    private fun init() {
        if (hasInit) {
            return
        }
        Log.d(tag, "init")
        JKFile.CreateDir(videoDir)
        initApi()
        initParser()
        initTcp()
        hasInit = true
        // The device is told this address and videoPort in startVideo.do.
        ip = Utils.getIP(C019Application.instance)?:Utils.getWifiIP(C019Application.instance)?:""
        Log.d(tag, "newVideoPlayer: ip:$ip port:$videoPort")
    }

    private fun initApi() {
        transportVideoApi = TransportVideoApi(TransportVideoApi.VIDEO_H264)
        // On a decoder error the codec is stopped. With the controller hidden there is no play
        // button to press, so the codec is restarted at once. Otherwise the view is marked not
        // playing and the button is reset; post moves that change onto the UI thread whatever
        // thread reports the error.
        transportVideoApi?.setErrorListener {
            it.printStackTrace()
            transportVideoApi?.stopCodec()
            if (!mShowPlayerController) {
                //restart video.
                transportVideoApi?.startCodec()
                return@setErrorListener
            }
            isPlaying = false
            findViewById<ImageView>(R.id.ivPlay)?.post {
                findViewById<ImageView>(R.id.ivPlay)?.isSelected = false
                findViewById<ImageView>(R.id.ivPlay)?.visibility = View.VISIBLE
            }
        }
    }

    private fun initParser() {
        parser = JT1078Parser()
        parser?.init()
        // Called for each parsed frame: records the receive time, refreshes the debug overlay,
        // switches the codec if the stream type changed, then hands the frame to the decoder.
        parser?.setIVideoPlay { buffer, length, size, cameraId, version, hiCode ->
            lastReceiveTime = System.currentTimeMillis()
            findViewById<TextView>(R.id.tvVideoState)?.post {
                if (debugMode) {
                    val str = when {
                        version.toInt() == 0 && size > 100 -> {
                            pIndex = 0
                            iInterval = System.currentTimeMillis() - iLastTime
                            iLastTime = System.currentTimeMillis()
                            "I帧"
                        }
                        version == 1.toByte() -> {
                            pIndex++
                            "P帧$pIndex"
                        }
                        version == 2.toByte() -> {
                            pIndex = 0
                            "B帧"
                        }
                        else -> ""
                    }
                    findViewById<TextView>(R.id.tvVideoState)?.text = "数据长度：$size ，类型：" + str + ", I帧间隔：${iInterval / 1000f}"
                }
            }
            // Each frame schedules a check one second later. Example: a frame at 0 ms checked at
            // 1000 ms with no frame since gives 1000 ≥ 500, so the overlay shows length 0. If
            // another frame came at 800 ms, the gap is 200 ms and the text stays.
            findViewById<TextView>(R.id.tvVideoState)?.postDelayed({
                //要判断最后收到数据的时间间隔。
                if (System.currentTimeMillis() - lastReceiveTime >= 500) {
                    if (debugMode) {
                        findViewById<TextView>(R.id.tvVideoState)?.text = "数据长度：0"
                    }
                }
            }, 1000)

            // A hiCode of 98 selects VIDEO_H264 and 99 selects VIDEO_H265. The codec is restarted
            // only when the type actually changes, so a steady stream does not restart it on every
            // frame.
            if (hiCode == 98 && transportVideoApi?.mediaType != TransportVideoApi.VIDEO_H264) {
                transportVideoApi?.mediaType = TransportVideoApi.VIDEO_H264
                transportVideoApi?.stopCodec()
                transportVideoApi?.startCodec()

            } else if (hiCode == 99&& transportVideoApi?.mediaType != TransportVideoApi.VIDEO_H265)  {
                transportVideoApi?.mediaType = TransportVideoApi.VIDEO_H265
                transportVideoApi?.stopCodec()
                transportVideoApi?.startCodec()

            }

            // Runs after any codec switch, so the frame reaches the restarted decoder.
            transportVideoApi?.setFrame(buffer, length, size)
        }
    }

    /**
     * TCP server on videoPort; every received chunk goes to the parser's anaVideoData, which
     * drives the callback set in initParser.
     */
    private fun initTcp() {
        val tcpParameter = TcpParameter()
        tcpParameter.port = videoPort
        tcpServerEngine = TcpServerEngine(tcpParameter)
        tcpServerEngine?.init()
        tcpServerEngine?.setCommCallback { buffer, len ->
            parser?.anaVideoData(buffer, len)
        }
    }

    /**
     * init must run before initView, because initView binds the TextureView to transportVideoApi,
     * which init creates.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(tag, "onAttachedToWindow")
        init()
        initView()
        initListener()
    }

    /**
     * Because hasInit is cleared here, a later re-attach rebuilds the pipeline.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d(tag, "onDetachedFromWindow")
        releaseVideo()
    }

    /**
     * The view itself is the SurfaceTextureListener, which lets onSurfaceTextureDestroyed and
     * onSurfaceTextureAvailable keep one texture across surface changes.
     */
    private fun initView() {
        findViewById<TextureView>(R.id.textureView)?.apply {
            surfaceTextureListener = this@MyVideoView
            transportVideoApi?.initVideo(this)
        }

        if (!mShowPlayerController) {
            findViewById<ImageView>(R.id.ivPlay)?.apply {
                visibility = View.GONE
            }
        }
    }

    private fun initListener() {
        // A tap on the video hides a visible play button only while playing. It shows a hidden
        // button, and if the button is selected (playing), hides it again after 5 seconds unless
        // it was deselected meanwhile.
        findViewById<TextureView>(R.id.textureView).setOnClickListener {
            if (!mShowPlayerController) {
                return@setOnClickListener
            }
            if (mContainer.findViewById<ImageView>(R.id.ivPlay).visibility == View.VISIBLE) {
                if (isPlaying) {
                    mContainer.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
                }
            } else {
                mContainer.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
                if (mContainer.findViewById<ImageView>(R.id.ivPlay).isSelected) {
                    mContainer.findViewById<ImageView>(R.id.ivPlay).postDelayed({
                        if (mContainer.findViewById<ImageView>(R.id.ivPlay)?.isSelected == true) {
                            mContainer.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
                        }
                    }, 5000)
                }
            }
        }

        // The selected state of ivPlay is the requested play state: it is toggled first, then
        // selected starts and unselected stops.
        mContainer.findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            mContainer.findViewById<ImageView>(R.id.ivPlay)?.isSelected = !(mContainer.findViewById<ImageView>(R.id.ivPlay)?.isSelected)!!
            if (!mContainer.findViewById<ImageView>(R.id.ivPlay)?.isSelected!!) {
                stopVideo()
            } else {
                startVideo()
            }
        }
    }

    fun setCameraId(cameraId: Int) {
        this.cameraId = cameraId
    }

    /**
     * mShowPlayerController is also read by the decoder error listener and by stopVideo to choose
     * between restarting and showing the button.
     */
    fun setShowPlayerController(show: Boolean) {
        mShowPlayerController = show
        if (show)
            findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
        else
            findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
    }

    fun setTouchPointViewVisible(show: Boolean) {
        drawLineViewVisible = show
        if (show)
            findViewById<TouchPointCanvasView>(R.id.touchPointView).visibility = View.VISIBLE
        else
            findViewById<TouchPointCanvasView>(R.id.touchPointView).visibility = View.GONE
    }

    fun getTouchPointCanvasView() : TouchPointCanvasView {
        return findViewById(R.id.touchPointView)
    }

    /**
     * The JVM getter is renamed so it does not clash with getTouchPointCanvasView().
     */
    val touchPointCanvasView: TouchPointCanvasView
        @JvmName("touchPointCanvasView") get() = getTouchPointCanvasView()

    var touchPointViewVisible: Boolean
        get() = drawLineViewVisible
        /**
         * Renamed for the JVM so it does not clash with setTouchPointViewVisible(Boolean).
         */
        @JvmName("assignTouchPointViewVisible") set(value) = setTouchPointViewVisible(value)

    var showPlayerController: Boolean
        get() = mShowPlayerController
        /**
         * Renamed for the JVM so it does not clash with setShowPlayerController(Boolean).
         */
        @JvmName("assignShowPlayerController") set(value) = setShowPlayerController(value)

    fun setCanMatrix(matrix: Boolean) {
        canMatrix = matrix
    }


    /**
     * Passing false only clears the flag for later surfaces; it does not stop a running video.
     */
    fun autoStartVideo(autoStart: Boolean = true, listener: ((Boolean) -> Unit)? = null) {
        mAutoStart = autoStart
        mAutoStartListener = listener
        // This starts at once if the texture already exists, else onSurfaceTextureAvailable starts it.
        if (autoStart && findViewById<TextureView>(R.id.textureView).isAvailable) {
            startVideo(listener)
        }
    }

    /**
     * Clears the status text and, when the controller is shown, resets the play button to
     * unselected and visible once the lower-level stop has run.
     */
    fun stopVideo() {
        if (cameraId != -1 && (isPlaying || isStarting)) {
            Log.d(tag, "stopVideo cameraId:$cameraId port:$videoPort")
            findViewById<TextView>(R.id.tvVideoState)?.text = ""
            stopVideo(cameraId) {
                if (mShowPlayerController) {
                    mContainer.findViewById<ImageView>(R.id.ivPlay)?.post {
                        mContainer.findViewById<ImageView>(R.id.ivPlay)?.isSelected = false
                        mContainer.findViewById<ImageView>(R.id.ivPlay)?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Needs a camera id, a finished init, and an available, visible TextureView; if any is missing
     * it returns without calling the listener. If already playing it only hides the button. The
     * button is hidden as soon as the request is sent, whatever the result. The result may arrive
     * off the UI thread, so text changes are posted, and each message clears after 2 seconds.
     */
    fun startVideo(listener: ((Boolean) -> Unit)? = null) {
        if (cameraId != -1 && hasInit && mContainer.findViewById<TextureView>(R.id.textureView).isAvailable
                && mContainer.findViewById<TextureView>(R.id.textureView).visibility == View.VISIBLE) {
            if (isPlaying) {
                mContainer.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
                return
            }

            Log.d(tag, "startVideo: cameraId:$cameraId port:$videoPort")
            findViewById<TextView>(R.id.tvVideoState)?.text = mContext?.getString(R.string.opening_video)
            startVideo(cameraId) { result ->
                tempFileName = System.currentTimeMillis().toString() + ".h264"
                if (result) {
                    findViewById<TextView>(R.id.tvVideoState)?.post {
                        findViewById<TextView>(R.id.tvVideoState).text = mContext?.getString(R.string.open_video_success)
                        findViewById<TextView>(R.id.tvVideoState).postDelayed({
                            findViewById<TextView>(R.id.tvVideoState)?.text = ""
                        }, 2000)
                    }
                }
                else {
                    findViewById<TextView>(R.id.tvVideoState)?.post {
                        findViewById<TextView>(R.id.tvVideoState).text = mContext?.getString(R.string.open_video_failed)
                        findViewById<TextView>(R.id.tvVideoState).postDelayed({
                            findViewById<TextView>(R.id.tvVideoState)?.text = ""
                        }, 2000)
                    }
                }
                listener?.invoke(result)
            }
            mContainer.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
        }
    }

    private fun startVideo(cameraId: Int, listener: (Boolean) -> Unit) {
        // isStarting blocks a second start while one is pending. The device is asked to push to
        // ip:videoPort, and on status 0 the decoder starts unless a stop or release came first; its
        // callback clears isStarting and sets isPlaying from the result.
        if (!hasInit || isStarting) {
            Log.d(tag, "startVideo: $cameraId hasInit:$hasInit isStarting:$isStarting")
            return
        }
        isStarting = true
        // Both subscribeOn and observeOn use Schedulers.io(), so the handlers below, and the
        // listener they call, run on a background thread.
        RetrofitHelper.api.startVideo(StartVideoData(cameraId, ip, videoPort))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    if (it.status == 0 && hasInit && isStarting) {
                        transportVideoApi?.startCodec { result ->
                            Log.d(tag, "startCodec: cameraId:$cameraId result:$result")
                            // True when stopVideo or releaseVideo ran while the codec was
                            // starting; the new codec is then stopped and the start is reported as
                            // failed.
                            val stopped = !hasInit || !isStarting
                            if (stopped) transportVideoApi?.stopCodec()
                            isStarting = false
                            isPlaying = result && !stopped
                            listener(result && !stopped)
                        }
                    } else {
                        isStarting = false
                        listener(false)
                    }
                }, {
                    isStarting = false
                    listener(false)
                })
    }

    /**
     * The codec and flags are reset before the network call, so the view reads as stopped at once
     * and the listener runs on the caller's thread. The device's reply and any error are not acted
     * on.
     */
    private fun stopVideo(cameraId: Int, listener: (() -> Unit)?) {
        if (!isPlaying && !isStarting) {
            return
        }
        transportVideoApi?.stopCodec()
        isPlaying = false
        isStarting = false
        listener?.invoke()
        RetrofitHelper.api.stopVideo(StopVideoData(cameraId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {

                })
    }

    /**
     * Clearing hasInit makes any pending start stop its codec. Nulling mSurfaceTexture makes the
     * next onSurfaceTextureDestroyed return true and lets the next available surface be captured
     * afresh.
     */
    fun releaseVideo() {
        Log.d(tag, "releaseVideo")
        isPlaying = false
        hasInit = false
        transportVideoApi?.stopCodec()
        tcpServerEngine?.release()
        parser?.release()
        mSurfaceTexture?.release()
        mSurfaceTexture = null
    }

    /**
     * hiddenVideo shows the ivNoVideo overlay; showVideo makes it INVISIBLE, which keeps its
     * layout space.
     */
    fun hiddenVideo() {
        findViewById<ImageView>(R.id.ivNoVideo).visibility = View.VISIBLE
    }

    fun showVideo() {
        findViewById<ImageView>(R.id.ivNoVideo).visibility = View.INVISIBLE
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun isFullScreen(): Boolean {
        return mCurrentMode == MODE_FULLSCREEN
    }

    /**
     * Moves the container, with the TextureView, into the given parent. Touches it gets there no
     * longer pass through this view's dispatchTouchEvent; the listener returning true consumes
     * touches that reach the container itself.
     */
    fun enterFullScreen(viewGroup: ViewGroup) {
        if (mCurrentMode == MODE_FULLSCREEN) {
            return
        }
        removeView(mContainer)
        viewGroup.addView(mContainer, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT))
        mContainer.setOnTouchListener { _, _ ->
            true
        }
        mCurrentMode = MODE_FULLSCREEN
    }

    /**
     * The caller must pass the same ViewGroup used for enterFullScreen. Returns true only if a
     * switch back happened.
     */
    fun exitFullScreen(viewGroup: ViewGroup): Boolean {
        if (mCurrentMode == MODE_FULLSCREEN) {
            viewGroup.removeView(mContainer)
            addView(mContainer, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT))
            mContainer.setOnTouchListener(null)
            mCurrentMode = MODE_NORMAL
            return true
        }
        return false
    }

    /**
     * Fits the video aspect ratio inside flContainer, centred. Example: container 1920×1080 (1.78)
     * and video 4:3 (1.33) give maxLen = 1080 × 1.333 = 1440 and height 1080. A container of
     * 1080×1920 (0.5625) gives maxWidth = 1080 / 1.333 = 810. Before layout the measured size is
     * used, and if it is still 0 nothing changes.
     */
    fun changeSize(previewWidth: Int, previewHeight: Int) {
        val layoutParam = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        var maxLen = findViewById<FrameLayout>(R.id.flContainer).width.toFloat()
        var maxWidth = findViewById<FrameLayout>(R.id.flContainer).height.toFloat()
        if (maxLen == 0f) {
            maxLen = findViewById<FrameLayout>(R.id.flContainer).measuredWidth.toFloat()
            maxWidth = findViewById<FrameLayout>(R.id.flContainer).measuredHeight.toFloat()
        }
        if (maxLen == 0f) {
            return
        }
        val ratioView = maxLen / maxWidth
        val ratioVideo = previewWidth.toFloat() / previewHeight
        if (ratioView > ratioVideo) {
            maxLen = maxWidth * ratioVideo
        } else
            maxWidth = maxLen / ratioVideo
        layoutParam.width = maxLen.toInt()
        layoutParam.height = maxWidth.toInt()
        layoutParam.gravity = Gravity.CENTER
        Log.d(tag, "changeSize: $maxLen, $maxWidth")
        findViewById<TextureView>(R.id.textureView).layoutParams = layoutParam
        findViewById<TouchPointCanvasView>(R.id.touchPointView).layoutParams = layoutParam
    }

    override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture?, p1: Int, p2: Int) {
    }

    override fun onSurfaceTextureUpdated(p0: SurfaceTexture?) {
    }

    /**
     * Returning false tells TextureView not to release the texture, so the kept one can be set
     * back later; after releaseVideo nulls it, true lets the view release its own.
     */
    override fun onSurfaceTextureDestroyed(p0: SurfaceTexture?): Boolean {
        Log.d(tag, "onSurfaceTextureDestroyed")
        return mSurfaceTexture == null
    }

    /**
     * The first texture is kept; on later calls the kept texture is put back into the TextureView
     * so the same one stays in use. If auto-start is on, the video starts now that the texture is
     * available.
     */
    override fun onSurfaceTextureAvailable(p0: SurfaceTexture?, p1: Int, p2: Int) {
        Log.d(tag, "onSurfaceTextureAvailable")
        if (mSurfaceTexture == null) {
            mSurfaceTexture = p0
        } else {
            mContainer.findViewById<TextureView>(R.id.textureView).surfaceTexture = mSurfaceTexture!!
        }
        if (mAutoStart) startVideo(mAutoStartListener)
    }

    companion object {
        const val MODE_NORMAL = 1
        const val MODE_FULLSCREEN = 2
    }

    /**
     * nowScale and the drag values are live during a gesture; endScale and endDragX/Y hold what
     * was committed at the last ACTION_UP or ACTION_CANCEL.
     */
    private var nowScale = 1f
    private var endScale = 1f
    private var startDragX = 0f
    private var startDragY = 0f
    private var endDragX = 0f
    private var endDragY = 0f

    /**
     * Returns both views to scale 1 and no translation. The TextureView pivot is set to the last
     * pinch midpoint.
     */
    fun resetMatrix() {
        nowScale = 1f
        endScale = 1f
        startDragX = 0f
        startDragY = 0f
        endDragX = 0f
        endDragY = 0f
        findViewById<TouchPointCanvasView>(R.id.touchPointView)?.apply {
            scaleX = nowScale
            scaleY = nowScale
            translationX = 0f
            translationY = 0f
        }

        findViewById<TextureView>(R.id.textureView)?.apply {
            pivotX = mid.x
            pivotY = mid.y
            scaleX = nowScale
            scaleY = nowScale
            translationX = 0f
            translationY = 0f
        }
    }

    /**
     * Distance between the first two pointers; for example, points (0,0) and (30,40) give 50.
     */
    private fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    private val ZOOM = 1
    private val DRAG = 2
    private var NONE = 0
    private var mode = NONE //当前所处的状态

    /**
     * Set when the second finger goes down and used as the scale pivot for both views.
     */
    private var mid = PointF()
    private var oldDist = 1f

    /**
     * 计算两指中点
     *
     * @param point
     * PointF
     * @param event
     * MotionEvent
     */
    private fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point.set(x / 2, y / 2)
    }

    /**
     * Sees every touch before the children and passes them on through super, except a canMatrix
     * ACTION_DOWN, which returns true without super, so the children do not get that down.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            //单点触控
            MotionEvent.ACTION_DOWN -> {
                Log.w(tag, "onTouchEvent ACTION_DOWN")
                mode = NONE
                if (canMatrix) {
                    // A second press within 300 ms of the last one resets zoom and pan before a
                    // new drag starts.
                    if (System.currentTimeMillis() - lastTouchTime < 300) {
                        resetMatrix()
                    }
                    lastTouchTime = System.currentTimeMillis()
                    mode = DRAG
                    startDragX = event.x
                    startDragY = event.y
                    return true
                }
                // Each press within 300 ms of the previous one adds one, and a slower press resets
                // the count to 0. The count reaches 6 on the seventh press in a row with six gaps
                // under 300 ms, which switches on debug mode in the overlay and in the decoder.
                if (System.currentTimeMillis() - lastTouchTime < 300) {
                    fastClickTimes ++;
                } else {
                    fastClickTimes = 0;
                }
                lastTouchTime = System.currentTimeMillis()
                if (fastClickTimes >= 6) {
                    Log.d(tag, "start debug mode")
                    debugMode = true
                    findViewById<TextView>(R.id.tvVideoState)?.text = "数据长度：0";
                    transportVideoApi?.setDebugMode(true)
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                Log.w(tag, "onTouchEvent ACTION_POINTER_DOWN")
                // Zoom starts only if the fingers are more than 10 px apart, which keeps the scale
                // ratio away from a near-zero divisor.
                oldDist = spacing(event)
                if (oldDist > 10f && canMatrix) {
                    mode = ZOOM
                    midPoint(mid, event)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                Log.w(tag, "onTouchEvent ACTION_POINTER_UP")
            }
            MotionEvent.ACTION_MOVE -> {
                when {
                    mode == ZOOM -> {
                        if (event.pointerCount >= 2) {
                            val newDist = spacing(event)
                            if (newDist > 10f) {
                                // The scale is relative to the finger distance when the pinch
                                // began, times the committed scale. Example: endScale 1.5, oldDist
                                // 100, newDist 200 give 3.0. Pinching below 1 is held at 1.
                                nowScale = newDist / oldDist * endScale
                                if (nowScale < 1f) {
                                    nowScale = 1f
                                }
                                findViewById<TouchPointCanvasView>(R.id.touchPointView)?.apply {
                                    pivotX = mid.x
                                    pivotY = mid.y
                                    scaleX = nowScale
                                    scaleY = nowScale
                                }

                                findViewById<TextureView>(R.id.textureView)?.apply {
                                    pivotX = mid.x
                                    pivotY = mid.y
                                    scaleX = nowScale
                                    scaleY = nowScale
                                }
                            }
                        }
                    }
                    // The translation is the committed offset plus the finger movement. Example:
                    // endDragX 40, start 100, now 160 give 100.
                    mode == DRAG -> {
                        findViewById<TouchPointCanvasView>(R.id.touchPointView)?.apply {
                            translationX = endDragX + event.x - startDragX
                            translationY = endDragY + event.y - startDragY
                        }

                        findViewById<TextureView>(R.id.textureView)?.apply {
                            translationX = endDragX + event.x - startDragX
                            translationY = endDragY + event.y - startDragY
                        }
                    }
                }
            }
            // Commits the gesture. The drag offset is read back from touchPointView and keeps its
            // old value if that view is missing. The mode stays as it was until the next
            // ACTION_DOWN.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Log.w(tag, "onTouchEvent ACTION_UP")
                endScale = nowScale
                endDragX = findViewById<TouchPointCanvasView>(R.id.touchPointView)?.translationX ?: endDragX
                endDragY = findViewById<TouchPointCanvasView>(R.id.touchPointView)?.translationY ?: endDragY
            }
        }
        return super.dispatchTouchEvent(event)
    }
}
