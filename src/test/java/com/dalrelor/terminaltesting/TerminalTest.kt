/*
 * Tests TerminalConnector, VideoData and Utils against loopback TCP peers. LoopbackTerminal serves
 * one connection at a time on a daemon thread: it splits the stream on 0x7E, unescapes each frame,
 * checks its XOR byte and answers parameter and card commands from state kept in memory. It counts
 * connections, closes and bad frames so the test can assert on them. Connector replies come
 * through a main-looper Handler, so await idles that looper while polling. The video test writes
 * 30-byte-header packets into VideoData's server and reads back whole frames and status strings.
 */
package com.dalrelor.terminaltesting

import android.os.Handler
import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.GregorianCalendar
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * Stand-in for the vehicle terminal that TerminalConnector talks to: 7E-framed, 7D-escaped messages with
 * a 12-byte big-endian header and an XOR check byte. It keeps the parameters (0xA002) and the IC card
 * image (0xA004) it is given and returns them on 0xA001 / 0xA003; frames failing the check are counted.
 */
class LoopbackTerminal : Closeable {
    /**
     * Backlog 1 on the loopback address; port 0 lets the system choose a free port, read through
     * port.
     */
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    val port get() = server.localPort
    /**
     * The counters are written on the server thread and read from the test thread, hence
     * AtomicInteger.
     */
    val connections = AtomicInteger()
    val closedByApp = AtomicInteger()
    val badFrames = AtomicInteger()
    /**
     * Params and card start empty, so a read before any write returns only the fixed prefix.
     */
    private var params = ByteArray(0)
    private var card = ByteArray(0)
    /**
     * Increased once per reply and written into bytes 10 and 11 of each reply header.
     */
    private var serial = 0

    init {
        // The accept loop ends when close() shuts the server socket, which makes accept throw an
        // IOException that is swallowed.
        thread(isDaemon = true) {
            try {
                while (true) serve(server.accept())
            } catch (e: IOException) {
            }
        }
    }

    /**
     * socket.use closes the connection once the app ends its side of the stream.
     */
    private fun serve(socket: Socket) = socket.use {
        connections.incrementAndGet()
        val input = it.getInputStream()
        val frame = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) break
            // 0x7E both opens and closes a frame; bytes in between are collected, and a 0x7E with
            // an empty buffer, such as an opening delimiter, is ignored.
            if (b != 0x7E) frame.write(b) else if (frame.size() > 0) {
                handle(unescape(frame.toByteArray()), it.getOutputStream())
                frame.reset()
            }
        }
        // Reached only when read returns -1, meaning the app side closed the link.
        closedByApp.incrementAndGet()
    }

    private fun handle(m: ByteArray, out: OutputStream) {
        // The XOR of every byte, check byte included, must be 0, as for 01 02 03; a failing frame
        // is counted and gets no reply.
        if (m.fold(0) { x, b -> x xor b.toInt() } and 0xFF != 0) return Unit.also { badFrames.incrementAndGet() }
        val h = ByteBuffer.wrap(m)
        // The message id is the first two bytes, big-endian, read as unsigned.
        val id = h.getShort(0).toInt() and 0xFFFF
        // Body length is the low 10 bits of bytes 2 and 3, so 0x0415 gives 0x015 = 21; the body
        // starts after the 12-byte header.
        val body = m.copyOfRange(12, 12 + (h.getShort(2).toInt() and 0x3FF))
        // Bytes 10 and 11 carry the request's serial, which is echoed at the front of replies.
        val answered = m.copyOfRange(10, 12)
        when (id) {
            // The parameter reply holds the echoed serial, the id string "TERM001" and whatever
            // params were stored last.
            0xA001 -> send(out, 0x2001, answered + "TERM001".toByteArray() + params)
            0xA002 -> params = body
            // The card reply is the prefix 0, 1, 1 followed by the stored card image.
            0xA003 -> send(out, 0x2003, byteArrayOf(0, 1, 1) + card)
            0xA004 -> card = body
        }
        // Only the two write commands get a 0x0001 reply: echoed serial, the request's id, then a
        // 0 byte.
        if (id == 0xA002 || id == 0xA004) send(out, 0x0001, answered + m.copyOfRange(0, 2) + 0)
    }

    private fun send(out: OutputStream, id: Int, body: ByteArray) {
        // 13 is the 12-byte header plus one check byte; bytes 4 to 9 stay zero and the serial
        // fills bytes 10 and 11.
        val m = ByteBuffer.allocate(13 + body.size).putShort(id.toShort()).putShort(body.size.toShort())
            .put(ByteArray(6)).putShort(serial++.toShort()).put(body).array()
        // The check slot is still 0 while folding, so the XOR of the other bytes lands there and
        // the whole message XORs to 0, as handle expects.
        m[m.size - 1] = m.fold(0) { x, b -> x xor b.toInt() }.toByte()
        val wire = ByteArrayOutputStream().apply { write(0x7E) }
        // 0x7D becomes 7D 01 and 0x7E becomes 7D 02, so no 0x7E appears inside a frame; unescape
        // reverses this.
        for (b in m) when (b.toInt()) {
            0x7D -> wire.write(byteArrayOf(0x7D, 1))
            0x7E -> wire.write(byteArrayOf(0x7D, 2))
            else -> wire.write(b.toInt())
        }
        wire.write(0x7E)
        out.write(wire.toByteArray())
    }

    private fun unescape(w: ByteArray): ByteArray {
        val o = ByteArrayOutputStream()
        var i = 0
        while (i < w.size) {
            // After a 0x7D the next byte is consumed: 1 gives 0x7D and any other value gives 0x7E.
            if (w[i].toInt() == 0x7D) o.write(if (w[++i].toInt() == 1) 0x7D else 0x7E) else o.write(w[i].toInt())
            i++
        }
        return o.toByteArray()
    }

    /**
     * Closing the server socket also ends the accept thread.
     */
    override fun close() = server.close()
}

