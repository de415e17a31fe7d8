package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdError (not served here): why a load failed.
 */
public final class AdError {
    /**
     * The SDK's ErrorCode also has NO_FILL, among others.
     */
    public enum ErrorCode {
        NETWORK_ERROR,
        REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
