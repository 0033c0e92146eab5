/*
 * Stand-in for the ad SDK (com.qq.e, not served by any registry here): it serves no ads, so a
 * load or a show reports onError.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        reportNoAd();
    }

    public void showAD() {
        reportNoAd();
    }

    private void reportNoAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(AdError.noAd()));
    }
}
