/*
 * Passes a photo file to the OCR SDK's business licence recognition and reports through a single
 * callback. The JSON of a result and the message of an error both arrive through onResult as
 * strings, so the listener cannot tell them apart by type.
 */
package com.zenmetro.device.view;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import java.io.File;

/**
 * Sends a photo to the OCR SDK; the recognition's result, or its error, reaches the listener as
 * text.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recBusinessLicense(Context ctx, String filePath, final ServiceListener listener) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(ctx).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                // Errors take the same onResult path as successes, carrying only the error's
                // message.
                listener.onResult(error.getMessage());
            }
        });
    }
}
