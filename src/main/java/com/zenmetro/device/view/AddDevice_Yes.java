/*
 * The back button sends uMsg.frmIndex2; the activity can replace the text through mHandler.
 */
package com.zenmetro.device.view;

/**
 * Page 7: the device was added.
 */
public class AddDevice_Yes extends TextPage {
    public AddDevice_Yes() {
        super(R.string.add_device_yes, R.string.back, uMsg.frmIndex2);
    }

    @Override
    void setHandler(MainActivity activity) {
        activity.setAddDevice_YesHandler(mHandler);
    }
}
