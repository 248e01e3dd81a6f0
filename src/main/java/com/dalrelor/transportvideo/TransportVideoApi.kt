/*
 * Decodes a live video stream onto a SurfaceView or TextureView, using MediaCodec for H.264/H.265
 * and BitmapFactory plus canvas drawing for MJPEG. Raw bytes enter through setFrame, a stream
 * parser splits them into frames, and each frame goes either to dataQueue (drained by MediaCodec's
 * async callbacks from Lollipop on) or straight to onFrame on the executor on older releases,
 * while MJPEG frames go to a TaskQueue worked by a WorkThread. initVideo ties startCodec and
 * stopCodec to the view's surface lifecycle, and startCodec must finish before setFrame accepts
 * data, because startDecode gates input. A single-thread executor orders codec creation, legacy
 * decoding and codec release.
 */
package com.dalrelor.transportvideo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView

import com.dalrelor.communicate.command.H264H265Parser
import com.dalrelor.communicate.command.VideoStreamParser
import com.dalrelor.transportvideo.task.TaskQueue
import com.dalrelor.transportvideo.task.WorkThread

import java.nio.ByteBuffer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

class TransportVideoApi(videoType: Int) {
    private val TAG = "TransportVideoApi"
    private var debugMode: Boolean = false

    /**
     * Values accepted for mediaType; any other value creates no decoder and no parser callback
     * target.
     */
    companion object {
        val VIDEO_H264 = 0
        val VIDEO_H265 = 1
        val VIDEO_MJPEG = 2
    }

    var mediaType: Int

    private val NAL_VPS = 32
    /**
     * Splits MJPEG bytes into whole images; created lazily by initParser and dropped by stopCodec
     * so each session starts with a fresh parser.
     */
    private var mVideoStreamParser: VideoStreamParser? = null

    private var mH264H265Parser: H264H265Parser? = null
    /**
     * Holds the first parameter-set frame seen; until it is set, H.264/H.265 frames are discarded,
     * and stopCodec clears it so a restarted session waits for a new one.
     */
    private var vpsBytes: ByteArray? = null
    private var inputBuffers: Array<ByteBuffer>? = null
    /**
     * Frame counter for legacy timestamps: frame n gets n * 1000000 / 30 microseconds.
     */
    private var mCount = 0
    private var mMediaCodec: MediaCodec? = null
    /**
     * Time of the last input-buffer callback, compared against the clock in the parser callback to
     * report a stalled decoder.
     */
    private var lastInputBufferAvailableTime: Long = 0
    private var lastLogTime: Long = 0
    //宽高
    var videoWidth = 640
    var videoHeight = 360
    private var surfaceView: SurfaceView? = null
    private var textureView: TextureView? = null
    private var taskQueue: TaskQueue? = null
    //线程处理队列中的数据
    private var thread: WorkThread? = null
    private var bitmap: Bitmap? = null
    /**
     * True only between a successful startCodec and the next stopCodec; setFrame and the codec
     * callbacks check it.
     */
    private var startDecode: Boolean = false
    private val MAX_QUEUE_SIZE = 1000
    /**
     * Bounded at MAX_QUEUE_SIZE; when full the parser callback drops the oldest frame before
     * adding, so latency is capped rather than input blocked.
     */
    private val dataQueue = ArrayBlockingQueue<ByteArray>(MAX_QUEUE_SIZE)

    private var frameBuffers: LinkedBlockingQueue<ByteBuffer>? = null

    private var errorListener: ((e: Exception) -> Unit)? = null

    init {
        this.mediaType = videoType
    }

    /**
     * One thread, so start, stop and legacy onFrame calls run strictly in submission order and
     * never overlap.
     */
    private var executor: ExecutorService? = Executors.newSingleThreadExecutor()

    private var handlerThread: HandlerThread? = null
    /**
     * Keeps a second stopCodec call from queuing another release while one is pending; reset by
     * the executor task.
     */
    private var isStopping = false
    /**
     * Only set for TextureView, where startCodec creates its own Surface and so must release it in
     * stopCodec.
     */
    private var codecSurface: Surface? = null

