package com.zenmetro.device.view;

/**
 * Page 8: the device was not added; shows the reason that the activity hands on.
 */
public class AddDevice_No extends TextPage {
    public AddDevice_No() {
        super(R.string.add_device_no, R.string.back, uMsg.frmIndex2);
    }

    @Override
    void setHandler(MainActivity activity) {
        activity.setAddDevice_NoHandler(mHandler);
    }
}
