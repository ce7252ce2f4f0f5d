/*
 * The back button sends uMsg.frmIndex2; the activity can replace the shown text through mHandler.
 */
package com.zenmetro.device.view;

/**
 * Page 10: the authorization was accepted.
 */
public class Authorization_Yes extends TextPage {
    public Authorization_Yes() {
        super(R.string.authorization_yes, R.string.back, uMsg.frmIndex2);
    }

    @Override
    void setHandler(MainActivity activity) {
        activity.setAuthorization_YesHandler(mHandler);
    }
}
