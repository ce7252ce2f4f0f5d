/*
 * Scans the camera preview for a QR code and hands its text back to the caller. onCreate reads the
 * options and registers for the surface's callbacks. onResume opens the camera and makes this
 * activity its preview callback. surfaceCreated then attaches the preview to the surface and
 * starts it, so it needs the camera that onResume opened. Each frame goes through onPreviewFrame,
 * and a successful decode goes to onScanned, which signals, sets the result and finishes. onPause
 * detaches the callback and releases the camera, leaving the field null until the next onResume.
 */
package com.zenmetro.device.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenmetro.device.view.R;

import java.io.IOException;

/**
 * Camera QR scanner. Its options come in the "SETTING_BUNDLE" extra; the first QR code found in
 * the preview returns RESULT_OK with the decoded text in "SCAN_RESULT". The back key leaves it with
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Package-private so that the test can reach the camera and drive its preview callback; it is
     * null between onPause and the next onResume.
     */
    Camera camera;
    private Camera.Size previewSize;
    private boolean needBeep;
    private boolean needVibration;
    private boolean scanAreaFullScreen;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        Bundle setting = getIntent().getBundleExtra("SETTING_BUNDLE");
        // A missing bundle becomes an empty one, so every option reads as false: the hint is
        // hidden, only the central square is scanned, and there is no beep or vibration.
        if (setting == null) {
            setting = new Bundle();
        }
        needBeep = setting.getBoolean("NEED_BEEP");
        needVibration = setting.getBoolean("NEED_VIBRATION");
        scanAreaFullScreen = setting.getBoolean("SCAN_AREA_FULL_SCREEN");
        findViewById(R.id.txtHint).setVisibility(setting.getBoolean("KEY_NEED_SCAN_HINT_TEXT") ? View.VISIBLE : View.GONE);

        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened here and released in onPause, so it is held only while the activity
        // is in the foreground.
        camera = Camera.open();
        // Only the on-screen preview turns; the frame bytes given to onPreviewFrame keep the
        // sensor's orientation, which is why the crop below uses previewSize unrotated.
        camera.setDisplayOrientation(90);
        // Read once per resume; every frame is taken to have these dimensions.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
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

    /**
     * Decodes one NV21 preview frame: its luminance is the first width*height bytes.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int width = previewSize.width;
        int height = previewSize.height;
        // Unless the whole frame is asked for, only the central square (2/3 of the short side).
        int side = Math.min(width, height) * 2 / 3;
        // For a 640x480 preview the side is 320, so the crop starts at left (640-320)/2 = 160 and
        // top (480-320)/2 = 80.
        PlanarYUVLuminanceSource source = scanAreaFullScreen
                ? new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
                : new PlanarYUVLuminanceSource(data, width, height, (width - side) / 2, (height - side) / 2, side, side, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            onScanned(text);
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            // Runs after success and failure alike, so no state from one frame's attempt carries
            // into the next.
            reader.reset();
        }
    }

    private void onScanned(String text) {
        // Detached first so that frames arriving before finish takes effect cannot call onScanned
        // a second time.
        camera.setPreviewCallback(null);
        if (needBeep) {
            // Volume 100 is the top of ToneGenerator's 0 to 100 range; the beep lasts 150 ms.
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (needVibration) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        }
        // The caller reads the decoded text from the "SCAN_RESULT" extra.
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        finish();
    }
}
