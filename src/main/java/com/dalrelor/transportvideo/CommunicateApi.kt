/*
 * Gives an app a single entry point to a USB device. initTransport creates the command parser and
 * registers one receive handler. That handler routes packets by endpoint: video data goes to the
 * FrameCallback and command data to the parser. The other methods build a request with Command and
 * send it through the shared UsbCommunicator without waiting for an answer. setCommandCallBack has
 * no effect until initTransport has created the parser.
 */
package com.dalrelor.transportvideo

import android.content.Context
import com.dalrelor.communicate.command.Command
import com.dalrelor.communicate.command.CommandCallbackImpl
import com.dalrelor.communicate.command.CommandParser
import java.text.SimpleDateFormat
import java.util.Date

object CommunicateApi {
    interface FrameCallback {
        fun onGetFrame(buffer: ByteArray, start: Int, length: Int)
    }

    private var mCommandParser: CommandParser? = null
    private var frameCallback: FrameCallback? = null
    /**
     * Returns true if the communicator was already initialised, otherwise the result of its init.
     * The parser is recreated on every call either way.
     */
    fun initTransport(context: Context): Boolean {
        mCommandParser = CommandParser(CommandCallbackImpl())
        UsbCommunicator.getInstance().setCommCallback { buffer, ep, length ->
            if (ep == videoPort) {
                try {
                    // frameCallback is read for each packet, so it can be set before or after
                    // init. Its exceptions are printed and do not leave this handler, and packets
                    // from any other endpoint are ignored.
                    frameCallback?.onGetFrame(buffer, 0, length)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (ep == commandPort) {
                mCommandParser?.readAndParse(buffer, 0, length)
            }
        }
        return if (UsbCommunicator.getInstance().hasInit()) {
            true
        } else {
            UsbCommunicator.getInstance().init(context)
        }
    }

    fun unInitTransport() {
        UsbCommunicator.getInstance().destroy()
    }

    fun setFrameCallBack(callback: FrameCallback?) {
        frameCallback = callback
    }

    fun setCommandCallBack(callback: CommandCallbackImpl?) {
        // Does nothing while mCommandParser is still null, that is, before initTransport.
        mCommandParser?.setCommandCallback(callback)
    }

    fun setAdvId(advId: String) {
        UsbCommunicator.getInstance().sendCommand(Command.setAdvIdCommand(advId))
    }

    /**
     * Returns nothing; anything the device sends back can only arrive through the commandPort
     * branch of the handler set in initTransport.
     */
    fun getDeviceId() {
        UsbCommunicator.getInstance().sendCommand(Command.getDeviceIdCommand())
    }

    fun setDeviceId(deviceId: String, root: Boolean) {
        UsbCommunicator.getInstance().sendCommand(Command.setMacCommand(deviceId, root))
    }

    fun startAnalysis() {
        UsbCommunicator.getInstance().sendCommand(Command.startAnalysisCommand())
    }

    fun stopAnalysis() {
        UsbCommunicator.getInstance().sendCommand(Command.stopAnalysisCommand())
    }

    fun setAnalysisParams(getPicture: Boolean) {
        UsbCommunicator.getInstance().sendCommand(Command.setAnalysisParamsCommand(getPicture))
    }

    fun syncSystemTime() {
        // Uses the default locale and time zone, so the device receives the phone's local
        // wall-clock time as year-month-day hour:minute:second.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentDate = Date()
        val formattedDate = format.format(currentDate)
        UsbCommunicator.getInstance().sendCommand(Command.setSystemTimeCommand(formattedDate))
    }

    fun getPicture() {
        UsbCommunicator.getInstance().sendCommand(Command.getPictureCommand())
    }

    fun getFace() {
        UsbCommunicator.getInstance().sendCommand(Command.getFaceCommand())
    }

    fun getVersion() {
        UsbCommunicator.getInstance().sendCommand(Command.getVersionCommand())
    }

    fun restartSystem() {
        UsbCommunicator.getInstance().sendCommand(Command.getRestartCommand())
    }

    fun requestUpdate(length: Int, fileName: String, md5: ByteArray) {
        UsbCommunicator.getInstance().sendCommand(Command.requestUpdateCommand(1, length, fileName, md5))
    }

    fun sendUpdatePackage(fileName: String, offset: Int, size: Int, data: ByteArray) {
        UsbCommunicator.getInstance().sendCommand(Command.getSendPackageCommand(fileName, offset, size, data))
    }

    // USB端口号：视频流与命令通道
    private var videoPort = 6666
    private var commandPort = 15606
}
