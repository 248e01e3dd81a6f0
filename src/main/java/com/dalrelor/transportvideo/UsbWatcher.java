/*
 * Finds a USB device by product and vendor ID, asks Android for permission to use it and relays
 * attach, detach and permission results to listeners. Each query enumerates the connected devices
 * again into mUsbDevices and keeps only matches, so every answer reflects the moment of the call.
 * requestPermission asks for the first match, and the answer comes back as a broadcast with this
 * class's own action, which usbReceiver handles once registerPermissionReceiver has been called.
 * Attach and detach broadcasts go through a separate receiver registered on the caller's context.
 */
package com.dalrelor.transportvideo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UsbWatcher {

    private int mProductId;
    private int mVendorId;

    private UsbManager mUsbManager;
    private Context mAppContext;
    private PendingIntent mPendingIntent;

    /**
     * Rebuilt by every enumerateDevice call and holds only devices that match the current IDs.
     */
    private List<UsbDevice> mUsbDevices = new ArrayList<>();
    private UsbPermissionGrantEvent mUsbPermissionGrantEvent;
    /**
     * Custom action that ties the permission PendingIntent to usbReceiver; the intent is limited
     * to this package.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private volatile boolean hasRegisterUsbReceiver = false;

    private UsbAttachEvent mUsbAttachEvent;

    public UsbWatcher(Context context) {
        this.mAppContext = context.getApplicationContext();
        this.mProductId = UsbConfig.getInstance().getUsbProductId();
        this.mVendorId = UsbConfig.getInstance().getUsbVendorId();
        mUsbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        mPendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mAppContext.getPackageName()), 0);
    }

    public UsbWatcher(Context context, int productId, int vendorId) {
        this.mAppContext = context.getApplicationContext();
        this.mProductId = productId;
        this.mVendorId = vendorId;
        mUsbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        mPendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mAppContext.getPackageName()), 0);
    }

    /**
     * Takes effect at the next enumeration and in the attach receiver, which reads these fields on
     * each broadcast.
     */
    public void setDeviceId(int productId, int vendorId) {
        this.mProductId = productId;
        this.mVendorId = vendorId;
    }

    public boolean isDeviceAttached() {
        enumerateDevice(mProductId, mVendorId);
        return mUsbDevices.size() > 0;
    }

    /**
     * True if any matching device is already granted, and false when none is attached.
     */
    public boolean hasPermission() {
        enumerateDevice(mProductId, mVendorId);

        boolean result = false;

        if (!mUsbDevices.isEmpty()) {

            for (UsbDevice usbDevice : mUsbDevices) {

                Log.e("hasPermission", "device info:" + usbDevice.toString());

                if (mUsbManager.hasPermission(usbDevice)) {
                    result = true;
                    break;
                }

            }

            Log.e("hasPermission", "devices count:" + mUsbDevices.size());
            Log.e("hasPermission", "have permission:" + result);

        } else {
            Log.e("hasPermission", "None of devices.");
        }

        return result;
    }

    public void requestPermission() {
        enumerateDevice(mProductId, mVendorId);
        if (mUsbDevices.isEmpty())
            return;
        // Permission is requested only for the first match; the result arrives later through
        // usbReceiver, not from this call.
        mUsbManager.requestPermission(mUsbDevices.get(0), mPendingIntent);
    }

    public void registerPermissionReceiver(UsbPermissionGrantEvent event) {
        // Unregistering first keeps the receiver registered at most once and drops the previous
        // listener.
        unregisterPermissionReceiver();
        mUsbPermissionGrantEvent = event;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        mAppContext.registerReceiver(usbReceiver, filter);
        hasRegisterUsbReceiver = true;
    }

    public void unregisterPermissionReceiver() {

        // The flag stops a second call from unregistering a receiver that is no longer registered,
        // which Android rejects with an exception.
        if (hasRegisterUsbReceiver) {
            mAppContext.unregisterReceiver(usbReceiver);
            mUsbPermissionGrantEvent = null;
            hasRegisterUsbReceiver = false;
        }

    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //广播是我们自定义的广播，所以需要匹配
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Permission counts as granted only when the extra says so, the device is present
                // and UsbManager confirms it; any other case, including a missing device, is
                // reported as false.
                synchronized (this) {
                    //获取广播传递过来的Usb设备
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    //确认权限
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            && device != null && mUsbManager != null
                            && mUsbManager.hasPermission(device)) {

                        if (mUsbPermissionGrantEvent != null) {
                            mUsbPermissionGrantEvent.onGrantResult(true);
                        }
                    } else {
                        Log.d(UsbWatcher.this.getClass().getSimpleName(), "permission denied for device " + device);

                        if (mUsbPermissionGrantEvent != null) {
                            mUsbPermissionGrantEvent.onGrantResult(false);
                        }
                    }
                }
            }
        }
    };

    private void enumerateDevice(int productId, int vendorId) {
        android.util.Log.e("UsbEngine", "开始进行枚举设备!");
        // Cleared first, so a missing UsbManager or an empty device list leaves no stale devices
        // from an earlier call.
        mUsbDevices.clear();

        if (mUsbManager == null) {
            android.util.Log.e("UsbEngine", "创建UsbManager失败，请重新启动应用！");
            return;
        }

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

        if (!deviceList.isEmpty()) {
            Iterator<UsbDevice> iterator = deviceList.values().iterator();

            // Walks every device and returns once the iterator is exhausted, so all matches are
            // collected.
            while (true) {
                if (!iterator.hasNext()) {
                    return;
                }
                UsbDevice device = iterator.next();

                if (device.getProductId() == productId && device.getVendorId() == vendorId) {
                    mUsbDevices.add(device);
                    android.util.Log.e("UsbEngine", "发现待匹配设备:" + device.getVendorId() + "," + device.getProductId());
                }

            }
        } else {
            android.util.Log.e("UsbEngine", "没有发现任何usb设备!!");
        }

    }

    /**
     * Registered on the given context, not on the application context, so unregisterAttachReceiver
     * must get that same context; nothing here prevents a second registration.
     */
    public void registerAttachReceiver(Context context, UsbAttachEvent event) {
        mUsbAttachEvent = event;

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(mUsbAttachReceiver, filter);
    }

    public void unregisterAttachReceiver(Context context) {
        // Android throws IllegalArgumentException if the receiver is not registered on this
        // context.
        context.unregisterReceiver(mUsbAttachReceiver);
        mUsbAttachEvent = null;
    }

    BroadcastReceiver mUsbAttachReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                //判断连接的是不是我们的设备
                if (isDeviceMatch(usbDevice)) {

                    if (mUsbAttachEvent != null) {
                        mUsbAttachEvent.onAttach(usbDevice);
                    }
                }

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                //判断断开的是不是我们的设备
                if (isDeviceMatch(usbDevice)) {

                    if (mUsbAttachEvent != null) {
                        mUsbAttachEvent.onDetach(usbDevice);
                    }
                }

            }
        }

        // Compares against the current fields, so setDeviceId changes what counts as a match.
        private boolean isDeviceMatch(UsbDevice usbDevice) {
            return (usbDevice.getProductId() == mProductId) && (usbDevice.getVendorId() == mVendorId);
        }
    };


    public interface UsbPermissionGrantEvent {
        void onGrantResult(boolean granted);
    }

    public interface UsbAttachEvent {
        void onAttach(UsbDevice usbDevice);

        void onDetach(UsbDevice usbDevice);
    }

}
