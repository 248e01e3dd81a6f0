/*
 * Wraps one IjkMediaPlayer and keeps three flags (isPrepared, isPaused, hasDisplay) that follow
 * what the caller has done to it. A typical order is init, setDataSource, setSurfaceHolder or
 * setSurface, then prepare. prepare registers the player callbacks and starts asynchronous
 * preparation. The prepared callback sets isPrepared and calls the listener stored by
 * setOnPreparedListener, and pause and stop call their own stored listeners in the same way. start
 * logs and rethrows player exceptions, while pause, stop, release and reset swallow them.
 */
package com.dalrelor.common.manager

import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import java.io.IOException
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_CODEC
import tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_FORMAT
import tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_PLAYER

/**
 * @Description:视频播放的管理类
 */
class IjkVideoPlayer {

    /**
     * The single player instance every method acts on; nothing in this class assigns a new one, so
     * release and reset work on this same object.
     */
    private var player = IjkMediaPlayer()
    private val tag = "MVideoPlayer"

    /**
     * True from the player's prepared callback until the next pause or stop; init also sets it
     * back to false.
     */
    var isPrepared = false
        private set
    /**
     * Set by pause and stop and cleared only when start returns normally; it starts false, so a
     * fresh player reads as not paused.
     */
    var isPaused = false
        private set
    /**
     * JvmName makes the Java getter hasDisplay() instead of getHasDisplay(); only setSurfaceHolder
     * sets it (setSurface does not), and stop clears it.
     */
    @get:JvmName("hasDisplay")
    var hasDisplay = false
        private set

    /**
     * Filled by the setOn...Listener methods, where null means nobody is notified; each field is
     * read when its event fires, so a replacement affects only later events.
     */
    private var preparedListener: (() -> Unit)? = null
    private var pauseListener: (() -> Unit)? = null
    private var stopListener: (() -> Unit)? = null

    /**
     * Applies the fixed option set and playback settings to the player but does not prepare it.
     */
    fun init() {
        player.setLogEnabled(true)
        setOptions()
        player.setVolume(1f, 1f)//设置声音
        player.setScreenOnWhilePlaying(true)//屏幕常亮
        isPrepared = false
    }

    /**
     * 设置播放器参数
     */
    private fun setOptions() {
        player.setOption(OPT_CATEGORY_PLAYER, "mediacodec", 1)
        player.setOption(OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1)
        player.setOption(OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1)

        player.setOption(OPT_CATEGORY_FORMAT, "analyzeduration", 1)
        player.setOption(OPT_CATEGORY_FORMAT, "analyzemaxduration", 100)
        player.setOption(OPT_CATEGORY_FORMAT, "flush_packets", 1)
        // With start-on-prepared at 0 the player waits after preparing, so the caller must call
        // start itself, for example from the prepared listener.
        player.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 0)
        player.setOption(OPT_CATEGORY_PLAYER, "fast", 1)

        player.setOption(OPT_CATEGORY_PLAYER, "packet-buffering", 0)

        // These keys were set to 1 a few lines up; the later setOption for the same category and
        // key replaces the earlier value, so both end up 0 while mediacodec stays 1.
        player.setOption(OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0)
        player.setOption(OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0)
        player.setOption(OPT_CATEGORY_FORMAT, "max-buffer-size", (100 * 1024).toLong())
        player.setOption(OPT_CATEGORY_PLAYER, "min-frames", 2)
        player.setOption(OPT_CATEGORY_PLAYER, "max_cached_duration", 5)

