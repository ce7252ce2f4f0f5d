package com.zenmetro.device.view;

/**
 * Page 11: the authorization was refused; shows the server's reason.
 */
public class Authorization_No extends TextPage {
    public Authorization_No() {
        super(R.string.authorization_no, R.string.back, uMsg.frmIndex2);
    }

    @Override
    void setHandler(MainActivity activity) {
        activity.setAuthorization_NoHandler(mHandler);
    }
}
