/*
 * Its button sends uMsg.frmIndex2 to go back.
 */
package com.zenmetro.device.view;

/**
 * Page 4: the set-up is finished.
 */
public class Finish extends TextPage {
    public Finish() {
        super(R.string.finish, R.string.back, uMsg.frmIndex2);
    }

    @Override
    void setHandler(MainActivity activity) {
        activity.setFinishHandler(mHandler);
    }
}
