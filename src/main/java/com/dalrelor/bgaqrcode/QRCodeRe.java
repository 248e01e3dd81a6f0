/*
 * Starts a QR scan through QRCodeReActivity and passes the scanned text back to a caller-supplied
 * listener; it also renders text as a black-and-white QR bitmap. A single shared instance holds
 * the listener. ScanContent stores the listener before launching the activity, and FinishScan,
 * called when the scan ends, forwards the result to it.
 */
package com.dalrelor.bgaqrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalrelor.bgaqrcode.activity.QRCodeReActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeRe {
    private static QRCodeRe instance;
    private String tScan;
    /**
     * Replaced by each ScanContent call and not cleared after delivery, so FinishScan reaches the
     * most recent listener.
     */
    private JKScanListener m_Listener = null;

    public interface JKScanListener {
        void FinishScan(String str);
    }

    public static QRCodeRe GetInstance() {
        if (instance == null) {
            instance = new QRCodeRe();
        }
        return instance;
    }

    /**
     * A null json means the scan produced no result; if no listener is registered, the result is
     * dropped.
     */
    public void FinishScan(String json) {
        JKScanListener jKScanListener = this.m_Listener;
        if (jKScanListener != null) {
            jKScanListener.FinishScan(json);
        }
    }

    public void ScanContent(Context aContext, JKScanListener aJKScanListener) {
        this.m_Listener = aJKScanListener;
        Intent aIntent = new Intent(aContext, QRCodeReActivity.class);
        aContext.startActivity(aIntent);
    }

    /**
     * Returns null for null or empty text or on an encoding error; a negative size becomes 300,
     * a zero size returns null.
     */
    public Bitmap BuildImage(String str, int width, int height) {
        try {
            if (str == null || str.length() == 0) {
                return null;
            }
            if (width < 0) {
                width = 300;
            }
            if (height < 0) {
                height = 300;
            }
            if (width == 0 || height == 0) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // UTF-8 lets non-ASCII text be encoded into the code.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major buffer: at width 300, module (x=5, y=2) lands at index 2*300+5 = 605.
            int[] pixels = new int[width * height];
            // Set modules become black pixels, the rest white
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[(y * width) + x] = Color.BLACK;
                    } else {
                        pixels[(y * width) + x] = Color.WHITE;
                    }
                }
            }
            Bitmap map = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width because each row of pixels is packed with no padding.
            map.setPixels(pixels, 0, width, 0, 0, width, height);
            return map;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
