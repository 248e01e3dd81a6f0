/*
 * Creates and tracks video players that receive JT1078 streams over TCP. Each new player wires
 * three parts together: a decoder drawing on the given view, a JT1078Parser that feeds frames into
 * the decoder, and a TCP server on the next counter port whose received bytes go to the parser.
 * Each player is stored in videoMap under its port number as a string, and callers use that string
 * as the tag for every later call. startVideo asks the server through RetrofitHelper to push the
 * stream to this device's IP and port, then starts the codec; stopVideo and releaseVideo undo
 * this. An engine's isPlaying is also written from Rx callbacks on the io or main thread.
 */
package com.dalrelor.common.manager

import android.util.Log
import android.view.SurfaceView
import android.view.TextureView

import com.dalrelor.common.application.C019Application
import com.dalrelor.common.bean.JT1078VideoPlayEngine
import com.dalrelor.common.bean.StartVideoData
import com.dalrelor.common.bean.StopVideoData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.network.RetrofitHelper
import com.dalrelor.communicate.tcp.TcpParameter
import com.dalrelor.communicate.tcp.TcpServerEngine
import com.dalrelor.terminaltesting.Utils
import com.dalrelor.transportvideo.TransportVideoApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object JT1078VideoManager {
    private const val defaultPort = 5566

    /**
     * The first player gets defaultPort (5566), the next 5567, and so on.
     */
    private var automaticPort = defaultPort
    /**
     * Keyed by the tag, which is the TCP port in decimal, for example "5566". An entry stays until
     * releaseVideo or releaseAllVideo removes it.
     */
    private val videoMap = HashMap<String, JT1078VideoPlayEngine>()

    private const val TAG = "VideoManager"

    private const val videoDir = "/sdcard/C019Data/RecoVideo/"


    /**
     * use textureView instead.
     */
    @Deprecated(message = "use textureView instead")
    fun newVideoPlayer(surfaceView: SurfaceView, name: String): String {
        // Returns "" when HeartbeatManager has no video info for the name. No map entry exists
        // under "", so later calls with it do nothing.
        val videoData = HeartbeatManager.getVideoInfoByName(name)
        return when (videoData) {
            null -> {
                ""
            }
            else -> {
                newVideoPlayer(surfaceView, videoData)
            }
        }
    }

    /**
     * use textureView instead.
     */
    @Deprecated(message = "use textureView instead")
    fun newVideoPlayer(surfaceView: SurfaceView, videoInfo: VideoInfoData): String {
        val videoPlayer = TransportVideoApi(TransportVideoApi.VIDEO_H264)
        videoPlayer.initVideo(surfaceView)
        val videoParser = JT1078Parser()
        videoParser.init()
        // Only the buffer, offset and length reach the decoder; the timestamps and packet size are
        // ignored.
        videoParser.setIVideoPlay { buf, offsetIn, size, timeStamp, timeStampDe, packSize ->  //参数分别是视音频数据、偏移、长度、时间戳、时间差（毫秒）、包大小
            videoPlayer.setFrame(buf, offsetIn, size)
        } //JT1078视频解析

        val tcpParameter = TcpParameter()
        // Post-increment: this player takes the current value and the next caller gets one higher,
        // so ports and tags are not reused in the process, even after a release.
        tcpParameter.port = automaticPort++
        val tcpServerEngine = TcpServerEngine(tcpParameter)
        tcpServerEngine.init()
        // Raw TCP bytes go straight to the parser, which calls setIVideoPlay's lambda once it has
        // frame data.
        tcpServerEngine.setCommCallback { buf, size ->
            videoParser.anaVideoData(
                buf,
                size
            )
        }

        // Falls back to the Wi-Fi address, then to "". This ip goes to the server in
        // StartVideoData as the address to stream to.
        var ip = Utils.getIP(C019Application.getInstance())
        if (ip == null) {
            ip = Utils.getWifiIP(C019Application.getInstance())
        }
        if (ip == null) {
            ip = ""
        }

        val tag = tcpParameter.port.toString()

        videoMap[tag] =
            JT1078VideoPlayEngine(
                tcpServerEngine,
                videoPlayer,
                videoParser,
                ip,
                tcpParameter.port,
                videoInfo.id
            )

        Log.d(TAG, "newVideoPlayer: $tag ip:$ip port:${tcpParameter.port}")
        return tag
    }

    fun newVideoPlayer(textureView: TextureView, name: String): String {
        val videoData = HeartbeatManager.getVideoInfoByName(name)
        return when (videoData) {
            null -> {
                ""
            }
            else -> {
                newVideoPlayer(textureView, videoData)
            }
        }
    }

    /**
     * Same wiring as the SurfaceView overload, except the decoder renders to a TextureView;
     * returns the port-based tag.
     */
    fun newVideoPlayer(textureView: TextureView, videoInfo: VideoInfoData): String {
        val videoPlayer = TransportVideoApi(TransportVideoApi.VIDEO_H264)
        videoPlayer.initVideo(textureView)
        val videoParser = JT1078Parser()
        videoParser.init()
        videoParser.setIVideoPlay { buf, offsetIn, size, timeStamp, timeStampDe, packSize ->  //参数分别是视音频数据、偏移、长度、时间戳、时间差（毫秒）、包大小
            videoPlayer.setFrame(buf, offsetIn, size)
        } //JT1078视频解析

        val tcpParameter = TcpParameter()
        tcpParameter.port = automaticPort++
        val tcpServerEngine = TcpServerEngine(tcpParameter)
        tcpServerEngine.init()
        tcpServerEngine.setCommCallback { buf, size ->
            videoParser.anaVideoData(
                buf,
                size
            )
        }

        var ip = Utils.getIP(C019Application.getInstance())
        if (ip == null) {
            ip = Utils.getWifiIP(C019Application.getInstance())
        }
        if (ip == null) {
            ip = ""
        }

        val tag = tcpParameter.port.toString()

        videoMap[tag] =
            JT1078VideoPlayEngine(
                tcpServerEngine,
                videoPlayer,
                videoParser,
                ip,
                tcpParameter.port,
                videoInfo.id
            )

        Log.d(TAG, "newVideoPlayer: $tag ip:$ip port:${tcpParameter.port}")
        return tag
    }

    fun setNewData(tag: String, data: VideoInfoData) {
        // Changes only the id sent in later start and stop requests; ip, port and a running codec
        // are untouched. An unknown tag does nothing.
        videoMap[tag]?.id = data.id
    }

    fun startVideo(tag: String, listener: ((Boolean) -> Unit)? = null) {
        // For an unknown tag nothing is sent and the listener is never called.
        videoMap[tag]?.let { engine ->
            val data = StartVideoData(engine.id, engine.ip, engine.port)
            RetrofitHelper.api.startVideo(data)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    // Status 0 means the server accepted. The listener then gets the codec start
                    // result; otherwise it gets false.
                    if (it.status == 0) {
                        engine.isPlaying = true
                        engine.player.startCodec { result -> listener?.invoke(result) }
                    } else {
                        engine.isPlaying = false
                        listener?.invoke(false)
                    }
                }, {
                    engine.isPlaying = false
                    listener?.invoke(false)
                })
        }
    }

    fun stopVideo(tag: String) {
        videoMap[tag]?.let { engine ->
            if (!engine.isPlaying) return
            // The codec stops locally before the request is sent. isPlaying clears only on status
            // 0, so after a failure a later stopVideo stops the codec and sends the request again.
            engine.player.stopCodec()
            RetrofitHelper.api.stopVideo(StopVideoData(engine.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 0) {
                        engine.isPlaying = false
                    }
                }, {

                })
        }
    }

    fun releaseVideo(tag: String) {
        // Sends no stop request to the server. It tears down the codec, TCP server and parser,
        // then drops the entry; each let skips an unknown tag.
        videoMap[tag]?.let { it.isPlaying = false }
        videoMap[tag]?.let { it.player.stopCodec() }
        videoMap[tag]?.let { it.tcpServerEngine.release() }
        videoMap[tag]?.let { it.parser.release() }
        videoMap.remove(tag)
    }

    fun releaseAllVideo() {
        // Does the same teardown as releaseVideo for every entry, but does not reset isPlaying.
        videoMap.forEach { (_, engine) ->
            engine.player.stopCodec()
            engine.tcpServerEngine.release()
            engine.parser.release()
        }
        videoMap.clear()
        Log.d(TAG, "releaseAllVideo")
    }

    fun isPlaying(tag: String): Boolean {
        // Reads the decoder's own state, not the engine's isPlaying flag, so the two can differ,
        // for example while a stop request is pending.
        return videoMap[tag]?.player?.isPlaying() ?: false
    }

    fun getNewPort() : Int{
        // Advances the same counter as newVideoPlayer, so later players skip the returned port.
        return automaticPort++
    }

}
