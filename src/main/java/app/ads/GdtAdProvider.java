/*
 * Implements the ad operations with the GDT SDK, keeping at most one interstitial, reward video,
 * splash and banner object in fields so a later show or remove acts on what the last load created.
 * Load methods build SDK objects and start loading; show methods act only if the stored object
 * exists. The splash path combines SDK callbacks with activity lifecycle events through the shared
 * splashState field to decide when SplashActivity may navigate on. The nested listeners are empty
 * except for the splash callbacks overridden inline.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import coding.yu.cppcompiler.ui.SplashActivity;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtAdProvider implements AdProvider {
    private UnifiedInterstitialAD interstitialAd;
    private RewardVideoAD rewardVideoAd;
    private SplashAD splashAd;
    private UnifiedBannerView bannerView;

    @Override
    public void loadInterstitial(Activity activity, AdCallback callback) {
        // Closes and destroys the previous interstitial before replacing it, so only one exists at
        // a time.
        closeInterstitial();


        interstitialAd = new UnifiedInterstitialAD(activity, "YOUR_INTERSTITIAL_POS_ID", new InterstitialListener(callback));
        interstitialAd.loadAD();
    }

    @Override
    public void showInterstitial(Activity activity) {
        // Does nothing until a loaded interstitial exists and the SDK reports it valid.
        if (interstitialAd != null && interstitialAd.isValid()) {
            interstitialAd.show();
        }
    }

    @Override
    public void loadRewardVideo(Context context, AdCallback callback) {
        rewardVideoAd = new RewardVideoAD(context, "YOUR_REWARD_VIDEO_POS_ID", new RewardVideoListener(), false);
        rewardVideoAd.loadAD();
    }

    @Override
    public void showRewardVideo(Activity activity) {
        if (rewardVideoAd == null) {
            return;
        }
        rewardVideoAd.showAD();
    }

    @Override
    public void releaseRewardVideo() {
        // Only drops the reference; a later showRewardVideo then does nothing until the next load.
        rewardVideoAd = null;
    }

    // 广告状态：0 初始，1 已点击广告，2 点击后页面暂停，3 页面已恢复
    private int splashState = 0;

    @Override
    public void loadSplash(SplashActivity splashActivity, ViewGroup container, AdCallback callback) {
        // Resets the click state so a click from an earlier splash cannot affect this one.
        splashState = 0;
        splashAd = new SplashAD(splashActivity, "YOUR_SPLASH_POS_ID", new SplashListener(callback) {
            @Override
            public void onADDismissed() {
                // While state is 2 the user has left for the clicked ad's page and the activity is
                // paused; navigation then waits for onResume in onLifecycleEvent instead. A
                // destroyed activity is never navigated.
                if (!splashActivity.isDestroyed() && splashState != 2) {
                    splashActivity.scheduleNavigation(0);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // No ad to show: leave the splash screen after a 1500 ms delay, without touching
                // splashState.
                splashActivity.scheduleNavigation(1500);
            }

            @Override
            public void onADClicked() {
                // First step of the click sequence: 1 here, 2 on the next onPause, 3 on onResume,
                // which is where navigation happens.
                splashState = 1;
            }
        }, 2000);
    }

    @Override
    public void showSplash(SplashActivity splashActivity, ViewGroup container) {
        if (splashAd == null) {
            return;
        }
        // Only here is the ad fetched and shown, so loadSplash must run first or this returns
        // doing nothing.
        splashAd.fetchAndShowIn(container);
    }

    @Override
    public void showBanner(Activity activity, ViewGroup container, AdCallback callback) {
        // Only one banner at a time: the old one is detached and destroyed before the new one is
        // created.
        removeBanner();

        bannerView = new UnifiedBannerView(activity, "YOUR_BANNER_POS_ID", new BannerListener());
        // The view is attached to the container before loading starts.
        container.addView(bannerView);
        bannerView.loadAD();
    }

    @Override
    public void removeBanner() {
        if (bannerView != null) {
            ViewParent parent = bannerView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(bannerView);
            }

            // Errors from destroy are swallowed so the field is still cleared and a later
            // showBanner starts fresh; with no banner held the method does nothing.
            try {
                bannerView.destroy();
            } catch (Throwable ignore) {
            }

            bannerView = null;
        }
    }

    @Override
    public void initSdk(Context context) {
        GDTAdSdk.init(context, "YOUR_GDT_APP_ID");
    }

    @Override
    public void onLifecycleEvent(SplashActivity splashActivity, String ev) {
        if (TextUtils.equals(ev, "onCreate")
                || TextUtils.equals(ev, "onDestroy")
                || TextUtils.equals(ev, "onStart")
                || TextUtils.equals(ev, "onStop")
                || TextUtils.equals(ev, "onRestart")) {
            // 这些生命周期事件无需处理
        } else if (TextUtils.equals(ev, "onResume")) {
            // Back from the clicked ad's page: moving to 3 makes this fire once, and navigation
            // happens here because onADDismissed skipped it.
            if (splashState == 2) {
                splashState = 3;
                splashActivity.scheduleNavigation(0);
            }
        } else if (TextUtils.equals(ev, "onPause")) {
            // Only a pause that follows a click counts; ordinary pauses leave state 0 alone.
            if (splashState == 1) {
                splashState = 2;
            }
        }
    }

    /**
     * Also called at the start of loadInterstitial; with no interstitial held it does nothing.
     */
    public void closeInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public static class InterstitialListener implements UnifiedInterstitialADListener {
        public InterstitialListener(AdCallback callback) {
        }

        @Override
        public void onADReceive() {
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onNoAD(AdError error) {
        }

        @Override
        public void onADOpened() {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADClicked() {
        }

        @Override
        public void onADLeftApplication() {
        }

        @Override
        public void onADClosed() {
        }

        @Override
        public void onRenderSuccess() {
        }

        @Override
        public void onRenderFail() {
        }
    }

    public static class RewardVideoListener implements RewardVideoADListener {
        @Override
        public void onADLoad() {
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onADShow() {
        }

        @Override
        public void onADExpose() {
        }

        @Override
        public void onReward(Map<String, Object> map) {
        }

        @Override
        public void onADClick() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onADClose() {
        }

        @Override
        public void onError(AdError error) {
        }
    }

    // 点击、关闭和无广告回调由使用处实现
    public abstract static class SplashListener implements SplashADListener {
        public SplashListener(AdCallback callback) {
        }

        @Override
        public void onADPresent() {
        }

        @Override
        public void onADTick(long millisUntilFinished) {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
        }
    }

    public static class BannerListener implements UnifiedBannerADListener {
        @Override
        public void onNoAD(AdError error) {
        }

        @Override
        public void onADReceive() {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADClosed() {
        }

        @Override
        public void onADClicked() {
        }

        @Override
        public void onADLeftApplication() {
        }

        @Override
        public void onADOpenOverlay() {
        }

        @Override
        public void onADCloseOverlay() {
        }
    }
}
