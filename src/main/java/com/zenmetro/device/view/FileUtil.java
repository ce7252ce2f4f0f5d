package com.zenmetro.device.view;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /**
     * The file that the licence photo is saved to, in the app's files dir.
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
