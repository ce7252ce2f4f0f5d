/*
 * Tests of the home page's bridge through the running activity. They cover how GetGIS chooses
 * between location providers, switching servers through the change-server page, and the
 * camera-permission step before the scanner starts.
 */
package com.zenmetro.device.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.zenmetro.device.activity.CaptureActivity;
import com.zenmetro.device.view.utils.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

public class BridgeTest extends AppTest {
    /**
     * A location from the given provider with only latitude and longitude set.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void getGisAnswersGpsFixElseNetworkFixElseNothing() {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With neither provider holding a last known fix, the answer is an empty string.
        assertEquals("", bridge().GetGIS());

        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 31.5, 121.25));
        // Only the network fix exists, so it is returned as latitude|longitude.
        assertEquals("31.5|121.25", bridge().GetGIS());

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 30.25, 120.5));
        // An enabled GPS provider's fix takes precedence over the network fix.
        assertEquals("30.25|120.5", bridge().GetGIS());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS disabled, its stored fix is ignored and the network fix is returned again.
        assertEquals("31.5|121.25", bridge().GetGIS());

        // The updates asked for run only until a fix comes.
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.5, 121.25));
        idle();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void serverSwitchedThroughChangeServerReloadsHomePage() {
        launch();
        bridge().ChangeServer();
        idle();
        // ChangeServer switches the pager to the server list.
        assertEquals(Global.changeserver, page());

        ListView list = fragment(Global.changeserver).getView().findViewById(R.id.listview);
        // Tapping row 2 sends uMsg.SetServer with Global.SvrList[2]. The test expects the pager
        // back on the home page, with that server's page loaded.
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertEquals(Global.index, page());
        assertEquals(Global.SvrList[2] + Global.IndexUrl, shadowOf(indexWebView()).getLastLoadedUrl());
    }

    @Test
    public void scanAsksForCameraThenStartsScannerWithItsOptions() {
        launch();
        bridge().Scan();
        // Without the camera permission, Scan only asks for it.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The next screen started is the permission request, not the scanner.
        assertEquals(0x1111, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Simulates the user granting it, with the same request code 0x1111.
        activity.onRequestPermissionsResult(0x1111, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 61680 tells the scanner's result apart from the 0x1111 permission request.
        assertEquals(61680, started.requestCode);
        Bundle setting = started.intent.getBundleExtra("SETTING_BUNDLE");
        assertTrue(setting.getBoolean("NEED_BEEP"));
        // Full-screen scanning makes CaptureActivity decode the whole frame rather than the
        // central square.
        assertTrue(setting.getBoolean("SCAN_AREA_FULL_SCREEN"));
    }
}
