/*
 * Stand-in for the Baidu OCR SDK's recognition request (outside code, not served by any registry).
 */
package com.baidu.ocr.sdk.model;

import java.io.File;

public class OcrRequestParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
