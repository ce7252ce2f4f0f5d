/*
 * Base of the one-text pages. A subclass passes its text, button label and button message code to
 * the constructor, and registers mHandler through setHandler. onAttach keeps the activity as the
 * callback and calls setHandler. onCreateView shows the text and wires the button to send the code
 * to that callback.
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
import android.widget.Button;
import android.widget.TextView;

/**
 * A page of one text and one button, which sends buttonMsg to the host activity. The activity's
 * what==1 shows obj, or the page's own text when obj is null.
 */
public abstract class TextPage extends Fragment {
    private final int textId;
    private final int buttonTextId;
    private final int buttonMsg;

    TextPage(int textId, int buttonTextId, int buttonMsg) {
        this.textId = textId;
        this.buttonTextId = buttonTextId;
        this.buttonMsg = buttonMsg;
    }

    TextView txtView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        txtView = view.findViewById(R.id.txtView);
        txtView.setText(textId);
        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setText(buttonTextId);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Handler over the activity's callback posts the code to the main looper, so
                // the activity handles it after the click returns.
                new Handler(callback).sendEmptyMessage(buttonMsg);
            }
        });
        return view;
    }

    MainActivity mActivity;
    Handler.Callback callback;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
        // Runs in onAttach, before onCreateView, so the activity holds mHandler before txtView
        // exists.
        setHandler(mActivity);
        callback = (Handler.Callback) context;
    }

    /**
     * Registers mHandler with this page's setXxxHandler of the activity.
     */
    abstract void setHandler(MainActivity activity);

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A null obj restores the page's own text after an earlier message replaced it.
                txtView.setText(msg.obj == null ? getString(textId) : msg.obj.toString());
            }
        }
    };
}
