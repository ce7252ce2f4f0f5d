/*
 * Exercises web content inside the app with two WebViews. The first loads a portal page with
 * JavaScript on. btnWeb replaces that page with a sandbox page, and btnTest calls HtmlRet() in
 * whatever page the first WebView holds and toasts the result. btnCon loads a user info address
 * into the second WebView. The fragment gives MainActivity an mHandler that ignores every message,
 * and wraps the host's Handler.Callback in MainHandler.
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
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

public class Test extends Fragment {


    public Test() {
        // Required empty public constructor
    }

    EditText edttext;
    MainActivity mActivity;
    WebView webview;
    WebView webview2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        edttext = view.findViewById(R.id.edttext);
        view.findViewById(R.id.btnWeb).setOnClickListener(onclick);
        view.findViewById(R.id.btnTest).setOnClickListener(onclick);
        view.findViewById(R.id.btnCon).setOnClickListener(onclick);


        webview = view.findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself instead of handing it to
                // another app.
                return false;
            }
        });

        // JavaScript must be on before pages load so that HtmlRet() exists when btnTest evaluates
        // it; webview2 keeps the default, with scripts off.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("http://portal.example");

        webview2 = view.findViewById(R.id.webview2);
        webview2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });


        // onAttach runs before onCreateView, so callback is already set here.
        MainHandler = new Handler(callback);

        return view;
    }


    Handler.Callback callback;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
        mActivity.setTestHandler(mHandler);
        callback = (Handler.Callback) context;
    }

    Handler MainHandler;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    View.OnClickListener onclick = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnWeb:
                    webview.loadUrl("http://sandbox.example/AnJs.html");
                    break;
                case R.id.btnCon:
                    webview2.loadUrl("http://portal.example/member/get_user_info");
                    break;
                case R.id.btnTest:

                    // evaluateJavascript runs asynchronously, and the callback gets the result
                    // JSON-encoded on the UI thread. A returned string therefore arrives in
                    // quotes, and an undefined result arrives as null.
                    webview.evaluateJavascript("HtmlRet()", new ValueCallback<String>() {
                                public void onReceiveValue(String retstr) {
                                    Toast.makeText(getContext(), retstr, Toast.LENGTH_LONG).show();
                                }
                            }
                    );

                    break;
            }


        }
    };


}
