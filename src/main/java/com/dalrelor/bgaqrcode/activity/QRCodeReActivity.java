/*
 * Opens BgaQrCodeActivity for a result, hands its "Content" extra to the shared QRCodeRe, then
 * closes itself.
 */
package com.dalrelor.bgaqrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrelor.bgaqrcode.QRCodeRe;

public class QRCodeReActivity extends Activity {
    /**
     * Request code that ties the result in onActivityResult to the scan started in onCreate.
     */
    private final int QRCODERE_SCANCONTENT = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent aIntent = new Intent(this, BgaQrCodeActivity.class);
        startActivityForResult(aIntent, QRCODERE_SCANCONTENT);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == QRCODERE_SCANCONTENT) {
            // Any result other than RESULT_OK, such as back, reports null.
            if (resultCode == RESULT_OK) {
                QRCodeRe.GetInstance().FinishScan(data.getStringExtra("Content"));
            } else {
                QRCodeRe.GetInstance().FinishScan(null);
            }
            // Closes this intermediate screen once the result has been delivered.
            finish();
        }
    }
}
