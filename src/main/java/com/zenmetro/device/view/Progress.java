package com.zenmetro.device.view;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.device.view.utils.Func;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Page 3: puts the gateway on the chosen Wi-Fi. It joins the gateway's own open network, sends the
 * network's name and password as one JSON line to the gateway and reads its one-line answer.
 */
public class Progress extends Fragment {
    /**
     * The TCP port on which the gateway takes its Wi-Fi settings.
     */
    public static final int GatewayPort = 8266;
    private static final int GatewayTimeout = 5000;

    public Progress() {
        // Required empty public constructor
    }

    TextView txtView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        txtView = view.findViewById(R.id.txtView);
        return view;
    }

    MainActivity mActivity;
    Handler.Callback callback;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
        // what==1 (bundle gateway, wifissid, wifipwd) sets the gateway up; what==3 (a device number
        // in obj) is a device that needs no Wi-Fi set-up.
        mActivity.setProgressHandler(mHandler);
        callback = (Handler.Callback) context;
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                txtView.setText(R.string.progress);
                final WifiManager wifiManager = (WifiManager) getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                final String gateway = msg.getData().getString("gateway");
                final String wifissid = msg.getData().getString("wifissid");
                final String wifipwd = msg.getData().getString("wifipwd");
                final Handler newHandler = new Handler(callback);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        newHandler.sendEmptyMessage(SetGatewayWifi(wifiManager, gateway, wifissid, wifipwd));
                    }
                }).start();
            }
            if (msg.what == 3) {
                txtView.setText(String.valueOf(msg.obj));
                new Handler(callback).sendEmptyMessage(uMsg.frmAddDeviceYes);
            }
        }
    };

    /**
     * Runs on a worker thread; gives the uMsg code of the outcome.
     */
    private static int SetGatewayWifi(WifiManager wifiManager, String gateway, String wifissid, String wifipwd) {
        boolean found = false;
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result.SSID.equals(gateway)) {
                found = true;
            }
        }
        if (!found) {
            return uMsg.frmAddDeviceNoEx;
        }

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + gateway + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);

        // The gateway's address is the one that its DHCP gives as gateway, little-endian.
        int ip = wifiManager.getDhcpInfo().gateway;
        String host = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, GatewayPort), GatewayTimeout);
            socket.setSoTimeout(GatewayTimeout);
            JSONObject line = new JSONObject();
            line.put("ssid", wifissid);
            line.put("pwd", wifipwd);
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
            Func.SystemPrint("---------------------gateway----------------------" + answer);
            return "0".equals(Func.GetJsonString(answer, "code")) ? uMsg.frmAddDeviceYes : uMsg.frmAddDeviceNo2;
        } catch (Exception e) {
            Func.SystemPrint(e.toString());
            return uMsg.frmAddDeviceNo2;
        }
    }
}
