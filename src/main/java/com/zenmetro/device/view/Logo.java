package com.zenmetro.device.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page 12, shown first: the logo, which gives way to the home page after a short delay.
 */
public class Logo extends Fragment {
    private static final int LogoDelay = 2000;

    public Logo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logo, container, false);
        new Handler(callback).sendEmptyMessageDelayed(uMsg.Index, LogoDelay);
        return view;
    }

    Handler.Callback callback;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        callback = (Handler.Callback) context;
    }
}
