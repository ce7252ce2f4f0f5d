/*
 * Bridges JavaScript in a WebView to native code. GetGIS answers directly with a location string.
 * The other calls either start the scanner or pass a Message to IndexHandler, so the work runs on
 * that handler's thread rather than the WebView's bridge thread. Scan checks the camera permission
 * and then starts CaptureActivity through the Context, which must be an Activity. Location lookup
 * sets locationManager first, then tries GPS before the network provider, and both probes share
 * the location field.
 */
package com.zenmetro.device.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;

import com.zenmetro.device.activity.CaptureActivity;

public class jsInterface {

    /**
     * The Context is later cast to Activity for the permission request and startActivityForResult,
     * so it must be an Activity; the Handler receives every message-based call.
     */
    public jsInterface(Context _c, Handler _IndexHandler) {
        c = _c;
        this.IndexHandler = _IndexHandler;
    }

    private Context c;
    Handler IndexHandler;

    private static final int REQ_CODE_PERMISSION = 4369;   //0x1111

 private LocationManager locationManager;
 private Location location;
    /***
     * 获取坐标
     */
    @JavascriptInterface
    public String GetGIS(){
         // Returns latitude and longitude joined by "|", e.g. "31.2|121.5", or "" when there is no
         // fix or any step throws.
         return Getlocation();
    }    /***
     * 调用扫描
     */
    @JavascriptInterface
    public void Scan(){
         ScanClick();
    }
    /***
     * 配网刷新页面
     */
    @JavascriptInterface
    public void WebRef(){

            // Sends the literal code 3 with no payload, which matches uMsg.frmAddDeviceYes2.
            IndexHandler.sendEmptyMessage(3);
    }

    // The calls below go through IndexHandler, as WebRef does; Index hands them on to the Activity.
    @JavascriptInterface
    public void SetUserID(String id){
        // The id string travels in Message.obj, so the receiving handler must cast it back.
        IndexHandler.obtainMessage(uMsg.SetUserID, id).sendToTarget();
    }

    @JavascriptInterface
    public void SetServerUrl(String url){
        IndexHandler.obtainMessage(uMsg.SetServerUrl, url).sendToTarget();
    }

    @JavascriptInterface
    public void ChangeServer(){
        IndexHandler.sendEmptyMessage(uMsg.frmChangeServer);
    }

    @JavascriptInterface
    public void AddGateway(){
        // Sends frmSelectGateway (5), not uMsg.AddGateway (18).
        IndexHandler.sendEmptyMessage(uMsg.frmSelectGateway);
    }

    @JavascriptInterface
    public void UpdateApp(){
        IndexHandler.sendEmptyMessage(uMsg.UpdateApp);
    }

    @JavascriptInterface
    public void OCR(){
        IndexHandler.sendEmptyMessage(uMsg.OCR);
    }

    @JavascriptInterface
    public void Test(){
        // Sends frmTest (6), not uMsg.Test (9999).
        IndexHandler.sendEmptyMessage(uMsg.frmTest);
    }

    /****
     * 调用扫描
     */
    public void ScanClick() {
        Activity activity = (Activity) c;
        // Without camera permission the scanner is not started; the request only prompts the user,
        // the answer goes to the Activity under REQ_CODE_PERMISSION, and Scan has to be called
        // again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //申请CAMERA权限
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    REQ_CODE_PERMISSION);
        } else {
            //这里已经获取了摄像头的权限，想干嘛干嘛了可以
            startCaptureActivityForResult();
        }
    }
    /***
     * 启动扫描类
     */
    private void startCaptureActivityForResult() {
        Intent intent = new Intent(c, CaptureActivity.class);
        // Scanner settings travel as one nested Bundle under the SETTING_BUNDLE extra; the scan
        // result returns to the Activity's onActivityResult with request code 61680.
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEED_BEEP", true);
        bundle.putBoolean("NEED_VIBRATION", true);
        bundle.putBoolean("NEED_EXPOSURE", false);
        bundle.putByte("FLASHLIGHT_MODE", (byte) 0);
        bundle.putByte("ORIENTATION_MODE", (byte) 2);
        bundle.putBoolean("SCAN_AREA_FULL_SCREEN", true);
        bundle.putBoolean("KEY_NEED_SCAN_HINT_TEXT", true);
        intent.putExtra("SETTING_BUNDLE", bundle);
        ((Activity) c).startActivityForResult(intent, 61680);
    }

    /***
     * 获取坐标
     */
    public String Getlocation() {
        String result = "";
        try {
            result = "";
            // The manager must be set here before either probe runs; calling locationInitByGPS or
            // locationInitByNETWORK first would hit a null locationManager.
            locationManager=(LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            if (locationInitByGPS()) {
                result = String.valueOf(location.getLatitude())+"|"+String.valueOf( location.getLongitude());
            }
            else if(locationInitByNETWORK()) {
                result = String.valueOf(location.getLatitude())+"|"+String.valueOf( location.getLongitude());
            }
            else
            {
                result = "";
            }
        }catch(Exception e){
            // Any failure, such as a SecurityException when location permission is missing, yields
            // the same empty string as having no fix.
            result ="";
        }
        return result;
    }
    //判断当前设备是否支持GPS定位
    public boolean locationInitByGPS(){
        boolean isOk;
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isOk = false;
        }
        else
        {
            // Updates every 1000 ms with no minimum distance until the listener's first fix; the
            // result is the last cached fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
            //获取位置信息
            location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A null last-known fix counts as failure, so Getlocation falls back to the network
            // provider even though GPS updates were just requested.
            if(location != null){
                isOk =true;
            }
            else{
                isOk =false;
            }
        }
        return isOk;
    }
    public boolean locationInitByNETWORK(){
        boolean isOk;
        if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            isOk = false;
        }
        else
        {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            //获取位置信息
            location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location != null){
                isOk =true;
            }
            else{
                isOk =false;
            }
        }
        return isOk;
    }

    //引用Android系统中自带 LocationListener
    LocationListener locationListener=new LocationListener() {
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            // 监听GPS设备状态改变
        }

        @Override
        public void onProviderEnabled(String s) {
            // 监听定位设备可用状态改变
        }

        @Override
        public void onProviderDisabled(String s) {
            // 监听定位设备不可用状态改变
        }

        // The first fix stops updates for this listener; the fix passed in shadows the field and
        // is not stored, so Getlocation only sees getLastKnownLocation.
        @Override
        public void onLocationChanged(Location location) {
            // 监听GPS数据变化，位置发生变化时回调
            locationManager.removeUpdates(this);
        }
    };

}
