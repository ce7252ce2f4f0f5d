/*
 * Drives the QR-code flows for device activation and member authorization against a ServerStandIn
 * that the JVM's http proxy properties point at. Each test starts the server on a free port,
 * launches the app and sets the user ID through the bridge. It then scans a JSON payload whose
 * type picks the page: the add-device page for device types, and the authorization page for type
 * 301. Results are read from the page the app ends on and the text it shows. The server keeps
 * activated serials in memory, so a repeated activation fails.
 */
package com.zenmetro.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zenmetro.device.view.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLocationManager;

import standin.ServerStandIn;

public class DeviceActivationTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServerStandIn server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which getPort() reads back; the APK and
        // version are only used by update endpoints that these tests never ask for.
        server = new ServerStandIn(0, folder.newFile("Bardeen.apk"), "1.0");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        launch();
        // ServerStandIn refuses activation without a user_id, and
        // authorizingOneselfShowsServersMessage relies on this ID being u1.
        bridge().SetUserID("u1");
        idle();
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private void activate(String type, String deviceSn) {
        // For example, activate("600", "SN600") scans a payload with type 600 and data.device_sn
        // SN600; the add-device page must show that serial before its OK button is pressed.
        scan("{\"type\":\"" + type + "\",\"qrcode_ver\":\"1\",\"data\":{\"device_sn\":\"" + deviceSn + "\"}}");
        assertEquals(Global.adddevice, page());
        assertEquals(deviceSn, text(Global.adddevice, R.id.txtView));
        click(Global.adddevice, R.id.btnOk);
    }

    private void authorize(String leader) {
        // Type 301 carries the scanned user_id, which ServerStandIn compares with the ID set in
        // startServer.
        scan("{\"type\":\"301\",\"qrcode_ver\":\"1\",\"data\":{\"user_id\":\"" + leader + "\"}}");
        assertEquals(Global.authorization, page());
        click(Global.authorization, R.id.btnOk);
    }

    @Test
    public void gatewayDeviceActivatedGoesOnToWifiSelection() {
        // A gateway type goes on to Wi-Fi selection and asks for location updates, so fine
        // location must be granted and GPS enabled before the scan.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activate("2", "SN2");
        waitFor(() -> page() == Global.selectwifi);

        // The updates that the scan asked for run only until a fix comes.
        locations.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        // idle() delivers the simulated fix; an empty listener list then shows that the app
        // dropped its listener after that one fix.
        idle();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deviceOfType600ActivatedEndsOnAddDeviceYes() {
        activate("600", "SN600");
        waitFor(() -> page() == Global.adddevice_yes);
        // The serial is read from the progress page's text view, which still holds it after the
        // app has moved on to adddevice_yes.
        assertEquals("SN600", text(Global.progress, R.id.txtView));
    }

    @Test
    public void memberAuthorized() {
        authorize("leader");
        waitFor(() -> page() == Global.authorization_yes);
    }

    @Test
    public void deviceAlreadyActiveShowsServersMessage() {
        activate("600", "SN9");
        waitFor(() -> page() == Global.adddevice_yes);
        // The first SN9 activation added the serial to the server's set, so this one gets code 2,
        // and the page shows the server's msg as it stands.
        activate("600", "SN9");
        waitFor(() -> page() == Global.adddevice_no);
        assertEquals("设备已激活", text(Global.adddevice_no, R.id.txtView));
    }

    @Test
    public void authorizingOneselfShowsServersMessage() {
        authorize("u1");
        waitFor(() -> page() == Global.authorization_no);
        assertEquals("不能授权给自己", text(Global.authorization_no, R.id.txtView));
    }

    @Test
    public void otherTypeOrTextThatIsNotJsonChangesNothing() {
        // Type 7 is neither a device nor an authorization type, and "not json" doesn't parse;
        // neither scan leaves the index page.
        scan("{\"type\":\"7\",\"data\":{}}");
        scan("not json");
        assertEquals(Global.index, page());
    }
}
