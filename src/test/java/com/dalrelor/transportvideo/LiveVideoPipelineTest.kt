/*
 * Builds the live-video chain by hand and feeds it from two sources: the DeviceStub's stream,
 * started over HTTP, and a hand-made packet sequence. TcpServerEngine passes received bytes to
 * JT1078Parser.anaVideoData. The parser's frame callback passes each whole frame to
 * TransportVideoApi.setFrame, and from there data reaches the registered "video/avc" decoder,
 * whose callback records its inputs. setUp registers the decoder before startCodec and waits for
 * the start result. tearDown stops the codec before releasing the server and clearing decoders.
 */
package com.dalrelor.transportvideo

import com.dalrelor.common.manager.JT1078Parser
import com.dalrelor.communicate.tcp.TcpParameter
import com.dalrelor.communicate.tcp.TcpServerEngine
import devicestub.DeviceStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.nio.ByteBuffer
import java.util.Collections

/** The live-video chain as MyVideoView wires it: TcpServerEngine -> JT1078Parser -> TransportVideoApi -> MediaCodec. */
@RunWith(RobolectricTestRunner::class)
class LiveVideoPipelineTest {
    /**
     * Filled from the codec thread and read by the test thread, hence synchronized.
     */
    private val decoded = Collections.synchronizedList(ArrayList<ByteArray>())
    /**
     * Chosen when each test instance is built, so every test has its own free port.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val player = TransportVideoApi(TransportVideoApi.VIDEO_H264)
    private val parser = JT1078Parser()
    private val server = TcpServerEngine(TcpParameter().also { it.port = port })
    /**
     * Null until startCodec reports; volatile because it is written from the callback and read by
     * the test and the decoder threads.
     */
    @Volatile private var started: Boolean? = null

    @Before
    fun setUp() {
        // the decoder stand-in records every whole input it is given. In async mode it circulates a single input
        // buffer and makes an output even of an empty input; one made before the player has started is never
        // released, which would stop the codec for good, so it holds until startCodec has reported.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, _ ->
            val end = System.currentTimeMillis() + 5_000
            // Bounded to 5 s, so a start that never reports cannot hang the decoder thread.
            while (started == null && System.currentTimeMillis() < end) Thread.sleep(5)
            if (input.remaining() > 0) decoded.add(ByteArray(input.remaining()).also { input.get(it) })
        })
        parser.init()
        // Only the buffer range is passed on; timestamp and frame type are ignored.
        parser.setIVideoPlay { buf, off, len, _, _, _ -> player.setFrame(buf, off, len) }
        assertEquals(0, server.init())
        // len is the number of valid bytes in buf.
        server.setCommCallback { buf, len -> parser.anaVideoData(buf, len) }
        player.startCodec { started = it }
        // Fails if no start result comes within 10 s or if the codec reports false.
        waitFor { started != null }
        assertEquals(true, started)
    }

    @After
    fun tearDown() {
        player.stopCodec()
        server.release()
        ShadowMediaCodec.clearCodecs()
    }

    /**
     * Polls every 20 ms for up to 10 s, then checks once more, so a condition met right at the
     * deadline still passes.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue("timed out", cond())
    }

    /**
     * Sends JSON to the stub's HTTP endpoint, requires a 200 response and closes the input stream
     * to finish the exchange.
     */
    private fun post(base: String, endpoint: String, json: String) {
        val c = URL(base + endpoint).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, c.responseCode)
        c.inputStream.close()
    }

    @Test
    fun deviceFramesReachTheDecoderWholeAndInOrder() {
        val stub = DeviceStub.start(0)
        try {
            // Asks the stub to stream camera 1 to this test's server port.
            post(stub.baseUrl(), "startVideo.do", """{"id":1,"ip":"127.0.0.1","port":$port,"streamType":0}""")
            waitFor { decoded.size >= 4 }
            // frame 0 is SPS + PPS + a 4000-byte IDR; frame n > 0 a P frame of 300 + n * 397 % 1800 bytes
            val first = decoded[0]
            assertEquals(listOf(0, 0, 0, 1, 0x67), first.take(5).map { it.toInt() })
            // 13 + 8 + 5 + 4000 gives 4026 bytes expected for frame 0.
            assertEquals(13 + 8 + 5 + 4000, first.size)
            for (n in 1..3) {
                assertEquals(listOf(0, 0, 0, 1, 0x41), decoded[n].take(5).map { it.toInt() })
                // For n = 2: 2 * 397 = 794, 794 % 1800 = 794, plus 300 is 1094, plus the 5-byte
                // prefix gives 1099 bytes.
                assertEquals(5 + 300 + n * 397 % 1800, decoded[n].size)
            }
            post(stub.baseUrl(), "stopVideo.do", """{"id":1,"streamType":0}""")
            // Waits until the stub has ended the stream before it is stopped.
            waitFor { !stub.isStreaming(1) }
        } finally {
            stub.stop()
        }
    }

    /** JT/T 1078 packet: 30-byte header (seq, I/P type, sub-package flag, timestamp, body length) and body. */
    private fun packet(seq: Int, type: Int, flag: Int, ts: Long, body: ByteArray): ByteArray =
        ByteBuffer.allocate(30 + body.size).put(byteArrayOf(0x30, 0x31, 0x63, 0x64, 0x81.toByte(), 98))
            .putShort(seq.toShort()).put(ByteArray(7)).put((type shl 4 or flag).toByte()).putLong(ts)
            .putShort(0).putShort(0).putShort(body.size.toShort()).put(body).array()

    @Test
    fun aFrameWithAMissingPacketIsDroppedAndTheNextPlays() {
        // Frame 0 is these 8 bytes plus 100 bytes of 0x10, 108 in all.
        val sps = byteArrayOf(0, 0, 0, 1, 0x67, 0x42, 0, 0x1E)
        // Five prefix bytes then 200 copies of mark, so byte 5 of a decoded input shows which
        // frame it was.
        fun nal(mark: Int) = byteArrayOf(0, 0, 0, 1, 0x41) + ByteArray(200) { mark.toByte() }
        // The frame at timestamp 40 has no seq 3, so its parts cannot form a whole frame.
        val stream = listOf(
            packet(0, 0, 1, 0, sps), packet(1, 0, 2, 0, ByteArray(100) { 0x10 }),  // frame 0: I in two packets
            packet(2, 1, 1, 40, nal(0x21)), /* seq 3 lost */ packet(4, 1, 2, 40, ByteArray(50) { 0x22 }),
            packet(5, 1, 0, 80, nal(0x33)), packet(6, 1, 0, 120, nal(0x44)),
            packet(7, 1, 0, 160, nal(0x55)), packet(8, 1, 0, 200, nal(0x66)),
            packet(9, 1, 0, 240, nal(0x77)), packet(10, 1, 0, 280, nal(0x88)),
        )
        // Three inputs are expected: frame 0 and the first two complete single-packet frames.
        Socket("127.0.0.1", port).use { s -> stream.forEach { s.getOutputStream().write(it) } ; waitFor { decoded.size >= 3 } }
        assertEquals(sps.size + 100, decoded[0].size)
        // The next two inputs must be the frames at 80 and 120, so the broken frame was skipped
        // without holding back later ones.
        assertEquals(listOf(0x33, 0x44), decoded.drop(1).take(2).map { it[5].toInt() })
        // No input carries mark 0x21, so the first part of the broken frame never reached the
        // decoder, not even joined with later data.
        assertTrue(decoded.none { it.size > 5 && it[5].toInt() == 0x21 })
    }
}
