/*
 * Stand-in for the ad SDK (com.qq.e, not served by any registry here): it serves no ads, so
 * every load reports an AdError and the app's own no-ad paths run.
 */
package com.qq.e.comm.util;

public class AdError {
    /** The error every load gets from this stand-in. */
    public static AdError noAd() {
        return new AdError();
    }
}
