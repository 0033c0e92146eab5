/*
 * Stand-in for the ad SDK (com.qq.e, not served by any registry here): it serves no ads, so
 * every load reports an AdError and the app's own no-ad paths run.
 */
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The error every load gets from this stand-in. */
    public static AdError noAd() {
        return new AdError(5004, "No ad: this build has the ad SDK stand-in");
    }
}
