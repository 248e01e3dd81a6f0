/*
 * Sends commands to a USB device and passes parsed replies to one listener through a single shared
 * instance. init releases any earlier engine, builds a UsbEngine for the IDs held in UsbConfig and
 * reports success only when the engine's init returns 0. Incoming bytes go from the engine to
 * usbStreamParser and then, as parsed blocks, to commCallback. Outgoing commands are wrapped by
 * the same parser before an asynchronous send.
 */
package com.dalrelor.transportvideo;

import android.content.Context;

import com.dalrelor.communicate.CommEngine;
import com.dalrelor.communicate.command.UsbStreamParser;
import com.dalrelor.communicate.usb.UsbEngine;
import com.dalrelor.communicate.usb.UsbParameter;

public class UsbCommunicator {

    private static UsbCommunicator sUsbCommunicator;

    private CommEngine commEngine;
    private UsbStreamParser usbStreamParser;
    private CommCallback commCallback;

    private boolean hasInit = false;


    private UsbCommunicator() {

        // The listener field is read on each delivery, so setCommCallback may be called before or
        // after init, and a null listener just drops the data.
        usbStreamParser = new UsbStreamParser(new UsbStreamParser.UsbStreamCallback() {
            @Override
            public void onReceive(byte[] buffer, int index, int length) {
                if (commCallback != null) {
                    commCallback.onDataReceive(buffer, index, length);
                }
            }
        });

    }

    public static UsbCommunicator getInstance() {

        if (sUsbCommunicator == null) {
            synchronized (UsbCommunicator.class) {
                if (sUsbCommunicator == null) {
                    sUsbCommunicator = new UsbCommunicator();
                }
            }
        }

        return sUsbCommunicator;
    }

    public boolean init(Context context) {
        hasInit = initUsbEngine(context.getApplicationContext());
        return hasInit;
    }

    public boolean hasInit() {
        return hasInit;
    }

    public void setCommCallback(CommCallback commCallback) {
        this.commCallback = commCallback;
    }


    private boolean initUsbEngine(Context context) {

        // Releasing any previous engine first means a repeated init replaces it instead of leaving
        // two open.
        destroy();

        UsbParameter param = new UsbParameter();
        // The IDs are read from UsbConfig on every init, so changes there apply from the next
        // init.
        param.setDeviceInfo(UsbConfig.getInstance().getUsbProductId(),
                UsbConfig.getInstance().getUsbVendorId());
        param.setUsedInterfaceIndex(0);
        commEngine = new UsbEngine(context, param);
        commEngine.setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] buffer, int length) {
                usbStreamParser.readAndParse(buffer, 0, length);
            }
        });
        int result = commEngine.init();
        // 要注意，0才是成功
        return result == 0;
    }

    public void sendCommand(byte[] command) {
        // Ignored before init or after destroy, when there is no engine.
        if (command == null || commEngine == null) return;

        byte[] sendBuffer = usbStreamParser.parseCommand(command, 15808);

        commEngine.asyncSend(sendBuffer, 0, sendBuffer.length);
    }


    public void destroy() {
        if (commEngine != null) {
            commEngine.release();
            commEngine = null;
        }
        hasInit = false;
    }


    public interface CommCallback {

        void onDataReceive(byte[] buffer, int index, int length);

    }

}
