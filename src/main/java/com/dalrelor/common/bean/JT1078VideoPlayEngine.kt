package com.dalrelor.common.bean

import com.dalrelor.common.manager.JT1078Parser
import com.dalrelor.communicate.tcp.TcpServerEngine
import com.dalrelor.transportvideo.TransportVideoApi

/**
 * One JT/T 1078 player of JT1078VideoManager: its TCP server, decoder and parser, and the
 * address and camera id that startVideo.do sends.
 */
data class JT1078VideoPlayEngine(
    val tcpServerEngine: TcpServerEngine,
    val player: TransportVideoApi,
    val parser: JT1078Parser,
    val ip: String,
    val port: Int,
    var id: Int,
    var isPlaying: Boolean = false
)
