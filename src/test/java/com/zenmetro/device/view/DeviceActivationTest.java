package com.zenmetro.device.view;

import static org.junit.Assert.assertEquals;

import com.zenmetro.device.view.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ServerStandIn;

public class DeviceActivationTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(0, folder.newFile("Bardeen.apk"), "1.0");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        launch();
        bridge().SetUserID("u1");
        idle();
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private void activate(String type, String deviceSn) {
        scan("{\"type\":\"" + type + "\",\"qrcode_ver\":\"1\",\"data\":{\"device_sn\":\"" + deviceSn + "\"}}");
        assertEquals(Global.adddevice, page());
        assertEquals(deviceSn, text(Global.adddevice, R.id.txtView));
        click(Global.adddevice, R.id.btnOk);
    }

    private void authorize(String leader) {
        scan("{\"type\":\"301\",\"qrcode_ver\":\"1\",\"data\":{\"user_id\":\"" + leader + "\"}}");
        assertEquals(Global.authorization, page());
        click(Global.authorization, R.id.btnOk);
    }

    @Test
    public void gatewayDeviceActivatedGoesOnToWifiSelection() {
        activate("2", "SN2");
        waitFor(() -> page() == Global.selectwifi);
    }

    @Test
    public void deviceOfType600ActivatedEndsOnAddDeviceYes() {
        activate("600", "SN600");
        waitFor(() -> page() == Global.adddevice_yes);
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
        scan("{\"type\":\"7\",\"data\":{}}");
        scan("not json");
        assertEquals(Global.index, page());
    }
}
