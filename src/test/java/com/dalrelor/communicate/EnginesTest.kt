/*
 * Exercises the TCP client, TCP server and UDP engines over loopback. Each engine sends a
 * sub-range of a byte array, given as offset and length, and the receiving side must see just
 * those bytes. Callbacks run on engine threads, so results pass through blocking queues polled
 * with a 5 s timeout. The TCP client waits on a latch for its connected callback before anything
 * is sent.
 */
package com.dalrelor.communicate

import com.dalrelor.communicate.tcp.TcpEngine
import com.dalrelor.communicate.tcp.TcpParameter
import com.dalrelor.communicate.tcp.TcpServerEngine
import com.dalrelor.communicate.udp.UdpEngine
import com.dalrelor.communicate.udp.UdpParameter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class EnginesTest {

    @Test
    fun tcpClientAndServerEnginesExchangeTheGivenByteRanges() {
        // Opening and closing a ServerSocket on port 0 picks a port that is free at that moment
        // for the server engine to bind.
        val port = ServerSocket(0).use { it.localPort }
        val server = TcpServerEngine(TcpParameter().apply { this.port = port })
        // init returns 0 when the server is listening.
        assertEquals(0, server.init())
        val atServer = LinkedBlockingQueue<String>()
        // The callback gets a buffer and a count; only the first length bytes are valid.
        server.setCommCallback { data, length -> atServer.put(String(data, 0, length)) }

        val client = TcpEngine(TcpParameter().apply { host = "127.0.0.1"; this.port = port })
        val connected = CountDownLatch(1)
        client.setInitCallBack(object : TcpEngine.InitCallBack {
            override fun onSuccess() = connected.countDown()
            override fun onError() {}
        })
        val atClient = LinkedBlockingQueue<String>()
        client.setCommCallback { data, length -> atClient.put(String(data, 0, length)) }
        // The client connects asynchronously, so the latch waits up to 5 s for onSuccess before
        // the first send.
        client.init()
        assertTrue(connected.await(5, SECONDS))

        // Offset 2, length 5 of "xxhelloyy" is "hello", so the surrounding bytes must not be sent.
        client.asyncSend("xxhelloyy".toByteArray(), 2, 5)
        assertEquals("hello", atServer.poll(5, SECONDS))
        // Offset 2, length 3 of "--ack--" is "ack", sent by the server to the client it accepted.
        server.asyncSend("--ack--".toByteArray(), 2, 3)
        assertEquals("ack", atClient.poll(5, SECONDS))
        client.release()
        server.release()
    }

    @Test
    fun udpEngineExchangesDatagramsWithAPeer() {
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { peer ->
            peer.soTimeout = 5000
            // The engine sends to the peer's port; the peer's 5 s soTimeout keeps receive from
            // blocking for good.
            val engine = UdpEngine(UdpParameter().apply { peerAddress = "127.0.0.1"; peerPort = peer.localPort })
            val got = LinkedBlockingQueue<String>()
            engine.setCommCallback { data, length -> got.put(String(data, 0, length)) }
            assertEquals(0, engine.init())

            // Offset 2, length 4 of "..ping.." is "ping".
            engine.asyncSend("..ping..".toByteArray(), 2, 4)
            val packet = DatagramPacket(ByteArray(100), 100)
            peer.receive(packet)
            assertEquals("ping", String(packet.data, 0, packet.length))
            // The reply goes to the address the datagram came from, so the engine must receive on
            // the same socket it sent from.
            peer.send(DatagramPacket("pong".toByteArray(), 4, packet.socketAddress))
            assertEquals("pong", got.poll(5, SECONDS))
            engine.release()
        }
    }
}
