package com.dalrelor.bgaqrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrelor.bgaqrcode.QRCodeRe;

/**
 * Opens the scanner and passes its result to QRCodeRe, then closes.
 */
public class QRCodeReActivity extends Activity {
    private final int QRCODERE_SCANCONTENT = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent aIntent = new Intent(this, BgaQrCodeActivity.class);
        // Request code 0 must match the check in onActivityResult.
        startActivityForResult(aIntent, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // -1 is RESULT_OK; any other result, such as back, reports null.
            if (resultCode == -1) {
                QRCodeRe.GetInstance().FinishScan(data.getStringExtra("Content"));
            } else {
                QRCodeRe.GetInstance().FinishScan(null);
            }
            finish();
        }
    }
}