        player.setOption(OPT_CATEGORY_FORMAT, "fflags", "nobuffer")
        player.setOption(OPT_CATEGORY_FORMAT, "probesize", (100 * 1024).toLong())
        player.setOption(OPT_CATEGORY_PLAYER, "reconnect", 5)
        player.setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0)
        player.setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", 48)
        player.setOption(OPT_CATEGORY_CODEC, "skip_frame", 0)
        // 丢帧
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5)
        // 清除DNS缓存
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1)
    }

    private fun setEnableMediaCodec(ijkMediaPlayer: IjkMediaPlayer, isEnable: Boolean) {
        val value = if (isEnable) 1L else 0L
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", value)
        ijkMediaPlayer.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "mediacodec-auto-rotate",
            value
        )
        ijkMediaPlayer.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "mediacodec-handle-resolution-change",
            value
        )
    }

    /**
     * 设置视频源地址
     */
    fun setDataSource(path: String) {
        // A bad source is printed and the exception is passed on to the caller.
        try {
            // Assigning the property calls the player's setDataSource(path); only IOException is
            // caught here, so other exceptions reach the caller without the stack trace being
            // printed.
            player.dataSource = path
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * 设置画面
     */
    fun setSurfaceHolder(holder: SurfaceHolder) {
        // Only this display path marks hasDisplay, so callers that use setSurface see hasDisplay
        // stay false.
        player.setDisplay(holder)
        hasDisplay = true
    }

    fun setSurface(surface: Surface){
        player?.let {
            player.setSurface(surface)
        }
    }


    /**
     * 是否正在播放
     */
    fun isPlaying(): Boolean {
        // Reads the player's own state, independent of the isPaused and isPrepared flags kept
        // here.
        return player.isPlaying
    }

    /**
     * 开始准备
     */
    fun prepare() {
        // Each call to prepare registers the callbacks again, replacing the ones from an earlier
        // call on the same player.
        player.setOnPreparedListener {
            isPrepared = true
            preparedListener?.invoke()
        }
        // Errors are only logged; returning false reports them as not handled, and no flag or
        // stored listener is touched.
        player.setOnErrorListener { _: IMediaPlayer?, i: Int, i1: Int ->
            Log.e(tag, "onError: i $i i1 $i1")
            false
        }
        player.apply {
            // Every info event is logged, with buffering start and end named; returning false
            // leaves the event not handled.
            setOnInfoListener { iMediaPlayer: IMediaPlayer?, i: Int, i1: Int ->
                Log.e(tag, "onInfo: what $i extra $i1")
                when (i) {
                    IMediaPlayer.MEDIA_INFO_BUFFERING_START ->
                        Log.e(tag, "onInfo: (MEDIA_INFO_BUFFERING_START)")
                    IMediaPlayer.MEDIA_INFO_BUFFERING_END ->
                        Log.e(tag, "onInfo: (MEDIA_INFO_BUFFERING_END)")
                }
                false
            }
            // prepareAsync returns at once; readiness arrives later through the prepared callback,
            // so start should wait for isPrepared or the prepared listener.
            prepareAsync()
        }
    }

    /**
     * 准备就绪监听
     */
    fun setOnPreparedListener(listener: () -> Unit) {
        preparedListener = listener
    }

    /**
     * 停顿
     */
    fun pause() {
        // If pause throws, the exception is dropped, no flag changes and pauseListener is not
        // called.
        try {
            player.pause()
            isPaused = true
            // After a pause isPrepared reads false even though the source stays loaded, and start
            // does not set it back.
            isPrepared = false
            pauseListener?.invoke()
        } catch (e: Exception) {
        }
    }

    /**
     * 停顿监听
     */
    fun setOnPausedListener(listener: () -> Unit) {
        pauseListener = listener
    }

    /**
     * 播放
     */
    fun start() {
        // Unlike pause and stop, a failure here is logged and rethrown, and isPaused keeps its old
        // value.
        try {
            player.start()
            isPaused = false
        } catch (e: Exception) {
            Log.e(tag, "start failed", e)
            throw e
        }
    }

    /**
     * 停止
     */
    fun stop() {
        // A successful stop clears all three flags, so a display has to be set again before
        // hasDisplay reads true; if stop throws, the flags stay and stopListener is skipped.
        try {
            player.stop()
            isPaused = true
            isPrepared = false
            hasDisplay = false
            stopListener?.invoke()
        } catch (e: Exception) {
        }
    }

    /**
     * 停止监听
     */
    fun setOnStopListener(listener: () -> Unit) {
        stopListener = listener
    }

    /**
     * 释放
     */
    fun release() {
        try {
            // Failures are swallowed and no flag is reset, so isPrepared and the others keep their
            // values after release.
            player.release()
        } catch (e: Exception) {
        }
    }

    /**
     * 重置
     */
    fun reset() {
        try {
            // Only resets the player; the flags are untouched, and init is what clears isPrepared.
            player.reset()
        } catch (e: Exception) {
        }
    }
}
