/*
 * Holds the USB product and vendor IDs for UsbCommunicator and UsbWatcher; UsbCommunicator reads
 * them on each init, while a UsbWatcher built with the context-only constructor copies them once,
 * so later changes skip existing watchers.
 */
package com.dalrelor.transportvideo;

public class UsbConfig {

    private volatile static UsbConfig sInstance;
    private int mUsbProductId = 0xB100;
    private int mUsbVendorId  = 0x12D1;

    public static UsbConfig getInstance() {
        if (sInstance == null) {
            synchronized (UsbConfig.class) {
                if (sInstance == null) {
                    sInstance = new UsbConfig();
                }
            }
        }

        return sInstance;
    }

    public int getUsbProductId() {
        return mUsbProductId;
    }

    public void setUsbProductId(int mUsbProductId) {
        this.mUsbProductId = mUsbProductId;
    }

    public int getUsbVendorId() {
        return mUsbVendorId;
    }

    public void setUsbVendorId(int mUsbVendorId) {
        this.mUsbVendorId = mUsbVendorId;
    }
}
