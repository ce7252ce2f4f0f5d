/*
 * Stand-in for the Baidu OCR SDK's access token (outside code, not served by any registry). The
 * stand-in SDK never grants one.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
