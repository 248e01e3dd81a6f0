/*
 * Full-screen camera preview that decodes QR codes frame by frame. onResume opens the camera and
 * onPause releases it. The preview starts once the surface exists, either through surfaceCreated
 * or directly when the surface is already valid on resume. Each frame's luminance goes to ZXing's
 * QRCodeReader, and the first successful decode ends the activity.
 */
package com.dalrelor.bgaqrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * The QR scanner QRCodeReActivity opens: decodes the camera's preview frames with zxing and returns the first
 * QR code found as RESULT_OK with the "Content" extra; back cancels.
 */
public class BgaQrCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public Camera camera;
    private SurfaceView surfaceView;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera can't be opened; finishing
            // without setResult leaves the result as RESULT_CANCELED.
            camera = Camera.open();
        } catch (RuntimeException e) {
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        surfaceView.getHolder().addCallback(this);
        // After a pause the surface may still exist, so surfaceCreated is not called again and is
        // invoked directly here.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            surfaceCreated(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.getHolder().removeCallback(this);
        // Stops frames, stops the preview and releases the camera, then sets it to null so
        // surfaceCreated's guard skips the released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can appear after onPause released the camera.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            finish();
            return;
        }
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** A preview frame is NV21: its first width*height bytes are the luminance plane zxing reads. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview dimensions are read for each frame to size the luminance source.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame from 0,0 at full width and height, with no horizontal
        // flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String content = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Detaching the callback stops later frames from producing a second result while
            // finish runs.
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("Content", content));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: wait for the next one
        } finally {
            // Clears the reader's state after every frame, whether the decode succeeded or not.
            reader.reset();
        }
    }
}