@RunWith(RobolectricTestRunner::class)
class TerminalTest {

    /**
     * Polls for up to 5 s, idling the main looper each round so Handler messages posted from
     * connector threads are delivered; on timeout it fails with what as the message.
     */
    private fun await(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            assertTrue(what, System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun connectorSetsAndGetsParamsWritesAndReadsTheIcCardAndReconnects() {
        LoopbackTerminal().use { term ->
            val replies = mutableListOf<Any>()
            val conn = TerminalConnector()
            // Every message's obj is recorded whatever its type, and the filters below pick out
            // the replies.
            conn.setHandler(Handler(Looper.getMainLooper()) { msg: Message -> replies += msg.obj; true })
            assertTrue(conn.startConnect("127.0.0.1", term.port))

            // Province 0x7E7D and city 0x7D7E put delimiter and escape bytes into the body, so
            // escaping is exercised both ways; the later badFrames check also confirms the
            // connector's check bytes.
            conn.sendSetTerminalParams(TerminalConnector.TerminalParamsInfo().apply {
                provinceId = 0x7E7D; cityId = 0x7D7E; plateColor = 2; plate = "粤B12345"
                setMainServerAddress("10.0.0.7"); setSubServerAddress(""); setMainServerPort(7611); setSubServerPort(7612)
                vinCode = "LVSHCAMB1CE012345"; plateType = ""
            })
            // The set command gets a 0x0001 reply, not TerminalParamsInfo, so only the get reply
            // matches the filter below.
            conn.sendGetTerminalParams()
            await("params reply") { replies.any { it is TerminalConnector.TerminalParamsInfo } }
            val params = replies.filterIsInstance<TerminalConnector.TerminalParamsInfo>().single()
            assertTrue(params.isSucceed)
            // ternimalId must come from the "TERM001" the terminal puts before the stored params.
            assertEquals(listOf("TERM001", 0x7E7D, 0x7D7E, "粤B12345", "10.0.0.7", 7611),
                listOf(params.ternimalId, params.provinceId, params.cityId, params.plate, params.mainServerAddress, params.mainServerPort))

            conn.sendWriteDriverCard(TerminalConnector.DriverCardInfo().apply {
                setDriverLicence("440301199001011234"); setDriverName("张三"); setIssuingAuthorityName("深圳市公安局")
            })
            conn.sendReadDriverCard()
            await("card reply") { replies.any { it is TerminalConnector.DriverCardInfo } }
            val card = replies.filterIsInstance<TerminalConnector.DriverCardInfo>().single()
            assertTrue(card.isSucceed)
            assertEquals(listOf("440301199001011234", "张三", "深圳市公安局"),
                listOf(card.getDriverLicence(), card.getDriverName(), card.getIssuingAuthorityName()))
            // Checked after all four commands, so any frame the connector built wrongly would have
            // been counted by now.
            assertEquals(0, term.badFrames.get())

            conn.stopConnect()
            // closedByApp becomes 1 only when the terminal's read sees the end of the stream.
            await("link closed") { term.closedByApp.get() == 1 }
            conn.startConnect("127.0.0.1", term.port)
            // A second accepted connection shows that startConnect can open a new link after
            // stopConnect.
            await("new link") { term.connections.get() == 2 }
            conn.stopConnect()
        }
    }

    @Test
    fun videoDataHandsWholeJt1078FramesToThePlayer() {
        // A port that is free for the moment, on which VideoData's server will listen.
        val port = ServerSocket(0).use { it.localPort }
        val frames = LinkedBlockingQueue<String>()
        val status = LinkedBlockingQueue<String>()
        val video = VideoData()
        video.SetStatusChange(object : IStatusChange {
            override fun OnConnectStatusChange(s: String) = status.put(s)
            override fun OnCommandStatusChange(s: String) {}
        })
        // Each frame is recorded as the hex of its bytes plus timestamp, type and last field, so
        // one string comparison checks both content and metadata.
        video.setIVideoPlay { data, offset, length, ts, type, media ->
            frames.put(data.copyOfRange(offset, offset + length).joinToString("") { "%02x".format(it) } + " $ts $type $media")
        }
        video.StartVideoThread("127.0.0.1", port)
        var socket: Socket? = null
        // The server starts on its own thread, so the test retries connecting until a connection
        // is accepted.
        await("listening") { socket = runCatching { Socket("127.0.0.1", port) }.getOrNull(); socket != null }

        var seq = 0
        // Header: 4 bytes "01cd", 0x81, 98, a 2-byte seq, 6 zero bytes, a 1, type in the high
        // nibble with part flag in the low one, an 8-byte timestamp, 4 zero bytes and a 2-byte
        // length, 30 bytes in all.
        fun packet(type: Int, part: Int, ts: Long, body: ByteArray) = ByteBuffer.allocate(30 + body.size)
            .put("01cd".toByteArray()).put(0x81.toByte()).put(98).putShort(seq++.toShort()).put(ByteArray(6)).put(1)
            .put((type shl 4 or part).toByte()).putLong(ts).putInt(0).putShort(body.size.toShort()).put(body).array()
        val out = socket!!.getOutputStream()
        // Frame 0 is sent as two parts, flags 1 then 2, so the expected output is both bodies
        // joined: 000000016701 followed by 0203.
        out.write(packet(0, 1, 40, byteArrayOf(0, 0, 0, 1, 0x67, 1)) + packet(0, 2, 40, byteArrayOf(2, 3)))
        // Three single-part frames of type 1 at timestamps 80, 120 and 160; only the first one is
        // checked.
        for (i in 1..3) out.write(packet(1, 0, 40L + 40 * i, byteArrayOf(0, 0, 0, 1, 0x41, i.toByte())))
        // The 98 written in the header comes back as the last field of the callback.
        assertEquals("0000000167010203 40 0 98", frames.poll(5, SECONDS))
        assertEquals("000000014101 80 1 98", frames.poll(5, SECONDS))

        socket!!.close()
        // "Connected" is reported once the socket is accepted, and "not connected" after the test
        // closes it.
        assertEquals("终端已连接", status.poll(5, SECONDS))
        assertEquals("终端未连接", status.poll(5, SECONDS))
        video.StopVideoThread()
    }

    @Test
    fun anAfternoonTimeIsFormattedOnTheTwentyFourHourClock() {
        // Calendar months count from zero, so 5 is June, and 15:30 must print as 15, not as 03.
        assertEquals("2024-06-01 15:30:00", Utils.DataFormatString(GregorianCalendar(2024, 5, 1, 15, 30).time))
    }
}
