/*
 * Lists nearby Wi-Fi networks whose SSID contains the marker "Bardeen_DeviceType_" and hands the
 * one the user taps to the host activity. On attach the fragment gives its mHandler to
 * MainActivity. When the activity sends a message with what equal to 2, scanwifi reads the Wi-Fi
 * scan results, keeps only the matching SSIDs and shows them through Myadapter. A tap sends the
 * chosen SSID back to the host through its Handler.Callback. The view must exist before message 2
 * arrives, because scanwifi writes to listview.
 */
package com.zenmetro.device.view;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmetro.device.view.utils.GetDataType;

import java.util.ArrayList;
import java.util.List;

public class SelectGateway extends Fragment {


    public SelectGateway() {
        // Required empty public constructor
    }

    private ListView listview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_select_gateway, container, false);

        listview=view.findViewById(R.id.listview);
        listview.setOnItemClickListener(onitemclick);

        return  view;
    }

    MainActivity mActivity;
    Handler.Callback callback;
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Both casts require the host to be a MainActivity that also implements Handler.Callback;
        // any other host throws ClassCastException here.
        mActivity = (MainActivity)context;
        mActivity.setSelectGatewayHandler(mHandler);
        callback=(Handler.Callback)context;
    }


    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==2)
            {
                scanwifi();
            }
        }
    };

    private WifiManager myWifiManager;


    //获取WifiManager
    private void openwifi() {
        myWifiManager = (WifiManager)getContext().getSystemService(getContext().WIFI_SERVICE);
    }


    private List<ScanResult> myScan;
    private Myadapter adapter;
    //扫描wifi


    //查看扫描结果
    private void scanwifi() {
        openwifi();
        // startScan only asks for a scan, and getScanResults returns the results of the last
        // completed scan, so the list can lag behind this request.
        myWifiManager.startScan();


        myScan = myWifiManager.getScanResults();
        List<GetDataType> lstDatas= new ArrayList<GetDataType>();
        GetDataType getDataType;
        for (ScanResult result : myScan) {
            // indexOf finds the marker anywhere in the SSID, not only as a prefix.
            if(result.SSID.indexOf("Bardeen_DeviceType_")>-1)
            {
                getDataType = new GetDataType();
                getDataType.setName(result.SSID);

                getDataType.setIv_portrait(R.drawable.d);
                lstDatas.add(getDataType);
            }

        }
        adapter=new Myadapter(getContext(),lstDatas);
        listview.setAdapter(adapter);
    }







    AdapterView.OnItemClickListener onitemclick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            GetDataType dataType= (GetDataType) parent.getItemAtPosition(position);

            // Delivers uMsg.frmSelectWifi to the activity callback, with the SSID string in obj.
            Handler newHandler=new Handler(callback);
            Message message= Message.obtain();
            message.what=uMsg.frmSelectWifi;
            message.obj=dataType.getName();

            // The handler is bound to the current thread's looper, so the callback runs on a later
            // turn of that loop rather than inside this click.
            newHandler.sendMessage(message);
        }
    };



}
