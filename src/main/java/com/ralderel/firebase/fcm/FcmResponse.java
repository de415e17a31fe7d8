/*
 * Holds the HTTP status code and message that a push request got back. Both are fixed at
 * construction.
 */
package com.ralderel.firebase.fcm;

public class FcmResponse {

    final int responseCode;

    final String responseMessage;

    public FcmResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

}
