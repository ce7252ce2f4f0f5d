/*
 * Shows every SSID from the latest Wi-Fi scan results in a spinner, preselects the network the
 * device is connected to, and sends the chosen SSID with the typed password to the host. The scan
 * runs once, in onCreateView, after the spinner is found, because scanwifi sets the spinner's
 * adapter. The default selection uses mIndex, which scanwifi computes. The Handler.Callback
 * captured in onAttach is the host activity, which must implement that interface.
 */
package com.zenmetro.device.view;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick an SSID and enter a password. Both go to the host in one uMsg.frmProgress
 * message.
 */
public class SelectWifi extends Fragment {
    public SelectWifi() {
        // Required empty public constructor
    }

    private Spinner mspinner;
    private EditText meditText;
    private ListView listview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_wifi, container, false);
        mspinner = view.findViewById(R.id.spinner);
        meditText = view.findViewById(R.id.editText);
        view.findViewById(R.id.imgbtn).setOnClickListener(onclick);


        scanwifi();

        // mIndex stays 0 when no scan result matches, so the first SSID is selected in that case.
        mspinner.setSelection(mIndex, true);//设置默认选中项为当前连接的Wifi
        meditText.setText("asdfghjkl");
        return view;
    }


    Handler.Callback callback;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        callback = (Handler.Callback) context;
    }

    private WifiManager myWifiManager;

    //获取WifiManager
    private void openwifi() {
        myWifiManager = (WifiManager) getContext().getSystemService(getContext().WIFI_SERVICE);
    }


    private List<ScanResult> myScan;

    private int mIndex = 0;

    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) getContext().getSystemService(getContext().WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        //getSSID()返回的名称带引号，去掉后才能与扫描结果比较
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }


    //查看扫描结果
    private void scanwifi() {
        openwifi();
        myWifiManager.startScan();


        myScan = myWifiManager.getScanResults();

        List<String> ssid = new ArrayList<String>();
        int i = 0;
        // The index is reset so that a later scan cannot keep a position from an earlier list.
        mIndex = 0;
        for (ScanResult result : myScan) {
            if (getConnectWifiSsid().equals(result.SSID)) {
                // i equals the position this SSID is about to take in the list, so mIndex is a
                // spinner position. With duplicate SSIDs the last match wins: results A, B, A
                // while connected to A give mIndex 2.
                mIndex = i;
            }
            i++;
            ssid.add(result.SSID);


        }

        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, ssid);

        mspinner.setAdapter(mArrayAdapter);
    }


    View.OnClickListener onclick = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            // With no scan results the spinner has no selection, and the click is ignored.
            if (v.getId() == R.id.imgbtn && mspinner.getSelectedItem() != null) {
                String wifissid = mspinner.getSelectedItem().toString();
                String wifipwd = meditText.getText().toString();

                Bundle bundle = new Bundle();
                // The host must read the values under these exact keys.
                bundle.putString("wifissid", wifissid);
                bundle.putString("wifipwd", wifipwd);

                Handler newHandler = new Handler(callback);
                Message message = Message.obtain();
                message.what = uMsg.frmProgress;
                message.setData(bundle);

                newHandler.sendMessage(message);
            }
        }
    };


}
