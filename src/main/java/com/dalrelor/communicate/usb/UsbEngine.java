/*
 * Drives one Android USB device through the CommEngine interface using bulk transfers. init()
 * re-registers the permission receiver if needed, finds the first device matching the parameter
 * and collects its interfaces. It then takes endpoints from the first vendor-specific interface
 * and opens it, and each failed step returns its own negative code. When permission is missing,
 * opening is retried from the broadcast receiver once the user grants it. An open connection
 * starts a receive thread polling the bulk-in endpoint and a sender thread serving asyncSend;
 * release() unregisters the receiver, drops endpoints, interrupts both threads and closes the
 * connection.
 */
package com.dalrelor.communicate.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.dalrelor.communicate.CommEngine;
import com.dalrelor.communicate.concurrent.ConsumerThread;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbEngine extends CommEngine<UsbParameter> {
    private static final String TAG = "UsbEngine";
    private List<UsbInterface> interfaces;
    private UsbEndpoint epBulkOut;
    private UsbEndpoint epBulkIn;
    private UsbEndpoint epIntEndpointIn;
    private UsbEndpoint epIntEndpointOut;
    private UsbEndpoint epControl;
    private UsbDeviceConnection usbDeviceConnection;
    private UsbDevice usbDevice;
    private UsbManager usbManager;
    private PendingIntent pendingIntent;
    private UsbInterface mInterface;

    /**
     * Used both for the PendingIntent and for the IntentFilter; the two must match for the
     * permission answer to reach usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private Context context;
    /**
     * Tracks registration so release() unregisters only once and init() re-registers only after a
     * release; Android throws when unregistering a receiver that is not registered.
     */
    private boolean receiverRegistered;
    ReceiveThread receiveThread;
    SenderThread senderThread;


    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the permission broadcast is handled; it arrives after openDevice() has called
            // requestPermission.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            // interfaces is empty after release(), so a grant that arrives after a
                            // release does not reopen the device.
                            if (!interfaces.isEmpty()) {
                                // Reopens using the stored mInterface and usbDevice, not the
                                // device carried by the intent.
                                openDevice();
                            }
                        }
                    } else {
                        Log.d(TAG, "permission denied for device " + device);
                    }
                }
            }
        }
    };

    public UsbEngine(Context context, UsbParameter parameter) {
        this.context = context;
        configParameter(parameter);
        interfaces = new ArrayList<>();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The intent carries only the action; the system adds EXTRA_DEVICE and
        // EXTRA_PERMISSION_GRANTED when it answers requestPermission.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Registered here, and again by init() after release() has unregistered it.
        context.registerReceiver(usbReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    public int init() {
        if (!receiverRegistered) {
            context.registerReceiver(usbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
            receiverRegistered = true;
        }
        // The steps must run in this order because each reads the fields set by the one before; -1
        // means usbDevice is still null after enumeration.
        enumerateDevice();
        if (usbDevice == null) {
            return -1;
        }
        getDeviceInterface();
        // -2 when the device reports no interfaces.
        if (interfaces.isEmpty()) {
            return -2;
        }
        assignEndpoint();
        // Interrupt endpoints do not count here, and all three fields stay null when there is no
        // vendor-specific interface, so either case returns -3.
        if (epBulkOut == null && epBulkIn == null && epControl == null) {
            return -3;
        }
        openDevice();
        // Also null when permission was just requested: init() returns -4, and the receiver opens
        // the device later if the user agrees.
        if (usbDeviceConnection == null) {
            return -4;
        }
        return 0;
    }

    @Override
    public boolean send(byte[] data, int offset, int length) {
        if (usbDeviceConnection == null || epBulkOut == null) {
            System.out.println("Send failed: connection is null or closed.");
            return false;
        }
        // This bulkTransfer overload takes no offset, so a range not starting at 0 is first copied
        // into a new array of exactly length bytes; offset 4, length 10 copies data[4..13] into a
        // 10-byte array.
        if (offset != 0 ) {
            ByteBuffer buffer = ByteBuffer.allocate(length);
            buffer.put(data, offset, length);
            data = buffer.array();
        }

        // Timeout 0 waits without limit; the result is the number of bytes transferred or negative
        // on failure, and a short transfer still counts as success.
        int i = usbDeviceConnection.bulkTransfer(epBulkOut, data, length, 0);
        if (i < 0) {
            System.out.println("Send Message failed！");
            return false;
        } else {
            System.out.println("Send Message Success！");
            return true;
        }
    }

    @Override
    public void release() {
        try {
            // The receiver goes first so a late permission grant cannot reopen the device while it
            // is being torn down.
            if (receiverRegistered) {
                context.unregisterReceiver(usbReceiver);
                receiverRegistered = false;
            }
            // epBulkIn and usbDeviceConnection are loop conditions of the receive thread, so
            // clearing them also stops it after its current 200 ms read.
            epBulkOut = null;
            epBulkIn = null;
            epControl = null;
            epIntEndpointOut = null;
            epIntEndpointIn = null;
            if (senderThread != null) {
                senderThread.interrupt();
                senderThread = null;
            }

            if (receiveThread != null) {
                receiveThread.interrupt();
                receiveThread = null;
            }

            if (usbDeviceConnection != null) {
                if (mInterface != null) {
                    // The interface claimed in openDevice is released before the connection is
                    // closed.
                    usbDeviceConnection.releaseInterface(mInterface);
                }
                usbDeviceConnection.close();
                usbDeviceConnection = null;
            }
            // Emptying the list lets the next init() refill it from scratch and keeps the
            // permission receiver from reopening the device.
            interfaces.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void asyncSend(byte[] data, int start, int length) {
        // Data is dropped silently until openDevice has started the sender thread.
        if (senderThread != null ) {
            senderThread.addTask(new DataInfo(data, start, length));
        }
    }

    private void enumerateDevice() {
        System.out.println("开始进行枚举设备!");
        if (usbManager == null) {
            System.out.println("创建UsbManager失败，请重新启动应用！");
            return;
        }
        // getDeviceList returns a HashMap, so the order in which devices are tried, and thus which
        // of several matches wins, is not defined.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (!deviceList.isEmpty()) {
            for (UsbDevice device : deviceList.values()) {
                logDeviceInfo(device);
                // With product and vendor id both left at 0 in the parameter, any device matches,
                // so the first one iterated is taken.
                boolean deviceMatch = commParameter.isDeviceMatch(device);
                if (deviceMatch) {
                    usbDevice = device;
                    System.out.println("发现待匹配设备:" + usbDevice.getVendorId() + "," + usbDevice.getProductId());
                    break;
                }
            }
        } else {
            System.out.println("没有发现任何usb设备!!");
        }
    }

    private void getDeviceInterface() {
        if (usbDevice != null) {
            // Appends every interface of the device; the list is emptied only by release().
            int interfaceCount = usbDevice.getInterfaceCount();
            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);
                interfaces.add(usbInterface);
                System.out.println("成功获得设备接口:" + usbInterface.getId());
            }
        } else {
            System.out.println("设备为空！");
        }

    }

    private void assignEndpoint() {
        for (UsbInterface usbInterface : interfaces) {
            // Only the first vendor-specific interface is used and stored as mInterface, the one
            // openDevice later claims; interfaces of standard classes are skipped.
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC) {
                mInterface = usbInterface;
                assignEndpoint(usbInterface);
                break;
            }
        }
    }

    /**
     * Scans every endpoint of the interface; when several share a type and direction, the last one
     * scanned is kept.
     */
    private UsbEndpoint assignEndpoint(UsbInterface usbInterface) {
        UsbEndpoint usbEndpoint = null;

        for (int index = 0; index < usbInterface.getEndpointCount(); index++) {
            usbEndpoint = usbInterface.getEndpoint(index);
            //判断是否为批量端点，进行批量端点赋值
            if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epBulkOut = usbEndpoint;
                    System.out.println("Find the BulkEndpointOut,index:" + index + ",使用端点号：" + epBulkOut.getEndpointNumber());
                } else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    epBulkIn = usbEndpoint;
                    System.out.println("Find the BulkEndpointIn:index:" + index + ",使用端点号：" + epBulkIn.getEndpointNumber());
                }
            }
            //判断是否为控制端点，进行控制端点赋值
            if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_CONTROL) {
                epControl = usbEndpoint;
                System.out.println("find the ControlEndPoint:index:"
                        + index + "," + epControl.getEndpointNumber());
            }
            if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epIntEndpointOut = usbEndpoint;
                    System.out.println("find the InterruptEndpointOut:index:" + index + "," + epIntEndpointOut.getEndpointNumber());
                }
                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    epIntEndpointIn = usbEndpoint;
                    System.out.println("find the InterruptEndpointIn:index:" + index + "," + epIntEndpointIn.getEndpointNumber());
                }
            }

        }
        // init() does not catch this exception, so it reaches init()'s caller.
        if (epBulkOut == null && epBulkIn == null && epControl == null && epIntEndpointOut == null && epIntEndpointIn == null) {
            throw new IllegalArgumentException("not endpoint is founded!");
        }
        // Returns the interrupt-in endpoint or null; the shown caller relies only on the fields
        // set above.
        return epIntEndpointIn;
    }

    private void openDevice() {
        // Does nothing until assignEndpoint has chosen an interface, so the receiver cannot open a
        // device that init() never got that far with.
        if (mInterface != null) {
            openDevice(mInterface);
        }
    }

    private void openDevice(UsbInterface usbInterface) {
        if (usbInterface != null) {
            UsbDeviceConnection usbDeviceConnection = null;
            // Without permission the request is sent and no connection is made; the receiver calls
            // openDevice again once the user grants it.
            if (usbManager.hasPermission(usbDevice)) {
                usbDeviceConnection = usbManager.openDevice(usbDevice);
                logDeviceInfo(usbDevice);
            } else {
                //没有权限询问用户是否授予权限
                usbManager.requestPermission(usbDevice, pendingIntent);
            }
            if (usbDeviceConnection == null) {
                System.out.println("hasPermission false！");
                return;
            }
            // Passing true detaches a kernel driver that holds the interface; only a successful
            // claim publishes the connection to the field that send and the receive loop check.
            if (usbDeviceConnection.claimInterface(usbInterface, true)) {
                this.usbDeviceConnection = usbDeviceConnection;
                // Threads start only when missing, so a later successful open keeps running ones;
                // release() nulls them so the next open starts new ones.
                if (receiveThread == null) {
                    receiveThread = new ReceiveThread();
                    receiveThread.start();
                }
                if (senderThread == null) {
                    senderThread = new SenderThread();
                    senderThread.start();
                }
                System.out.println("open设备成功！");
                final String mySerial = usbDeviceConnection.getSerial();
                System.out.println("设备serial number：" + mySerial);
            } else {
                System.out.println("无法打开连接通道。");
                // The unclaimed connection is closed and the field stays null, so init() returns
                // -4.
                usbDeviceConnection.close();
            }
        }
    }

    private void logInterfaceInfo(UsbInterface usbInterface) {
    }

    private void logDeviceInfo(UsbDevice usbInterface) {
    }

    private class ReceiveThread extends Thread {

        private byte[] buffer;
        /**
         * Reads ask for the endpoint's max packet size times 128; a 512-byte bulk endpoint gives
         * 65536 bytes.
         */
        private int scale = 4 * 32;
        @Override
        public void run() {
            try {
                int len;
                while (!isInterrupted() && usbDeviceConnection != null && epBulkIn != null) {

                    // Recomputed on every pass because epBulkIn may change between opens; the
                    // array is replaced only when the size differs.
                    int size = epBulkIn.getMaxPacketSize() * scale;
                    if (buffer != null ) {
                        if (buffer.length != size) {
                            buffer = new byte[size];
                        }
                    } else {
                        buffer = new byte[size];
                    }
                    // The 200 ms timeout lets the loop recheck interrupt, connection and endpoint
                    // between reads; a timeout or error yields a negative length, which is
                    // skipped.
                    len = usbDeviceConnection.bulkTransfer(epBulkIn,
                            buffer, buffer.length, 200);
                    if (len < 0) {
                        continue;
                    }

                    int length = len;
                    if (commCallback != null){
                        // The same buffer is reused for every read, so the callback must copy the
                        // first length bytes before returning.
                        commCallback.onDataReceive(buffer, length);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the thread after it is printed; a new one starts only from
                // openDevice after release() has cleared the field.
                e.printStackTrace();
            }
        }
    }

    private class SenderThread extends ConsumerThread<DataInfo> {

        @Override
        public void consume(DataInfo o) {
            // Runs send on the sender thread; a false result is only printed by send and not
            // reported back.
            send(o.data, o.start, o.length);
        }
    }
}
