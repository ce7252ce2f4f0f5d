/*
 * Hosts fourteen fragment pages in a ViewPager and routes screen changes, network calls and device
 * actions through one message switch in handleMessage. Pages register their Handler objects
 * through the setters. The activity then posts codes back to them and picks the visible page with
 * ShowFrm. A QR scan stores a request URL, form body and type code in shared fields, and a later
 * AddDevice or Accredit message sends them through the HttpPost task, whose reply chooses the next
 * page. App update runs in steps: permission checks, a version check by HttpGet, a confirm dialog,
 * then DownloadTask, which verifies the MD5 before opening the package installer.
 */
package com.zenmetro.device.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.zenmetro.device.activity.CaptureActivity;
import com.zenmetro.device.view.utils.Func;
import com.zenmetro.device.view.utils.Global;
import com.yanzhenjie.permission.AndPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Base server address. Every request URL is built from it plus a path, and the SetServer and
     * SetServerUrl messages replace it, so only scans made after the change use the new server.
     */
    private String m_ServerUrl = Global.App_Index_Url;
    private String m_DeviceActiveUrl = Global.DeviceActiveUrl;
    private String m_AuthorizationUrl = Global.AuthorizationUrl;

    private String m_GetUrl = "";
    /**
     * Kind of the pending request, copied from the scanned code's type. It is 0 until a scan, then
     * 2 or 600 for device activation or 301 for authorization. AddDevice reads it to choose the
     * success path.
     */
    private Integer m_PostType = 0;
    /**
     * Pending request URL and form body. onActivityResult fills them, and the AddDevice and
     * Accredit messages are the only places that send them, so a scan has to come before either
     * message.
     */
    private String m_PostUrl = "";
    private String m_PostParam = "";
    /**
     * Set by a SetUserID message and copied into each form body built afterwards. A scan made
     * before that message builds its parameters with the initial value.
     */
    private String m_UserID = "";
    /**
     * Serial of the last activation scan. After a successful reply, AddDevice uses it either to
     * name the gateway or to pass to the progress page.
     */
    private String m_DeviceSn = "";
    /**
     * Expected checksum that UpdateApp stores from the version reply. DownloadTask reads it on its
     * worker thread once the whole file is written.
     */
    private String m_UpdateMd5 = "";

    /**
     * Runs the periodic gateway refresh that onCreate schedules, on its own background thread.
     * onDestroy cancels it.
     */
    Timer timer = new Timer();
    String m_str = "";

    private Progress progress;
    private SelectGateway selectgateway;
    private SelectWifi selectwifi;
    private Finish finish;
    private Index index;
    private Test test;
    private AddDevice adddevice;
    private AddDevice_Yes adddevice_yes;
    private AddDevice_No adddevice_no;
    private Authorization authorization;
    private Authorization_Yes authorization_yes;
    private Authorization_No authorization_no;
    private Logo logo;
    private ChangeServer changeserver;

    private Location location;
    private WebView mWebView;
    private Socket socket;

    /**
     * The order of the adds in onCreate fixes each page's position, and ShowFrm takes those
     * positions, so the page indexes in Global have to follow the same order.
     */
    private List<android.support.v4.app.Fragment> mFragmentList = new ArrayList<>();
    private FragmentAdapter mFragmentAdapter;
    private CustomViewPager vp;

    /**
     * Each handler is supplied by a page through the setters below and stays null until its setter
     * runs. Sending to one before that throws a NullPointerException.
     */
    private Handler mProgressHandler;
    private Handler mSelectGatewayHandler;

    private Handler mAddDevice_NoHandler;
    private Handler mAddDevice_YesHandler;
    private Handler mAddDeviceHandler;

    private Handler mAuthorization_NoHandler;
    private Handler mAuthorization_YesHandler;
    private Handler mAuthorizationHandler;

    private Handler mIndexHandler;
    private Handler mTestHandler;
    private Handler mFinishHandler;
    /**
     * Gateway name, either chosen on the gateway page or built from the serial after activation.
     * It is bundled with the Wi-Fi name and password for the progress page.
     */
    private String g_gateway;
    private String g_wifissid;
    private String g_wifipwd;

    /**
     * A single builder that alertText reuses for every popup. It is created in onCreate, so alerts
     * work only once the activity has been created.
     */
    private AlertDialog.Builder alertDialog;
    private EditText edtText;

    /**
     * Request codes that send permission and activity results back to the matching branch. The
     * scanner screen uses the literal 61680 instead of a constant.
     */
    private static final int REQ_CODE_PERMISSION         = 0x1111;
    private static final int REQUEST_CODE_BUSINESS_LICENSE = 123;
    private static final int REQUEST_CODE_UNKNOWN_APP = 2001;
    private static final int REQUEST_CODE_WRITE_STORAGE = 1002;
    /**
     * Download progress dialog. ShowDialog creates it just before starting DownloadTask, and the
     * task's callbacks use this field, so it has to be set before execute.
     */
    private CommonProgressDialog pBar;


    /**
     * Central dispatcher for codes posted by pages and helpers. Most cases store data from the
     * message, forward a message to one page's handler, then switch pages, in that order, so the
     * page already has its data when it becomes current.
     */
    @Override
    public boolean handleMessage(Message msg) {
        System.out.println("=====================handleMessage==================================");
        // A fresh bundle and message on each call, so the message forwarded to another handler is
        // a different object from the incoming msg.
        Bundle                  bundle  = new Bundle();
        Message                 msg2    = new Message();
        switch (msg.what) {
            case uMsg.frmSelectWifi:
                // The gateway page passes its choice as msg.obj. It is kept here until the Wi-Fi
                // page reports back, then bundled below.
                g_gateway = msg.obj.toString();
                ShowFrm(Global.selectwifi);
                break;
            case uMsg.frmProgress:
                // The Wi-Fi credentials arrive in the data bundle. All three values go to the
                // progress page as message 1 before that page is shown.
                g_wifissid = msg.getData().getString("wifissid");
                g_wifipwd = msg.getData().getString("wifipwd");

                bundle.putString("gateway", g_gateway);
                bundle.putString("wifissid", g_wifissid);
                bundle.putString("wifipwd", g_wifipwd);

                msg2.what = 1;
                msg2.setData(bundle);
                mProgressHandler.sendMessage(msg2);
                ShowFrm(Global.progress);
                break;
            case uMsg.frmAddDeviceYes2:
                System.out.println("-------------------------------AddWifi_3333333333333----------------------------------");
                ShowFrm(Global.adddevice_yes);
                break;
            case uMsg.SelectGatewayHandler:
                // Forwards refresh code 2 to the gateway page, the same code the timer sends every
                // three seconds.
                msg2.what = 2;
                mSelectGatewayHandler.sendMessage(msg2);
                break;
            case uMsg.frmSelectGateway:
                ShowFrm(Global.selectgateway);
                break;
            case uMsg.frmTest:
                ShowFrm(Global.test);
                break;
            case uMsg.frmAddDeviceNo2:
                // Signals the failure page with code 1 before showing it, matching how the
                // authorization-yes and add-device cases below notify their pages.
                mAddDevice_NoHandler.sendEmptyMessage(1);
                ShowFrm(Global.adddevice_no);
                break;
            case uMsg.HttpPost2:
                break;
            case uMsg.frmIndex2:
                ShowFrm(Global.index);
                break;
            case uMsg.HttpPost:
                break;
            case uMsg.frmAuthorizationYes:
                mAuthorization_YesHandler.sendEmptyMessage(1);
                ShowFrm(Global.authorization_yes);
                break;
            case uMsg.frmAddDevice:
                mAddDeviceHandler.sendEmptyMessage(1);
                ShowFrm(Global.adddevice);
                break;
            case uMsg.OpenScan:
                OpenScan();
                break;
            case uMsg.AddDeviceRet:
                {
                    Func.SystemPrint("-------------------------9-----------------------");
                    // The server reply arrives as text in msg.obj, and its code field is read as a
                    // string, so success is the text "0".
                    String returnCode   = Func.GetJsonString(msg.obj.toString(), "code");
                    Func.SystemPrint(returnCode + "---------------------10---------------------------");
                    if (returnCode.equals("0") == false) {
                    }
                }
                break;
            case uMsg.frmAddDeviceYes:
                {
                    Func.SystemPrint("---------------------15---------------------------");
                    ShowFrm(Global.adddevice_yes);
                }
                break;
            case uMsg.frmAddDeviceNoEx:
                {
                    Func.SystemPrint("---------------------16---------------------------");
                    msg2.what = 1;
                    // Sends a fixed reason text as message 1 with the text in obj, the same shape
                    // AddDevice uses to pass the server's msg on an error code.
                    msg2.obj = "找不到网关";
                    mAddDevice_NoHandler.sendMessage(msg2);
                    ShowFrm(Global.adddevice_no);
                }
                break;

            case uMsg.frmAddDeviceNo:
                ShowFrm(Global.adddevice_no);
                break;

            case uMsg.Accredit:
                // Sends the request prepared by the last scan. Together with the AddDevice case
                // these are the only readers of m_PostUrl and m_PostParam.
                Accredit(m_PostUrl, m_PostParam);
                break;

            case uMsg.AddDevice:
                AddDevice(m_PostUrl, m_PostParam);
                break;

            case uMsg.OCR:
                OpenOCR();
                break;
            case uMsg.SetUserID:
                m_UserID = msg.obj.toString();
                break;
            case uMsg.SetServerUrl:
                // Changes only the base URL. A request already prepared by a scan keeps the URL it
                // was built with.
                m_ServerUrl = msg.obj.toString();

                MyToast("当前服务器: " + m_ServerUrl);
                break;

            case uMsg.UpdateApp:
                UpdateAppEx();
                break;

            case uMsg.SetServer:
                // Unlike SetServerUrl, this also passes the new URL to the index page as message 2
                // and returns to that page.
                m_ServerUrl = msg.obj.toString();

                msg2 = Message.obtain();
                msg2.what = 2;
                msg2.obj = m_ServerUrl;
                mIndexHandler.sendMessage(msg2);
                ShowFrm(Global.index);

                break;
            case uMsg.Index:
                ShowFrm(Global.index);
                break;
            case uMsg.frmChangeServer:
                ShowFrm(Global.changeserver);
                break;
            case uMsg.Test:
                ShowFrm(Global.progress);
                break;
        }
        // Returning false tells the Handler to run its own handleMessage after this callback as
        // well, per the Handler.Callback contract.
        return false;
    }

    private static final int INSTALL_PACKAGES_REQUESTCODE = 1001;

    //升级应用程序
    private void UpdateAppEx() {
        // Checks storage permission first. When it is missing and a rationale should be shown,
        // only a toast appears; otherwise the permission is requested and the method ends, so the
        // version check runs only on a later call with the permission granted.
        int  permission2  = ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission2 != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Func.MyToast("请到设置-应用管理中开启此应用的读写权限");
            } else {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_STORAGE);
            }
        } else {
            //有读写权限
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 the app also needs the per-app grant to install packages. Without it
                // the settings screen for that grant opens instead of the version check.
                if (getPackageManager().canRequestPackageInstalls()) {
                    //检查更新
                    UpdateApp("https://updates.example/app/ver.php");
                } else {
                    //请求安装未知应用来源的权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, REQUEST_CODE_UNKNOWN_APP);
                }
            } else {
                // Below API 26 the install grant is not requested at runtime, so the check runs
                // directly.
                UpdateApp("https://updates.example/app/ver.php");
            }
        }
    }

    /**
     * Set true by either token callback and never cleared. OpenOCR refuses to start until it is
     * true.
     */
    private boolean hasGotToken = false;
    // 以AK/SK方式初始化
    private void initAccessTokenWithAkSk() {
        // Requests an OCR token from the key pair passed as the last two arguments. Success only
        // sets hasGotToken; failure shows the error text in a popup.
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                String token = result.getAccessToken();
                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                alertText("AK，SK方式获取token失败", error.getMessage());
            }
        }, getApplicationContext(),  "", "");
    }


    private void initAccessToken() {
        // Token request using the OCR SDK's licence route. onRequestPermissionsResult starts it
        // whenever the first result is granted.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                String token = result.getAccessToken();
                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                alertText("licence方式获取token失败", error.getMessage());
            }
        }, getApplicationContext());
    }

    /**
     * Posts to the UI thread so the OCR callbacks and the recognition listener can call it from
     * any thread. Each call reuses the shared builder and shows a new dialog with a single confirm
     * button.
     */
    private void alertText(final String title, final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    private void infoPopText(final String result) {
        alertText("", result);
    }

    /**
     * Shows a long toast when no token has arrived yet, and returns the flag so the caller can
     * stop.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    /**
     * The camera screen writes the photo to the path from FileUtil. onActivityResult reads the
     * same path back under REQUEST_CODE_BUSINESS_LICENSE to run recognition.
     */
    public void OpenOCR() {
        if (!checkTokenStatus()) {
            return;
        }
        Intent intent = new Intent(MainActivity.this, CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_GENERAL);

        startActivityForResult(intent, REQUEST_CODE_BUSINESS_LICENSE);
    }

    /**
     * Pages register their handlers through these setters. A later call for the same handler
     * replaces the earlier one.
     */
    public void setAddDevice_NoHandler(Handler AddDevice_NoHandler) {
        this.mAddDevice_NoHandler = AddDevice_NoHandler;
    }

    public void setAddDevice_YesHandler(Handler AddDevice_YesHandler) {
        this.mAddDevice_YesHandler = AddDevice_YesHandler;
    }

    public void setAddDeviceHandler(Handler AddDeviceHandler) {this.mAddDeviceHandler = AddDeviceHandler; }

    public void setAuthorization_NoHandler(Handler Authorization_NoHandler) {
        this.mAuthorization_NoHandler = Authorization_NoHandler;
    }

    public void setAuthorization_YesHandler(Handler Authorization_YesHandler) {
        this.mAuthorization_YesHandler = Authorization_YesHandler;
    }

    public void setAuthorizationHandler(Handler AuthorizationHandler) {this.mAuthorizationHandler = AuthorizationHandler; }

    public void setProgressHandler(Handler ProgressHandler) {
        this.mProgressHandler = ProgressHandler;
    }
    public void setFinishHandler(Handler FinishHandler) {
        this.mFinishHandler = FinishHandler;
    }

    public void setSelectGatewayHandler(Handler SelectGatewayHandler) {
        this.mSelectGatewayHandler = SelectGatewayHandler;
    }
    public void setTestHandler(Handler TestHandler) {
        this.mTestHandler = TestHandler;
    }
    public void setIndexHandler(Handler IndexHandler) {
        this.mIndexHandler = IndexHandler;
    }

    /**
     * Message.obtain takes a message from the global pool. Both helpers need the index page to
     * have registered its handler first.
     */
    void SendIndexMessage(int msgID, String msgObj){
        Message  msg  = Message.obtain();
        msg.what      = msgID;
        msg.obj       = msgObj;
        mIndexHandler.sendMessage(msg);
    }

    void SendIndexEmptyMessage(int msgID){
        mIndexHandler.sendEmptyMessage(msgID);
    }

    /**
     * Time of the last back press in milliseconds since the epoch. It starts at 0, so the first
     * press can never count as a double press.
     */
    private long m_KeyTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the index page, a second press within 200 ms sends the task to the background.
        // Presses at 10,000 and 10,150 ms differ by 150 and leave; presses at 10,000 and 10,300
        // differ by 300 and only send code 4 to the index page. On any other page, back returns to
        // index.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vp.getCurrentItem() == Global.index) {
                if ((System.currentTimeMillis() -m_KeyTime) < 200){
                    moveTaskToBack(true);
                }else{
                    SendIndexEmptyMessage(4);
                }
            }
            else{
                ShowFrm(Global.index);
            }

            // Updated on every back press, including on other pages. A press that returns to index
            // followed by another within 200 ms therefore also sends the task to the background.
            m_KeyTime = System.currentTimeMillis();

            // Consumes the back key, so the default back handling never runs for it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Publishes this activity through a static field for code that reads Global.g_Context.
        Global.g_Context    = MainActivity.this;

        alertDialog = new AlertDialog.Builder(this);
        selectgateway = new SelectGateway();
        selectwifi = new SelectWifi();
        progress = new Progress();
        finish = new Finish();

        index = new Index();
        test = new Test();
        adddevice = new AddDevice();
        adddevice_yes = new AddDevice_Yes();
        adddevice_no = new AddDevice_No();
        authorization = new Authorization();
        authorization_yes = new Authorization_Yes();
        authorization_no = new Authorization_No();
        logo = new Logo();
        changeserver = new ChangeServer();


        mFragmentList.add(index);
        mFragmentList.add(selectgateway);
        mFragmentList.add(selectwifi);
        mFragmentList.add(progress);
        mFragmentList.add(finish);
        mFragmentList.add(test);
        mFragmentList.add(adddevice);
        mFragmentList.add(adddevice_yes);
        mFragmentList.add(adddevice_no);
        mFragmentList.add(authorization);
        mFragmentList.add(authorization_yes);
        mFragmentList.add(authorization_no);
        mFragmentList.add(logo);
        mFragmentList.add(changeserver);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        vp = findViewById(R.id.viewpager);
        // A limit equal to the page count keeps all fourteen pages alive while off screen, so
        // switching pages does not destroy and recreate them.
        vp.setOffscreenPageLimit(mFragmentList.size());

        vp.setAdapter(mFragmentAdapter);
        vp.setSlidingEnable(false);

        // The first tick comes after 7 s and then every 3 s, posting empty message 2 to the
        // gateway page from the timer thread. Handler.sendEmptyMessage queues it onto that
        // handler's looper. The gateway page has to register its handler before the first tick.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSelectGatewayHandler.sendEmptyMessage(2);
            }
        }, 7000, 3000);


        // The app starts on the logo page, and later pages are reached only through messages and
        // results.
        ShowFrm(Global.logo);
    }

    /**
     * Jumps to a page by its position in mFragmentList.
     */
    private void ShowFrm(int index) {
        vp.setCurrentItem(index);
    }

    public void OpenScan() {
        // Without camera permission this only requests it. onRequestPermissionsResult opens the
        // scanner if the permission is granted under REQ_CODE_PERMISSION.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQ_CODE_PERMISSION);
        }else{
            startCaptureActivityForResult();
        }
    }

    public void MyToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 启动二维码扫描界面
     * 扫描结果将在onActivityResult中返回
     */
    private void startCaptureActivityForResult() {
        // The scanner options travel as one bundle under the SETTING_BUNDLE extra. Request code
        // 61680 is the one onActivityResult checks for the scan text.
        Intent intent   = new Intent(MainActivity.this, CaptureActivity.class);
        Bundle bundle   = new Bundle();
        bundle.putBoolean("NEED_BEEP", Boolean.TRUE);
        bundle.putBoolean("NEED_VIBRATION", Boolean.TRUE);
        bundle.putBoolean("NEED_EXPOSURE", Boolean.FALSE);

        bundle.putByte("FLASHLIGHT_MODE", (byte) 0x00);
        bundle.putByte("ORIENTATION_MODE", (byte) 0x02);

        bundle.putBoolean("SCAN_AREA_FULL_SCREEN", true);

        bundle.putBoolean("KEY_NEED_SCAN_HINT_TEXT", true);

        intent.putExtra("SETTING_BUNDLE", bundle);

        startActivityForResult(intent, 61680);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied storage request shows a toast asking the user to enable the permission in
        // settings. The update check is not retried here.
        if (requestCode == REQUEST_CODE_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Func.MyToast("请到设置-应用管理中打开应用的读写权限");
            }
        }
        // This check runs for every request code. Any granted first result, whether from storage,
        // camera or library requests, starts the licence token request, and any denial or empty
        // result shows the phone-state toast.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initAccessToken();
        } else {
            Toast.makeText(getApplicationContext(), "需要android.permission.READ_PHONE_STATE",
                    Toast.LENGTH_LONG).show();
        }

        if (requestCode == REQ_CODE_PERMISSION){
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Scanning starts only after the camera grant arrives under REQ_CODE_PERMISSION,
                // continuing the flow that OpenScan started.
                startCaptureActivityForResult();
            } else {
                Toast.makeText(this, "在使用扫描之前,您必须同意相机许可请求", Toast.LENGTH_LONG).show();
            }
        }

        // Every result is passed on to AndPermission too, for requests made through that library.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 处理二维码扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RecognizeService reads the saved photo from the same path OpenOCR gave the camera and
        // reports text through the listener. The text is shown in a popup.
        if (requestCode == REQUEST_CODE_BUSINESS_LICENSE && resultCode == RESULT_OK) {
            RecognizeService.recBusinessLicense(this, FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                    new RecognizeService.ServiceListener() {
                        @Override
                        public void onResult(String result) {
                            infoPopText(result);
                        }
                    });
        }

        if (requestCode == 61680) {
            switch (resultCode){
                case RESULT_OK:
                    if (data != null) {
                        System.out.println("=================================1=====================================");
                            String type     = "";
                            String gis_x    = "";
                            String gis_y    = "";

                            Message  msg  = Message.obtain();

                        System.out.println("=============================扫一扫返回=========================================");
                        // The scanner returns text that is expected to be JSON with a string type
                        // field. For the device types it also needs qrcode_ver and data.device_sn;
                        // a missing key or bad JSON throws before any field changes, and the
                        // exception is only printed.
                        String scanResult = data.getStringExtra("SCAN_RESULT");
                        System.out.println(scanResult);
                        try {
                            System.out.println("=================================3=====================================" + scanResult);
                            JSONObject jsonObject   = new JSONObject(scanResult);
                            type                    = jsonObject.getString("type");
                            if (type.equals("2")) {

                                // Latitude goes into gis_x and longitude into gis_y. Both stay
                                // empty when no location is returned.
                                Location location    = Func.Getlocation();

                                if (location != null) {
                                    gis_x = String.valueOf(location.getLatitude());
                                    gis_y = String.valueOf(location.getLongitude());
                                }

                                System.out.println("=================================2=====================================");
                                String qrcode_ver    = jsonObject.getString("qrcode_ver");

                                String deviceSn       = jsonObject.getJSONObject("data").getString("device_sn");

                                System.out.println(type + "," +
                                        qrcode_ver + "," +
                                        deviceSn);

                                // Stores the activation request without sending it. The add-device
                                // page gets the serial as message 1, and the post goes out only
                                // when an AddDevice message comes back. For user u1, serial S9 and
                                // a fix at 30.5, 114.3 the body is
                                // user_id=u1&device_sn=S9&type_id=2&address=&gis_y=114.3&gis_x=30.5&by_name=test.
                                m_DeviceSn = deviceSn;
                                m_PostType = 2;
                                m_PostUrl = m_ServerUrl + m_DeviceActiveUrl;
                                m_PostParam = "user_id=" + m_UserID + "&device_sn=" + m_DeviceSn + "&type_id=" + type + "&address=&gis_y=" + gis_y + "&gis_x=" + gis_x + "&by_name=test" ;

                                msg.what                = 1;
                                msg.obj                 = deviceSn;
                                mAddDeviceHandler.sendMessage(msg);

                                ShowFrm(Global.adddevice);
                            }

                            // Authorization reads the leader id from data.user_id and shows the
                            // authorization page. The post waits for an Accredit message.
                            if (type.equals("301")) {
                                String leaderUserId     = Func.GetJsonDataString(scanResult, "data", "user_id");

                                m_PostType = 301;
                                m_PostUrl = m_ServerUrl + m_AuthorizationUrl;
                                m_PostParam = "leader_user_id=" + leaderUserId + "&user_id=" + m_UserID;

                                ShowFrm(Global.authorization);
                            }

                            // Builds the same URL and body shape as type 2, but m_PostType 600
                            // makes AddDevice send the serial to the progress page instead of
                            // opening the Wi-Fi page. The three type checks are exclusive, so at
                            // most one branch runs.
                            if (type.equals("600")) {
                                Location location    = Func.Getlocation();

                                if (location != null) {
                                    gis_x = String.valueOf(location.getLatitude());
                                    gis_y = String.valueOf(location.getLongitude());
                                }

                                System.out.println("=================================600=====================================");
                                String qrcode_ver    = jsonObject.getString("qrcode_ver");
                                String deviceSn       = jsonObject.getJSONObject("data").getString("device_sn");

                                System.out.println(type + "," +
                                        qrcode_ver + "," +
                                        deviceSn);

                                m_DeviceSn = deviceSn;
                                m_PostType = 600;
                                m_PostUrl = m_ServerUrl + m_DeviceActiveUrl;
                                m_PostParam = "user_id=" + m_UserID + "&device_sn=" + m_DeviceSn + "&type_id=" + type + "&address=&gis_y=" + gis_y + "&gis_x=" + gis_x + "&by_name=test" ;

                                msg.what                = 1;
                                msg.obj                 = deviceSn;
                                mAddDeviceHandler.sendMessage(msg);

                                ShowFrm(Global.adddevice);
                            }
                        } catch (Exception ex) {
                                ex.printStackTrace();
                        }
                    }
                    break;
                case RESULT_CANCELED:
                    System.out.println("=================================2=====================================");
                    // A cancelled scan may still carry text; it is only logged.
                    if(data != null){
                        String content = data.getStringExtra("SCAN_RESULT");
                        Func.SystemPrint("===========================3======" + content);
                    }
                    break;
                default:
                    break ;
            }

        }
    }

    /**
     * The GET reply is read as JSON with md5, url, ver and content fields. The checksum is stored
     * before getVersion so DownloadTask can verify the file later. A non-200 status or an IO error
     * shows a short toast.
     */
    public void UpdateApp(String url) {
        HttpGet httpGet = new HttpGet();
        httpGet.setOnDataFinishedListener(new OnDataFinishedListener() {
            @Override
            public void onDataSuccessfully(String data) {
                String md5 = Func.GetJsonString(data, "md5");
                String updateFileName = Func.GetJsonString(data, "url");
                String updateVersionC = Func.GetJsonString(data, "ver");
                String updatecontent = Func.GetJsonString(data, "content");

                m_UpdateMd5 = md5;
                getVersion(MainActivity.this, updateVersionC, updatecontent, updateFileName);

            }

            @Override
            public void onDataFailed() {
                Toast.makeText(MainActivity.this, "no", Toast.LENGTH_SHORT).show();
            }
        });
        httpGet.execute(url);
    }

    /**
     * 普通的检查方式
     */
    public void getVersion(Context mContext, String updateVersionC, String updatecontent, String updateFileName) {

        //新code 服务器上apk最新版本对应的code
        float Vcode = Func.StrToFloatDef(updateVersionC, 0);
        String currentVersion = Func.getVersionName(mContext);
        float Vname = Func.StrToFloatDef(currentVersion, 0);
        Func.SystemPrint("-------------" + String.valueOf(Vcode) + "," + String.valueOf(Vname));

        // Versions compare as floats, so "1.2" against an installed "1.10" becomes 1.2 > 1.1 and
        // offers an update. Text that does not parse takes the 0 passed as the fallback, and an
        // equal or lower value only shows a toast.
        if (Vcode > Vname) {
            ShowDialog(mContext, currentVersion, updateVersionC, updatecontent, updateFileName);
        } else {
            Func.MyToast("当前没有更新版本.");
        }

    }

    /**
     * Confirming starts the download of updateFileName, and cancelling just closes the dialog.
     */
    public void ShowDialog(final Context mContext, String currentVersion, String updateVersionC, String updatecontent, final String updateFileName) {

        new android.app.AlertDialog.Builder(this).setTitle("版本更新").setMessage(updatecontent)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // pBar is assigned before execute because DownloadTask.onPreExecute, which
                        // runs inside execute on this thread, calls pBar.show.
                        pBar = new CommonProgressDialog(MainActivity.this);
                        pBar.setMessage("正在下载");
                        final DownloadTask downloadTask = new DownloadTask(MainActivity.this);
                        downloadTask.execute(updateFileName);
                        // Cancelling the progress dialog cancels the task with interruption. The
                        // read loop also checks isCancelled on each chunk.
                        pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadTask.cancel(true);
                            }
                        });
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).show();
    }

    /**
     * Returns null on success and an error text otherwise, and onPostExecute installs only on
     * null. A cancelled task goes to onCancelled instead of onPostExecute, so a cancelled download
     * never reaches the installer.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... fileUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(fileUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // A non-200 status ends the task with the status text, before any file is touched.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // getContentLength is -1 when the server sends no length. In that case no progress
                // is published and the dialog keeps its initial state.
                int fileLength = connection.getContentLength();

                String updateFilePathT  = Global.BdnPath + Global.ApkName;

                // Removes any earlier package at the fixed path before writing, then creates the
                // parent folders if they are missing.
                Func.deleteFile(updateFilePathT);

                File file = new File(updateFilePathT);
                if (file.exists() == false && file.getParentFile().exists() == false)
                    file.getParentFile().mkdirs();

                input = connection.getInputStream();
                output = new FileOutputStream(file);

                // The digest is updated with exactly the bytes written, so it covers the saved
                // file.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // The multiplication is done in long, so large files do not overflow. For
                    // example, 1,500,000 of 6,000,000 bytes gives 25.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                    digest.update(data, 0, count);
                }

                // A null stored checksum is treated as blank. toHex produces lowercase hex, and
                // equalsIgnoreCase also accepts an uppercase checksum from the server.
                String expectedMd5 = m_UpdateMd5 == null ? "" : m_UpdateMd5.trim();
                if (!toHex(digest.digest()).equalsIgnoreCase(expectedMd5)) {
                    // Closes the stream before deleting the file. Nulling output stops the finally
                    // block from closing it again.
                    output.close();
                    output = null;
                    Func.deleteFile(updateFilePathT);
                    return "MD5 mismatch";
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                // Any exception becomes the result text, which stops the install in onPostExecute.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running during the download even if the screen
            // turns off. It is released in onPostExecute or onCancelled.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            pBar.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first update switches the dialog from indeterminate to a 0 to 100 bar.
            pBar.setIndeterminate(false);
            pBar.setMax(100);
            pBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            pBar.dismiss();
            // 下载成功时没有错误信息
            if (result == null)
                installAPK();
        }

        @Override
        protected void onCancelled(String result) {
            mWakeLock.release();
        }
    }

    /**
     * b & 0xff turns the signed byte into 0 to 255, and %02x pads to two digits. -1 becomes ff and
     * 10 becomes 0a, so a 16-byte MD5 gives 32 lowercase characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void installAPK() {
        Func.SystemPrint("---------------------------update-------------------------------");
        String updateFilePathT = Global.BdnPath + Global.ApkName;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        File file = new File(updateFilePathT);
        
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, "com.zenmetro.device.view.fileprovider", file);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else{
            uri = Uri.fromFile(file);
        }

        i.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * params[0] is the URL and params[1] the form body. The result is the body text on a 200
     * status, an empty string on any other status, and null on an IOException.
     */
    class HttpPost extends AsyncTask<String, Integer, String> {

        private OnDataFinishedListener onDataFinishedListener;

        public void setOnDataFinishedListener(OnDataFinishedListener onDataFinishedListener) {
            this.onDataFinishedListener = onDataFinishedListener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            //1、new一个URL 指向目标网页
            try {
                System.out.println("=====================HttpPost===========================" + params[0] + "?" + params[1]);
                URL url = new URL(params[0]);

                //2、设置参数
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setRequestMethod("POST");
                // 2 s to connect and 5 s per read. Exceeding either throws a timeout IOException,
                // which gives a null result.
                httpURLConnection.setConnectTimeout(2000);
                httpURLConnection.setReadTimeout(5000);
                //请求参数
                httpURLConnection.setRequestProperty("Connection", "keep-alive");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestProperty("Accept", "text/html, */*");
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/3.0 (compatible; Indy Library)");
                String data = params[1];//上面组好的参数
                // The length is the byte count of the same getBytes call used for the write, so
                // the header matches the body.
                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
                httpURLConnection.setDoOutput(true);
                //3、用Post提交参数
                httpURLConnection.getOutputStream().write(data.getBytes());

                //4、获取请求结果
                int responseCode = httpURLConnection.getResponseCode();
                System.out.println("======================6==========================" + String.valueOf(responseCode));
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    System.out.println("======================7==========================");
                    StringBuffer sb = new StringBuffer();
                    // The reply is decoded as UTF-8 in chunks of up to 8192 characters and
                    // appended in order.
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            httpURLConnection.getInputStream(), "UTF-8");
                    char[] buf = new char[1024 * 8];
                    int len = 0;
                    while ((len = inputStreamReader.read(buf)) != -1) {
                        sb.append(new String(buf, 0, len));
                    }
                    result = sb.toString();
                    System.out.println("======================8==========================");
                }
            } catch (IOException e) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            // Null goes to onDataFailed. Anything else, including the empty string from a non-200
            // status, goes to onDataSuccessfully. The listener has to be set before execute.
            if (s != null) {
                onDataFinishedListener.onDataSuccessfully(s);

            } else {
                onDataFinishedListener.onDataFailed();
            }
        }

    }

    /**
     * Only a 5 s read timeout is set, with no connect timeout. Reply lines are joined without
     * separators, and a non-200 status or an IOException returns null.
     */
    class HttpGet extends AsyncTask<String, Integer, String> {

        private OnDataFinishedListener onDataFinishedListener;

        public void setOnDataFinishedListener(OnDataFinishedListener onDataFinishedListener) {
            this.onDataFinishedListener = onDataFinishedListener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setReadTimeout(5000);
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String readLine;
                    while ((readLine = reader.readLine()) != null) {
                        sb.append(readLine);
                    }
                    return sb.toString();
                }
                return null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                onDataFinishedListener.onDataSuccessfully(s);
            } else {
                onDataFinishedListener.onDataFailed();
            }
        }

    }

    /**
     * An empty reply, which is what HttpPost returns on a non-200 status, is ignored with no
     * message. Code "0" continues according to m_PostType, and any other code sends the server's
     * msg to the failure page as message 1.
     */
    public void AddDevice(String url, String params) {
        HttpPost http = new HttpPost();
        http.setOnDataFinishedListener(new OnDataFinishedListener() {
            @Override
            public void onDataSuccessfully(String data) {
                Func.SystemPrint("---------------------AddDevice----------------------" + data);

                if (data.isEmpty() == false) {
                    String returnCode   = Func.GetJsonString(data, "code");
                    String returnMsg    = Func.GetJsonString(data, "msg");
                    Func.SystemPrint(returnMsg + "---------------------12---------------------------");
                    if (returnCode.equals("0")) {
                        if(m_PostType==2){
                            Func.SystemPrint("激活成功");

                            // The gateway name is built from the serial, so serial A100 gives
                            // Bardeen_A100. Going to the Wi-Fi page then leads to the frmProgress
                            // case, which bundles this name.
                            g_gateway = "Bardeen_" + m_DeviceSn;

                            ShowFrm(Global.selectwifi);
                        }

                        if(m_PostType==600){
                            Func.SystemPrint("激活成功");

                            Message  msg  = Message.obtain();
                            msg.what      = 3;
                            msg.obj  = m_DeviceSn;

                            // For type 600 the progress page gets the serial as message 3 and is
                            // shown directly, skipping gateway and Wi-Fi selection.
                            mProgressHandler.sendMessage(msg);

                            ShowFrm(Global.progress);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what    = 1;
                        msg.obj     = returnMsg;
                        mAddDevice_NoHandler.sendMessage(msg);
                        ShowFrm(Global.adddevice_no);
                    }
                }
            }

            @Override
            public void onDataFailed() {
                Toast.makeText(MainActivity.this, "no", Toast.LENGTH_SHORT).show();
            }
        });
        http.execute(url, params);
    }

    /**
     * Same reply handling as AddDevice: an empty reply is ignored, code "0" shows the success
     * page, and any other code passes msg to the failure page as message 1.
     */
    public void Accredit(String url, String params) {
        HttpPost http = new HttpPost();
        http.setOnDataFinishedListener(new OnDataFinishedListener() {
            @Override
            public void onDataSuccessfully(String data) {
                Func.SystemPrint("---------------------Accredit----------------------" + data);

                if (data.isEmpty() == false) {
                    String returnCode   = Func.GetJsonString(data, "code");
                    String returnMsg    = Func.GetJsonString(data, "msg");
                    Func.SystemPrint(returnMsg + "---------------------11---------------------------");
                    if (returnCode.equals("0")) {
                        ShowFrm(Global.authorization_yes);
                    } else {
                        Message msg = Message.obtain();
                        msg.what    = 1;
                        msg.obj     = returnMsg;
                        mAuthorization_NoHandler.sendMessage(msg);
                        ShowFrm(Global.authorization_no);
                    }
                }
            }

            @Override
            public void onDataFailed() {
                Toast.makeText(MainActivity.this, "no", Toast.LENGTH_SHORT).show();
            }
        });
        http.execute(url, params);
    }

    //完成回调时需要调用的方法
    public interface OnDataFinishedListener {

        /**
         * Called on the UI thread from onPostExecute with the reply text.
         */
        void onDataSuccessfully(String data);

        /**
         * Called on the UI thread when the task returned null.
         */
        void onDataFailed();

    }

    //ViewPager的适配器
    public class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * The constructor replaces this initial list with the activity's own list, so adapter and
         * activity share one list and getCount follows its size.
         */
        List<android.support.v4.app.Fragment> fragmentList = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm, List<android.support.v4.app.Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic gateway refresh so it no longer posts after the activity is gone,
        // then frees the OCR SDK.
        timer.cancel();
        // 释放内存资源
        OCR.getInstance(this).release();
    }
}
