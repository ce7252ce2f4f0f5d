/*
 * App-wide shared state and constants: the context that the Func helpers depend on, candidate
 * server base URLs, request paths, storage names and a set of integer codes. Paths starting with a
 * slash are relative and need a base such as App_Index_Url, while ErrorUrl and AppCfgUrl are
 * complete URLs.
 */
package com.zenmetro.device.view.utils;

import android.content.Context;
import android.os.Environment;

public class Global {
    /**
     * Must be set before any Func helper that uses it, or those calls hit a null context.
     */
    public static Context g_Context;
    public static final String[] SvrList =
            {   "http://wap.vendor-a.example",
                    "http://wap.vendor-b.example",
                    "http://wap.vendor-c.example",
                    "http://dev.vendor-c.example",
                    "http://v_wap.vendor-c.example",
                    "http://wap.vendor-d.example" };
    /**
     * Final and computed at class load, so it cannot follow any other SvrList entry at runtime.
     */
    public static final String App_Index_Url = SvrList[0];

    public static final String DeviceActiveUrl="/deviceInfo/device_active";
    public static final String AuthorizationUrl="/memberRelation/accredit";
    public static final String IndexUrl="/wap/index?h_footer=1&tab=1";
    public static final String MyUrl="/wap/index?h_footer=1&tab=2";
    public static final String ErrorUrl="file:///android_asset/error.html";
    public static final String AppCfgUrl="http://www.vendor-b.example/app/ver.php";
    public static final String ApkName="Bardeen.apk";
    /**
     * Resolved at class initialization and ends with a slash, so names such as ApkName or LogoName
     * can be appended directly.
     */
    public static final String BdnPath=Environment.getExternalStorageDirectory().toString()+"/BardeenApp/";
    public static final String LogoName="Logo.jpg";
    public static final String LogoDir="BardeenApp";

    /**
     * The codes run consecutively from 0 to 14 with no repeats, so each value identifies exactly
     * one case.
     */
    public static final int index=0;
    public static final int selectgateway=1;
    public static final int selectwifi=2;
    public static final int progress=3;
    public static final int finish=4;

    public static final int test=5;

    public static final int adddevice=6;
    public static final int adddevice_yes=7;
    public static final int adddevice_no=8;

    public static final int authorization=9;
    public static final int authorization_yes=10;
    public static final int authorization_no=11;

    public static final int logo=12;
    public static final int changeserver=13;
    public static final int frmindex=14;
}
