/*
 * Holds the integer Message codes that jsInterface sends through IndexHandler to tell requests
 * apart. Every value here is distinct, so a switch on msg.what can map each code to a single case.
 */
package com.zenmetro.device.view;

public class uMsg {
    public static final int HttpPost = 10;
    public static final int HttpPost2 = 8;
    public static final int AddDeviceRet = 14;
    public static final int OpenScan = 13; //打开扫描
    public static final int frmSelectWifi = 1;
    public static final int frmSelectGateway = 5;
    public static final int frmProgress = 2;
    public static final int frmAddDeviceYes = 15;
    public static final int frmAddDeviceNo = 17;
    public static final int frmAddDeviceNoEx = 16;
    public static final int frmAddDeviceYes2 = 3;
    public static final int frmAddDeviceNo2 = 7;
    public static final int frmTest = 6;
    /**
     * The codes are not contiguous: 1000, 9999 and the 444 to 999 group sit apart from the 1 to 20
     * block.
     */
    public static final int frmChangeServer=1000;
    public static final int frmIndex2=9;
    public static final int frmAddDevice=12;
    public static final int frmAuthorizationYes=11;
    public static final int Test = 9999;
    public static final int SelectGatewayHandler=4;
    public static final int UpdateApp=666;
    public static final int OCR=444;
    public static final int SetServerUrl=555;
    public static final int SetServer=777;
    public static final int SetUserID=888;
    public static final int Index=999;
    public static final int AddGateway=18;
    public static final int Accredit=19;
    public static final int AddDevice=20;
}
