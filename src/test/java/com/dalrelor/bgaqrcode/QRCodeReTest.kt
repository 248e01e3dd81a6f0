/*
 * Checks that QRCodeRe.BuildImage makes a bitmap that ZXing's QRCodeReader decodes back to the
 * original text, including non-ASCII characters, and that empty text gives null.
 */
package com.dalrelor.bgaqrcode

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QRCodeReTest {

    @Test
    fun buildImageMakesABitmapThatZxingReadsBack() {
        val text = "C019_WIFI_A1B2C3 设备"
        val bitmap = QRCodeRe.GetInstance().BuildImage(text, 240, -1)!!
        // With -1 as the third argument, the bitmap is expected at 240 by 300, not square.
        assertEquals(240 to 300, bitmap.width to bitmap.height)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The pixels are read back as ZXing luminance input, as a scanner would read them.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals(text, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
        assertNull(QRCodeRe.GetInstance().BuildImage("", 240, 240))
    }
}
