/*
 * Holds the product and vendor ids used to pick a USB device, plus an interface index.
 * isDeviceMatch treats a zero id as a wildcard, so with both left at their default 0 every device
 * matches.
 */
package com.dalrelor.communicate.usb;

import android.hardware.usb.UsbDevice;

import com.dalrelor.communicate.CommParameter;

public class UsbParameter extends CommParameter {
    private int productId = 0;
    private int vendorId = 0;
    private int usedInterfaceIndex = 0;

    /**
     * Note the argument order: product id first, then vendor id.
     */
    public void setDeviceInfo(int productId, int vendorId) {
        this.productId = productId;
        this.vendorId = vendorId;
    }

    public void setUsedInterfaceIndex(int usedInterfaceIndex) {
        this.usedInterfaceIndex = usedInterfaceIndex;
    }

    public int getUsedInterfaceIndex() {
        return usedInterfaceIndex;
    }

    public boolean isDeviceMatch(UsbDevice usbDevice) {
        int pid = usbDevice.getProductId();
        int vid = usbDevice.getVendorId();
        return isDeviceMatch(pid, vid);
    }

    /**
     * Each id matches when the stored value is 0 or equals the given one, and both must match;
     * with vendorId 0x1234 and productId 0, any product from vendor 0x1234 matches, while vendor
     * 0x5678 does not.
     */
    public boolean isDeviceMatch(int productId, int vendorId) {
        boolean productMatch = false;
        boolean vendorMatch = false;

        if (this.productId == 0) {
            productMatch = true;
        } else {
            productMatch = this.productId == productId;
        }
        if (this.vendorId == 0) {
            vendorMatch = true;
        } else {
            vendorMatch = this.vendorId == vendorId;
        }

        return productMatch && vendorMatch;
    }

    @Override
    public void initFromFile(String fileName) {

    }
}
