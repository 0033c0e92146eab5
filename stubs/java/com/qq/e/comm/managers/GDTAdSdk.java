/*
 * Stand-in for the ad SDK (com.qq.e, not served by any registry here): it serves no ads, so
 * there is nothing to set up.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
