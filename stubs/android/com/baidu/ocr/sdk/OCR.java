/*
 * Stand-in for the Baidu OCR SDK's entry point (outside code, not served by any registry). The
 * SDK's access token comes from a licence; this stand-in has no licence server behind it, so every
 * token request is refused, and recognition, which needs a token, answers an error.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

public class OCR {
    private static OCR instance;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onError(new OCRError(OCRError.NO_LICENCE, "licence refused: no licence server"));
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        listener.onError(new OCRError(OCRError.NO_LICENCE, "AK/SK refused: no licence server"));
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        listener.onError(new OCRError(OCRError.NO_TOKEN, "no access token: recognition refused"));
    }

    public void release() {
    }
}
