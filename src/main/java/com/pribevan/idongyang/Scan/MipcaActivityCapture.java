/*
 * Runs a QR scan screen. The camera is opened on each resume and released on each pause, and the
 * preview surface callback starts the preview. Every preview frame is tried with a QRCodeReader
 * until one decodes, and the first decoded text is set as the activity result before the screen
 * closes. Leaving by the back button or after a preview error returns RESULT_CANCELED, the default
 * result.
 */
package com.pribevan.idongyang.Scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pribevan.idongyang.R;

import java.io.IOException;

/**
 * The QR code scanner: shows the camera's preview, decodes each preview frame with zxing and,
 * once a code is read, returns it as the "deviceCode" extra with RESULT_OK.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    private SurfaceView mPreview;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mPreview = (SurfaceView) findViewById(R.id.preview_view);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() with no id opens the first back-facing camera and returns null when there
        // is none; a null camera skips the setup below.
        mCamera = Camera.open();
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
            mPreview.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The frame callback is cleared before stopPreview and release, so no frame reaches
            // onPreviewFrame with a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The default preview format is NV21, whose first width*height bytes are the luminance
        // plane, for example 307200 bytes for 640x480. The whole frame is used as the crop, with
        // no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("deviceCode", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        }
    }
}
