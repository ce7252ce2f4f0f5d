/*
 * Robolectric tests of CaptureActivity. open starts it with beep, vibration and the central scan
 * area. frame builds a white NV21 frame, optionally with a QR code drawn into its luminance plane.
 * Each test feeds one frame through the shadow camera's preview callback and checks whether the
 * activity finished with the text.
 */
package com.zenmetro.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private static final String TEXT = "{\"type\":\"2\",\"qrcode_ver\":\"1\",\"data\":{\"device_sn\":\"SN1\"}}";

    private CaptureActivity open() {
        // Granted before launch, so the activity can open the camera in onResume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEED_BEEP", true);
        bundle.putBoolean("NEED_VIBRATION", true);
        bundle.putBoolean("SCAN_AREA_FULL_SCREEN", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("SETTING_BUNDLE", bundle);
        // setup runs create, start and resume, so the camera is open and the preview callback is
        // set when this returns.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * An NV21 preview frame, white, with a QR code of the text in its centre when text is not null.
     */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luminance bytes plus half as many chroma bytes. For 640x480 that
        // is 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luminance 0xff is white; the chroma bytes are filled too but are not read by the
        // decoder.
        Arrays.fill(frame, (byte) 0xff);
        if (text != null) {
            // Half the short side keeps the code inside the scanner's 2/3 crop. For 640x480, side
            // 240 sits at left 200 and top 120, within the crop's 160..480 by 80..400.
            int side = Math.min(size.width, size.height) / 2;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Only the luminance plane is written; 0 marks a dark module.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void frameWithQrCodeReturnsItsText() throws Exception {
        CaptureActivity activity = open();
        // Calls onPreviewFrame directly, so the decode and the finish happen before the
        // assertions.
        shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera, TEXT));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void frameWithoutQrCodeLeavesScannerOpen() throws Exception {
        CaptureActivity activity = open();
        shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera, null));

        // A frame without a code ends in the swallowed ReaderException, so the scanner keeps
        // waiting.
        assertFalse(activity.isFinishing());
    }
}
