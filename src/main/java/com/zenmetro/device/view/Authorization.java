package com.zenmetro.device.view;

/**
 * Page 9: its button asks the activity to send the authorization.
 */
public class Authorization extends TextPage {
    public Authorization() {
        super(R.string.authorization, R.string.ok, uMsg.Accredit);
    }

    @Override
    void setHandler(MainActivity activity) {
        activity.setAuthorizationHandler(mHandler);
    }
}
