package com.zenmetro.device.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The horizontal progress dialog shown while the update downloads.
 */
public class CommonProgressDialog extends ProgressDialog {
    public CommonProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
}