    /**
     * The codec starts when the holder's surface is created and stops when it is destroyed, so a
     * surface must exist before frames can be decoded.
     */
    fun initVideo(surface: SurfaceView) {
        Log.d(TAG, "initVideo surface")
        this.surfaceView = surface
        this.surfaceView?.holder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, p1: Int, width: Int, height: Int) {
                Log.d(TAG, "surfaceChanged: width " + width + " height " + height)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                Log.d(TAG, "surfaceDestroyed")
                stopCodec()
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                Log.d(TAG, "surfaceCreated")
                startCodec()
            }
        })
    }

    fun initVideo(textureView: TextureView) {
        Log.d(TAG, "initVideo textureView")
        this.textureView = textureView
        // Installs a listener only if the view has none, so a caller's own listener must start and
        // stop the codec itself.
        if (this.textureView?.surfaceTextureListener == null) {
            this.textureView?.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, p1: Int, p2: Int) {
                    startCodec()
                }

                override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture, p1: Int, p2: Int) {
                }

                override fun onSurfaceTextureDestroyed(p0: SurfaceTexture): Boolean {
                    stopCodec()
                    // Returning true lets the TextureView release its SurfaceTexture, which is
                    // safe once stopCodec has been requested.
                    return true
                }

                override fun onSurfaceTextureUpdated(p0: SurfaceTexture) {
                }
            }
        }
    }

    /**
     * 设置解码异常回调
     */
    fun setErrorListener(listener: (e: Exception) -> Unit) {
        this.errorListener = listener
    }

    private fun initParser() {
        Log.d(TAG, "initParser mediaType $mediaType")
        //MJPEG
        if (mediaType == VIDEO_MJPEG) {
            if (mVideoStreamParser == null) {
                // Queues the whole buffer and uses buffer.size as its length; the parser's length
                // argument is not used.
                mVideoStreamParser = VideoStreamParser { buffer, length ->
                    if (taskQueue != null) {
                        taskQueue?.addTask(VideoBean(buffer, buffer.size))
                    }
                }
            }
        } else {
            if (mH264H265Parser == null) {
                mH264H265Parser = H264H265Parser { buffer, length ->
                    if (mediaType == VIDEO_H264) {
                        if (vpsBytes == null) {
                            // 0x67: H.264 SPS NAL 头
                            if (buffer[4].toInt() == 103) {
                                Log.d(TAG, "第一帧vps")
                                lastInputBufferAvailableTime = System.currentTimeMillis()
                                vpsBytes = buffer
                            } else {
                                Log.d(TAG, "抛弃帧：" + buffer[4])
                            }
                        }
                    } else if (mediaType == VIDEO_H265) {
                        if (vpsBytes == null) {
                            // An HEVC NAL header keeps the type in bits 1 to 6 of its first byte;
                            // checking bytes 3 and 4 matches the header after either a three-byte
                            // or a four-byte start code.
                            val type1 = ((buffer[3] / 2).toInt() and 0x3f)
                            val type2 = ((buffer[4] / 2).toInt() and 0x3f)
                            if (type1 == NAL_VPS || type2 == NAL_VPS) {
                                vpsBytes = buffer
                            }
                        }
                    }
                    // Runs for the parameter-set frame itself and every later frame, so the codec
                    // receives the parameter set first.
                    vpsBytes?.apply {
                        // 解码器超时检测
                        if (System.currentTimeMillis() - lastInputBufferAvailableTime > 2000
                            && System.currentTimeMillis() - lastLogTime > 2000
                        ) {
                            Log.e(
                                TAG,
                                "inputBufferAvailableInterval: " + (System.currentTimeMillis() - lastInputBufferAvailableTime)
                            )
                            lastLogTime = System.currentTimeMillis()
                            errorListener?.invoke(Exception("解码器不工作，重新启动解码器"))
                        }

                        // Before Lollipop there are no codec callbacks, so each frame is decoded
                        // synchronously on the executor.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            executor?.execute {
                                try {
                                    onFrame(buffer, 0, buffer.size)
                                } catch (e: Exception) {
                                    errorListener?.invoke(e)
                                }
                            }
                        } else {
                            if (dataQueue.size >= MAX_QUEUE_SIZE) {
                                dataQueue.poll()
                                Log.e(TAG, "dataQueue full poll data")
                            }
                            if (debugMode) {
                                Log.d(TAG, "dataQueue add data, size: " + buffer.size)
                            }
                            dataQueue.add(buffer)
                        }
                    }
                }
            }
        }
    }

    //调整surfaceView大小
    fun adjustSize() {
        // Shrinks the view to the video's aspect ratio within its current measured size. With
        // 640x360 video (ratio 1.78) in a 1080x1080 view, the ratio 1.0 is smaller, so height
        // becomes 1080 / 1.78, giving 607; in a 2000x900 view (ratio 2.22), width becomes 900 *
        // 1.78, giving 1600.
        if (surfaceView != null) {
            // 视频比例
            val videoRatio = videoWidth / videoHeight.toFloat()
            val layoutParams = surfaceView?.layoutParams
            // 容器比例
            var width = surfaceView?.width?.toFloat() ?: 1.0f
            var height = surfaceView?.height?.toFloat() ?: 1.0f
            val currentRatio = width / height
            if (currentRatio > videoRatio) {
                width = height * videoRatio
            } else {
                height = width / videoRatio
            }
            layoutParams?.width = width.toInt()
            layoutParams?.height = height.toInt()
            layoutParams?.let { surfaceView?.layoutParams = it }
        } else if (textureView != null) {
            // 视频比例
            val videoRatio = videoWidth / videoHeight.toFloat()
            val layoutParams = textureView?.layoutParams
            // 容器比例
            var width = textureView?.width?.toFloat() ?: 1.0f
            var height = textureView?.height?.toFloat() ?: 1.0f
            val currentRatio = width / height
            if (currentRatio > videoRatio) {
                width = height * videoRatio
            } else {
                height = width / videoRatio
            }
            layoutParams?.width = width.toInt()
            layoutParams?.height = height.toInt()
            layoutParams?.let { textureView?.layoutParams = it }
        }
    }

    // 启动解码器
    fun startCodec(listener: ((isStart: Boolean) -> Unit)? = null) {
        // Runs on the executor, so it cannot overlap a pending release from stopCodec, and
        // listener is called from that thread.
        this.executor?.execute {
            try {
                // A codec already running counts as success; nothing is rebuilt.
                if (mMediaCodec != null) {
                    listener?.invoke(true)
                    return@execute
                }
                //初始化Parser
                initParser()
                when (this.mediaType) {
                    VIDEO_H264 -> {
                        this.mMediaCodec = MediaCodec.createDecoderByType("video/avc")
                    }

                    VIDEO_H265 -> {
                        this.mMediaCodec = MediaCodec.createDecoderByType("video/hevc")
                    }

                    // MJPEG creates no MediaCodec, so the start call below does nothing and only
                    // startDecode changes.
                    VIDEO_MJPEG -> {
                        initTask()
                    }
                }

                if (this.mediaType == VIDEO_H264 || this.mediaType == VIDEO_H265) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // MediaCodec needs setCallback before configure for async mode to take
                        // effect, hence this call comes first.
                        decodeAsync()
                    }
                    // Uses videoWidth and videoHeight as they are now, so set them before
                    // starting.
                    val mformat = when (this.mediaType) {
                        VIDEO_H264 -> {
                            MediaFormat.createVideoFormat(
                                MediaFormat.MIMETYPE_VIDEO_AVC,
                                videoWidth,
                                videoHeight
                            )
                        }

                        else -> {
                            MediaFormat.createVideoFormat(
                                MediaFormat.MIMETYPE_VIDEO_HEVC,
                                videoWidth,
                                videoHeight
                            )
                        }
                    }
                    val mSurface = when {
                        surfaceView != null -> surfaceView?.holder?.surface
                        textureView != null -> {
                            Surface(textureView?.surfaceTexture).also { codecSurface = it }
                        }

                        else -> null
                    }
                    mMediaCodec?.configure(mformat, mSurface, null, 0)
                }

                this.mMediaCodec?.start()
                this.startDecode = true
                Log.d(TAG, "startCodec:success")
                listener?.invoke(true)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "startCodec:$e")
                listener?.invoke(false)
                // Releases whatever was created so a later startCodec can begin from scratch.
                stopCodec()
            }
        }
    }

    //数据处理
    private fun initTask() {
        // Ends a worker left from an earlier session so only one thread draws to the surface.
        if (this.thread != null && this.thread!!.isAlive) {
            thread?.finalize()
        }
        this.taskQueue = TaskQueue()
        this.taskQueue?.unlockQueue()
        this.thread = object : WorkThread(this.taskQueue) {
            // Decodes each JPEG, frees the previous bitmap, and stretches the image to fill the
            // SurfaceView with separate x and y scales; a 640x360 image in a 1280x720 view gets
            // scale 2 and 2. Nothing is drawn for a TextureView or for bytes that fail to decode.
            override fun taskWork(taskData: Any) {
                taskData as VideoBean
                if (bitmap != null) {
                    bitmap?.recycle()
                }
                val data = taskData.data
                val length = taskData.length
                bitmap = BitmapFactory.decodeByteArray(data, 0, length)
                if (surfaceView != null && (bitmap?.height ?: 0) > 0 && (bitmap?.width
                        ?: 0) > 0
                ) {
                    val scaleW = surfaceView!!.width.toFloat() / bitmap!!.width
                    val scaleH = surfaceView!!.height.toFloat() / bitmap!!.height
                    val matrix = Matrix()
                    matrix.reset()
                    matrix.postScale(scaleW, scaleH)
                    try {
                        val renderCanvas = surfaceView!!.holder.lockCanvas()
                        val paint = Paint()
                        renderCanvas.drawBitmap(bitmap!!, matrix, paint)
                        surfaceView!!.holder.unlockCanvasAndPost(renderCanvas)
                    } catch (e: Exception) {
                        Log.e(TAG, "drawBitmap:${e.message}")
                    }
                }
            }
        }
        this.thread?.start()
    }

    fun setFrame(data: ByteArray, start: Int, length: Int) {
        // Bytes sent before startCodec succeeds, or after stopCodec, are dropped rather than
        // buffered.
        if (!startDecode) {
            return
        }
        if (this.mediaType == VIDEO_MJPEG) {
            mVideoStreamParser?.readAndParse(data, start, length)
        } else {
            mH264H265Parser?.readAndParse(data, start, length)
        }
    }

    /**
     * 结束解码器
     */
    fun stopCodec(stopListener: (() -> Unit)? = null) {
        // Flags are set on the caller's thread before the release is queued, so codec callbacks
        // stop taking frames at once.
        if (isStopping) return
        Log.d(TAG, "stopCodec:start")
        startDecode = false
        isStopping = true
        this.executor?.execute {
            try {
                this.mMediaCodec?.stop()
                Log.d(TAG, "stopCodec:stop")
                this.mMediaCodec?.release()
                Log.d(TAG, "stopCodec:release")
                this.mMediaCodec = null
                codecSurface?.release()
                codecSurface = null
                isStopping = false
                Log.d(TAG, "stopCodec:success")
            } catch (e: Exception) {
                e.printStackTrace()
                isStopping = false
            }
        }
        // This cleanup runs immediately on the caller's thread, so stopListener can be called
        // before the executor has actually released the codec.
        this.vpsBytes = null
        this.inputBuffers = null
        this.dataQueue.clear()
        this.taskQueue?.lockQueue()
        this.thread?.finalize()
        this.taskQueue = null
        this.thread = null
        this.mH264H265Parser = null
        this.mVideoStreamParser = null
        // Ends the callback thread after the messages already queued on it.
        handlerThread?.quitSafely()
        stopListener?.invoke()
    }

    /**
     * 是否正在播放状态
     */
    fun isPlaying(): Boolean {
        return startDecode
    }

    /**
     * 解码
     */
    private fun onFrame(frame: ByteArray, offset: Int, length: Int) {
        // Fetched once per codec, since stopCodec clears it whenever the codec is replaced.
        if (inputBuffers == null) {
            inputBuffers = mMediaCodec?.inputBuffers
        }
        // A zero timeout means a frame is dropped when no input buffer is free instead of waiting.
        val inputBufferIndex = mMediaCodec?.dequeueInputBuffer(0) ?: -1
        if (inputBufferIndex >= 0) {
            val inputBuffer = inputBuffers!![inputBufferIndex]
            inputBuffer.clear()
            inputBuffer.put(frame, offset, length)
            val timestamp = (mCount * 1000000L / 30).toLong()
            this.mMediaCodec?.queueInputBuffer(
                inputBufferIndex, offset, length,
                timestamp, 0
            )
            mCount++
            val info = MediaCodec.BufferInfo()
            // Waits up to 10 ms for the first output, then drains any others without waiting,
            // rendering each to the surface; a negative index such as try-again ends the loop.
            var outputBufferIndex = mMediaCodec?.dequeueOutputBuffer(info, 10000) ?: -1
            while (outputBufferIndex >= 0) {
                this.mMediaCodec?.releaseOutputBuffer(outputBufferIndex, true)
                outputBufferIndex = mMediaCodec?.dequeueOutputBuffer(info, 0) ?: -1

            }
        }
    }

    private fun decodeAsync() {
        val mCallBack = object : MediaCodec.Callback() {
            override fun onOutputBufferAvailable(
                codec: MediaCodec,
                index: Int,
                info: MediaCodec.BufferInfo
            ) {
                // Output arriving after stop is left unreleased and not rendered.
                if (!startDecode) {
                    if (debugMode) {
                        Log.e(TAG, "onOutputBufferAvailable startDecode = false")
                    }
                    return
                }

                try {
                    codec.releaseOutputBuffer(index, true)
                    if (debugMode) {
                        Log.d(TAG, "onOutputBufferAvailable:" + index)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "onOutputBufferAvailable err: $index", e)
                }
            }

            override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
                // Hands the buffer back empty so the codec does not keep waiting on it.
                if (!startDecode) {
                    if (debugMode) {
                        Log.e(TAG, "onInputBufferAvailable startDecode = false")
                    }
                    try {
                        codec.queueInputBuffer(index, 0, 0, 0, 0)
                    } catch (e: Exception) {
                        Log.e(TAG, "onInputBufferAvailable err: $index", e)
                    }
                    return
                }

                try {
                    val inputBuffer = codec.getInputBuffer(index)
                    inputBuffer?.clear()
                    val frame = dataQueue.poll()
                    // Based on the buffer index, not a running count, so buffer 3 gets 100000 µs
                    // whatever its place in the stream.
                    val timestamp = (1000000L * index / 30)
                    if (frame != null && inputBuffer != null) {
                        inputBuffer.put(frame, 0, frame.size)
                        codec.queueInputBuffer(index, 0, frame.size, timestamp, 0)
                    } else {
                        if (debugMode && inputBuffer == null) {
                            Log.e(TAG, "onInputBufferAvailable inputBuffer null")
                        }
                        // An empty buffer is queued when no frame is waiting, so the codec offers
                        // this slot again.
                        codec.queueInputBuffer(index, 0, 0, timestamp, 0)
                    }
                    if (debugMode) {
                        Log.d(TAG, "onInputBufferAvailable:" + index)
                    }
                    // Feeds the stall check in the parser callback; it updates even when an empty
                    // buffer was queued.
                    lastInputBufferAvailableTime = System.currentTimeMillis()
                } catch (e: Exception) {
                    Log.e(TAG, "onInputBufferAvailable err: $index", e)
                }
            }

            override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
                Log.d(TAG, "onOutputFormatChanged: $format")
            }

            override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
                Log.e(TAG, "onError: ", e)
                // Errors after stop are only logged, because teardown can raise them.
                if (!startDecode) return
                errorListener?.invoke(e)
            }

        }

        // The setCallback overload that takes a Handler exists from Android M; it runs callbacks
        // on a dedicated thread that stopCodec quits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.handlerThread = HandlerThread("DecodeThread")
            this.handlerThread?.start()
            mMediaCodec?.setCallback(mCallBack, Handler(handlerThread?.looper!!))
        } else {
            mMediaCodec?.setCallback(mCallBack)
        }
    }

    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    /**
     * One MJPEG image handed from the parser callback to the worker thread; length is the number
     * of bytes BitmapFactory reads from data.
     */
    inner class VideoBean(var data: ByteArray, var length: Int)

}
