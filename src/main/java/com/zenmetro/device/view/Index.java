/*
 * Hosts the server's home page in a WebView with JavaScript enabled and a jsInterface bridge.
 * onAttach runs before onCreateView, so mActivity and mHandler are ready when the bridge is built
 * from them; onAttach also registers mHandler with the activity. Messages from the activity or the
 * bridge either act on the WebView or go on to the activity through its Handler.Callback.
 */
package com.zenmetro.device.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmetro.device.view.utils.Global;

/**
 * Page 0: the server's home page, with jsInterface as the page's bridge to the app.
 */
public class Index extends Fragment {

    public Index() {
        // Required empty public constructor
    }

    WebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        webview = view.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView rather than handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with Global.ErrorUrl.
                view.loadUrl(Global.ErrorUrl);
            }
        });
        // Page scripts call the bridge under the name jsInterface; its messages come back to
        // mHandler.
        webview.addJavascriptInterface(new jsInterface(mActivity, mHandler), "jsInterface");
        // The first load joins the default base to Global.IndexUrl; case 2 later joins a chosen
        // server to the same path.
        webview.loadUrl(Global.App_Index_Url + Global.IndexUrl);
        return view;
    }

    MainActivity mActivity;
    Handler.Callback callback;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
        // The activity and the page's bridge send here: 2 loads the home page of the server in obj,
        // 3 reloads, 4 goes back; every other code goes on to the activity unchanged.
        mActivity.setIndexHandler(mHandler);
        callback = (Handler.Callback) context;
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // obj is joined to Global.IndexUrl by plain string concatenation, so the
                    // server string must end where IndexUrl begins.
                    webview.loadUrl(msg.obj + Global.IndexUrl);
                    break;
                case 3:
                    webview.reload();
                    break;
                case 4:
                    if (webview.canGoBack()) {
                        webview.goBack();
                    }
                    break;
                default:
                    // A copy is sent because the looper recycles msg once handleMessage returns;
                    // the copy gets its own target.
                    new Handler(callback).sendMessage(Message.obtain(msg));
                    break;
            }
        }
    };
}
