/*
 * Static helpers shared across the app: number parsing with a fallback, JSON field lookup, toasts,
 * location lookup, file handling and key-value settings. MyToast, Getlocation, the listener,
 * WriteCfg and ReadCfg all read Global.g_Context, so it must be assigned before any of them run.
 * Getlocation asks the GPS provider first and falls back to the network provider. Both providers
 * register the shared locationListener, which unregisters itself on the first fix. WriteCfg and
 * ReadCfg share the private "User" preferences file, so ReadCfg returns what WriteCfg last stored
 * under the same key.
 */
package com.zenmetro.device.view.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

public class Func {
    // get current version at the installed package
    public static String getVersionName(Context context) {
        // Stays "" if the package lookup fails, so callers get an empty string rather than null in
        // that case.
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * Float.valueOf throws on null or unparsable text, and the catch turns either into def; for
     * example "2.5" gives 2.5f, while "abc" or null gives def.
     */
    public static float StrToFloatDef(String valStr, float def){
        float t0 = def;
        try {
          t0=Float.valueOf(valStr);
        } catch (Exception e) {
          t0=def;
        }
        return t0;
    }

    /**
     * Gives "" for invalid JSON or a missing key, while GetJsonDataString gives null, so callers
     * must check each one differently.
     */
    public static String GetJsonString(String jsonA, String key){
        String t0="";
        try {
            JSONObject js = new JSONObject(jsonA);
            t0 = js.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            t0="";
        }

        return t0;
    }

    /**
     * Reads a nested field: for {"data":{"id":"7"}} with key1 "data" and key2 "id" the result is
     * "7". Bad JSON, a missing key, or key1 not holding an object all yield null.
     */
    public static String GetJsonDataString(String jsonA, String key1, String key2){
        String t0=null;
        try {
            JSONObject js = new JSONObject(jsonA);
            JSONObject js1 = js.getJSONObject(key1);
            t0 = js1.getString(key2);
        } catch (Exception e) {
            e.printStackTrace();
            t0=null;
        }

        return t0;
    }

    public static void SystemPrint(String val) {
        System.out.println(val);
    }

    public static void MyToast(String val){
        // Uses the shared application context, so no Activity is needed, but the call fails while
        // g_Context is unset.
        Toast.makeText(Global.g_Context, val, Toast.LENGTH_SHORT).show();
    }

    public static Location Getlocation(){
        Location location=null;
        try {
            // Any exception from the lookups, such as a missing permission or an unset context, is
            // swallowed and reported as a null location.
            LocationManager locationManager = (LocationManager) Global.g_Context
                    .getSystemService(Context.LOCATION_SERVICE);
            location=locationInitByGPS(locationManager);
            if(location==null)   location=locationInitByNETWORK(locationManager);
        } catch (Exception e) {
            location=null;
        }
        return location;
    }

    public static Location locationInitByGPS(LocationManager locationManager){
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            return null;
        }
        // Registers for updates every 1000 ms with no minimum distance. Only the cached fix is
        // returned, so a first call can give null even when the provider is enabled.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        // If there's a previous position, it will be obtained immediately
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public static Location locationInitByNETWORK(LocationManager locationManager){
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!networkEnabled) {
            return null;
        }
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        // If there's a previous position, it will be obtained immediately
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Fixes reach callers only through getLastKnownLocation; the first one ends the updates.
     */
    static LocationListener locationListener=new LocationListener() {

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        @Override
        public void onLocationChanged(Location location) {
            ((LocationManager) Global.g_Context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
    };

    public static void MkDir(String path){
        File fs = new File(path);
        if(!fs.exists()) {
            // mkdir creates only the last path segment, so the parent must already exist; its
            // boolean result is ignored.
            fs.mkdir();
        }
    }

    public static String deleteFile(String filePath){
        String t0;
        File file = new File(filePath);
        // A directory and a missing path both produce the same not-found message, so only regular
        // files are ever deleted.
        if(file.exists()){
            if(file.isFile()){
                if(file.delete()) {
                    t0="删除"+filePath+"成功！";
                }else {
                    t0="删除"+filePath+"失败！";
                }
            }else {
                t0=filePath+"不存在！";
            }
        }else {
            t0=filePath+"不存在！";
        }

        return t0;
    }

    public static void WriteCfg(String key, String val){
        SharedPreferences sharedPreferences=Global.g_Context.
                getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key, val);
        // commit writes synchronously before returning, so a following ReadCfg sees the new value.
        editor.commit();
    }

    public static String ReadCfg(String key, String val){
        SharedPreferences sharedPreferences=Global.g_Context.
                getSharedPreferences("User",Context.MODE_PRIVATE);
        // val is the fallback returned when the key has never been written.
        return sharedPreferences.getString(key,val);
    }
}
