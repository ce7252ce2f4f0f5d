/*
 * Checks how the app reports OCR SDK failures, since every token request and recognition here
 * answers an error. Request code 1002 granted leads to a licence token request whose failure fills
 * a dialog. OCR() without a token only toasts. A result for request code 123 runs business licence
 * recognition, whose error also reaches a dialog. shown() reads a text view of the latest dialog.
 */
package com.zenmetro.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OcrTest extends AppTest {
    private static String shown(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    @Test
    public void grantedPermissionBringsLicenceRefusal() {
        launch();
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The dialog's title is the app's own text, while its message carries the error text the
        // SDK gave.
        assertEquals("licence方式获取token失败", shown(R.id.alertTitle));
        assertTrue(shown(android.R.id.message).contains("licence refused"));
    }

    @Test
    public void openOcrRefusedWithoutToken() {
        launch();
        bridge().OCR();
        idle();
        assertEquals("token还未成功获取", ShadowToast.getTextOfLatestToast());
        // Nothing is started, so without a token the app never opens the camera screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void businessLicencePhotoBringsRecognitionErrorToPopup() {
        launch();
        shadowOf(activity).callOnActivityResult(123, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(shown(android.R.id.message).contains("no access token"));
    }
}
