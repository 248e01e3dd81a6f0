/*
 * Tests the USB transport under Robolectric against a shadow of UsbDeviceConnection. The shadow
 * parses FE-framed commands written to the bulk OUT endpoint, records each command code, and
 * queues an FE-framed reply that bulk IN reads then return. One test feeds UsbStreamParser a
 * stream split over three reads. The other registers a device, checks that initTransport fails
 * before permission, grants permission by broadcast, then sends getVersion and checks both the
 * reply reaching the callback and the command log.
 */
package com.dalrelor.transportvideo

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.IUsbSerialReader
import android.os.Looper
import com.dalrelor.communicate.command.CommandCallbackImpl
import com.dalrelor.communicate.command.UsbStreamParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection
import java.nio.ByteBuffer
import java.nio.ByteOrder.LITTLE_ENDIAN
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

/**
 * Stand-in for the USB analysis device behind UsbDeviceConnection: it takes the FE-framed FB commands
 * written to its bulk OUT endpoint (port 15808), drops malformed ones, and queues its FE-framed
 * replies (port 15606) for bulk IN reads.
 */
@Implements(UsbDeviceConnection::class)
class UsbDeviceStandIn : ShadowUsbDeviceConnection() {
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int) =
        bulkTransfer(endpoint, buffer, 0, length, timeout)

    /**
     * An OUT transfer hands the bytes to receive and reports every byte as written. An IN transfer
     * waits up to the timeout for a queued reply and gives -1 if none arrives.
     */
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
            receive(buffer.copyOfRange(offset, offset + length))
            return length
        }
        val reply = replies.poll(timeout.toLong(), MILLISECONDS) ?: return -1
        reply.copyInto(buffer, offset)
        return reply.size
    }

    companion object {
        /**
         * Kept in the companion object so the static receive and the test can both reach them.
         */
        val replies = LinkedBlockingQueue<ByteArray>()
        val commands = mutableListOf<Int>()
        const val UI_VERSION = "UI-1.2"
        const val HW_VERSION = "HW-3"

        private fun receive(f: ByteArray) {
            val b = ByteBuffer.wrap(f).order(LITTLE_ENDIAN)
            // Outer frame layout, little-endian: byte 0 is 0xFE, a short at 1 is the port, a short
            // at 3 is the payload length, a short at 5 is the magic 0x1234, and the payload starts
            // at 7. A frame failing any check gets no reply, so the next IN read times out.
            if (f[0] != 0xFE.toByte() || b.getShort(1).toInt() != 15808 || b.getShort(5).toInt() != 0x1234) return
            val cmd = f.copyOfRange(7, 7 + b.getShort(3).toInt())
            val c = ByteBuffer.wrap(cmd).order(LITTLE_ENDIAN)
            // The payload must start with 0xFB, give its own size as an int at offset 1, and have
            // all its bytes sum to 0 modulo 256.
            if (cmd[0] != 0xFB.toByte() || c.getInt(1) != cmd.size || (cmd.sum() and 0xFF) != 0) return
            val code = c.getShort(10).toInt()
            commands += code
            // Only 0x0905 carries data: two NUL-padded 20-byte strings, 40 bytes in all. Every
            // other code gets an empty reply body.
            val data = if (code == 0x0905) UI_VERSION.toByteArray().copyOf(20) + HW_VERSION.toByteArray().copyOf(20) else ByteArray(0)
            // Reply payload: 0xFB, int length, int 0, the command's byte 9, short code, short 0,
            // then data. That is 14 bytes plus data, and one more for the checksum gives 15 +
            // data.
            val r = ByteBuffer.allocate(15 + data.size).order(LITTLE_ENDIAN)
                .put(0xFB.toByte()).putInt(15 + data.size).putInt(0).put(cmd[9]).putShort(code.toShort()).putShort(0).put(data)
            // The last byte is still 0 here, so it becomes minus the sum of the rest. For example,
            // a sum of 0x1A3 gives 0x5D, and 0xA3 + 0x5D wraps to 0.
            r.put((-r.array().sum()).toByte())
            replies.put(ByteBuffer.allocate(7 + r.capacity()).order(LITTLE_ENDIAN).put(0xFE.toByte()).putShort(15606)
                .putShort(r.capacity().toShort()).putShort(0x1234).put(r.array()).array())
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbDeviceStandIn::class])
class UsbTransportTest {

    @Test
    fun streamParserFramesAndReReadsAcrossSplitReads() {
        val got = mutableListOf<String>()
        val parser = UsbStreamParser { data, port, len -> got += "${String(data, 0, len)}@$port" }
        // Builds one framed "hello" for port 6666, which is reused twice in the stream.
        val frame = parser.parseCommand("hello".toByteArray(), 6666)
        // Two junk bytes precede the frames, and the three reads at offsets 0, 5 and 11 split
        // frames across calls. The parser must skip the junk and carry partial frames over between
        // reads.
        val stream = byteArrayOf(1, 2) + frame + frame
        parser.readAndParse(stream, 0, 5)
        parser.readAndParse(stream, 5, 6)
        parser.readAndParse(stream, 11, stream.size - 11)
        assertEquals(listOf("hello@6666", "hello@6666"), got)
        frame[6] = 0 // a wrong magic drops the frame
        parser.readAndParse(frame, 0, frame.size)
        assertEquals(2, got.size)
    }

    @Test
    fun commandReachesDeviceOncePermittedAndItsReplyReachesTheCallback() {
        val app = RuntimeEnvironment.getApplication()
        val usb = app.getSystemService(Context.USB_SERVICE) as UsbManager
        val device = standInDevice()
        shadowOf(usb).addOrUpdateUsbDevice(device, false)
        // With the device added but not permitted, initialisation reports failure.
        assertFalse(CommunicateApi.initTransport(app))
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        app.sendBroadcast(Intent("com.android.example.USB_PERMISSION")
            .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        // Idling the main looper delivers the queued broadcast.
        shadowOf(Looper.getMainLooper()).idle()

        val versions = LinkedBlockingQueue<String>()
        CommunicateApi.setCommandCallBack(object : CommandCallbackImpl() {
            override fun onGetVersion(state: Int, s: String?, s1: String?) {
                // trimEnd strips the NUL padding of the 20-byte version fields.
                versions.put("$state ${s?.trimEnd('\u0000')} ${s1?.trimEnd('\u0000')}")
            }
        })
        CommunicateApi.getVersion()
        // poll waits up to 5 seconds and gives null on timeout, which fails the comparison.
        assertEquals("0 ${UsbDeviceStandIn.UI_VERSION} ${UsbDeviceStandIn.HW_VERSION}", versions.poll(5, SECONDS))
        // Confirms that exactly one command, the version request, reached the device.
        assertEquals(listOf(0x0905), UsbDeviceStandIn.commands)
        CommunicateApi.unInitTransport()
    }

    /**
     * One vendor-specific interface with bulk IN 0x81 and bulk OUT 0x01 endpoints of 512 bytes.
     * The vendor and product IDs come from UsbConfig.
     */
    private fun standInDevice(): UsbDevice {
        val intf = UsbInterface(0, 0, "bulk", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0)
        intf.setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
            UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)))
        val config = UsbConfiguration(1, "c", 0, 100)
        config.setInterfaces(arrayOf(intf))
        return UsbDevice.Builder("/dev/bus/usb/001/002", UsbConfig.getInstance().usbVendorId, UsbConfig.getInstance().usbProductId,
            0, 0, 0, null, null, "1.0", arrayOf(config), null, false, false, false, false, false).build(IUsbSerialReader.Default())
    }
}
