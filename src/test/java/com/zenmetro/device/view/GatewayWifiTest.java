/*
 * Tests putting a gateway on a Wi-Fi network: the page's AddGateway() opens a gateway list built
 * from the shadowed Wi-Fi scan, picking the gateway opens Wi-Fi selection, and connecting sends
 * the chosen network and password to a GatewayStandIn. Setup fakes three scanned networks, a
 * current connection to Home, and a DHCP gateway address on loopback, so the app's connection to
 * the gateway reaches GatewayStandIn. Each test checks the page reached, the message shown, and
 * the ssid and pwd that GatewayStandIn last read.
 */
package com.zenmetro.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenmetro.device.view.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.GatewayStandIn;

public class GatewayWifiTest extends AppTest {
    /**
     * Of the three networks scanned in setUp, only this one ends up in the gateway list, which is
     * why chooseGateway expects a count of 1.
     */
    private static final String GATEWAY = "Bardeen_DeviceType_1";
    private GatewayStandIn gateway;

    /**
     * Only SSID is set on each result; calling networks() with no names gives an empty scan.
     */
    private static List<ScanResult> networks(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        return results;
    }

    @Before
    public void setUp() throws Exception {
        // The app connects to Progress.GatewayPort, so GatewayStandIn must listen on that fixed
        // port rather than a free one.
        gateway = new GatewayStandIn(Progress.GatewayPort);
        shadowOf(wifi()).setScanResults(networks("Other", "Home", GATEWAY));
        // The app reports Home as the connected network, which is why the Wi-Fi spinner starts on
        // Home.
        shadowOf(wifi()).setConnectionInfo(new WifiInfo.Builder().setSsid("Home".getBytes()).build());
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores the address low byte first, so 0x7f comes out as the first octet.
        dhcp.gateway = 0x0100007f; // 127.0.0.1, where the gateway stand-in listens
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    @After
    public void closeGateway() throws Exception {
        // The port is fixed, so it must be freed before the next test opens a GatewayStandIn on
        // it.
        gateway.close();
    }

    /**
     * From the page's AddGateway() through the gateway list to SelectWifi.
     */
    private void chooseGateway() {
        bridge().AddGateway();
        idle();
        assertEquals(Global.selectgateway, page());
        ListView list = fragment(Global.selectgateway).getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() > 0); // the activity's timer asks for a rescan
        assertEquals(1, list.getCount());
        // Position 0 is the only entry, the gateway.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(Global.selectwifi, page());
    }

    /**
     * Types the password into the selection page and presses its image button to send the
     * settings.
     */
    private void connect(String password) {
        ((EditText) fragment(Global.selectwifi).getView().findViewById(R.id.editText)).setText(password);
        click(Global.selectwifi, R.id.imgbtn);
    }

    @Test
    public void gatewayPutOnChosenWifi() {
        launch();
        chooseGateway();
        Spinner spinner = fragment(Global.selectwifi).getView().findViewById(R.id.spinner);
        assertEquals("Home", spinner.getSelectedItem()); // the connected network is preselected
        connect("password1");
        waitFor(() -> page() == Global.adddevice_yes);
        // GatewayStandIn keeps the fields of the last line it read, so these are what the app
        // sent.
        assertEquals("Home", gateway.ssid);
        assertEquals("password1", gateway.pwd);
    }

    @Test
    public void gatewayMissingFromScan() {
        launch();
        chooseGateway();
        // Removing the gateway from the scan after it was chosen makes connect end on the
        // not-found message, so the app checks the scan results again at that point.
        shadowOf(wifi()).setScanResults(networks("Other", "Home"));
        connect("password1");
        waitFor(() -> page() == Global.adddevice_no);
        assertEquals("找不到网关", text(Global.adddevice_no, R.id.txtView));
    }

    @Test
    public void passwordRefusedByGateway() {
        launch();
        chooseGateway();
        // Five characters falls in the 1-to-7 range that GatewayStandIn answers with code 3; the
        // app shows its own add_device_no string rather than that msg, and the password still
        // arrived.
        connect("short");
        waitFor(() -> page() == Global.adddevice_no);
        assertEquals("short", gateway.pwd);
        assertEquals(activity.getString(R.string.add_device_no), text(Global.adddevice_no, R.id.txtView));
    }

    @Test
    public void noNetworkScannedSendsNothing() {
        shadowOf(wifi()).setScanResults(networks()); // Wi-Fi or location off as the app starts
        launch();
        // The gateway appears now, so chooseGateway succeeds, but the scan the app saw at start
        // had no networks.
        shadowOf(wifi()).setScanResults(networks(GATEWAY));
        chooseGateway();
        connect("password1");
        // With no network to pick, connect sends nothing: the page doesn't change and
        // GatewayStandIn never read an ssid.
        assertEquals(Global.selectwifi, page());
        assertNull(gateway.ssid);
    }
}
