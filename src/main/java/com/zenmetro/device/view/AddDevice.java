package com.zenmetro.device.view;

/**
 * Page 6: shows the scanned device number; its button asks the activity to activate the device.
 */
public class AddDevice extends TextPage {
    public AddDevice() {
        super(R.string.add_device, R.string.ok, uMsg.AddDevice);
    }

    @Override
    void setHandler(MainActivity activity) {
        activity.setAddDeviceHandler(mHandler);
    }
}
