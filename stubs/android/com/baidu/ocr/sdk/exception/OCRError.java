/*
 * Stand-in for the Baidu OCR SDK's error (outside code, not served by any registry).
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public static final int NO_LICENCE = 1;
    public static final int NO_TOKEN = 2;

    public OCRError(int errorCode, String message) {
        super("[" + errorCode + "] " + message);
    }
}
