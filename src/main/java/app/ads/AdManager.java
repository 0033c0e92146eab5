/*
 * Single entry point for ads: each call first asks AdConfigManager whether its placement is on and
 * only then forwards to the provider. Interstitials follow the main placement, reward videos the
 * settings placement, splash loading, showing and lifecycle events the splash placement, and the
 * banner the about placement. The checks read preferences on every call, so a load can pass and
 * the matching show be skipped if the stored config changes in between.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import coding.yu.cppcompiler.ui.SplashActivity;

/**
 * 广告功能管理
 */
public class AdManager {
    /**
     * Double-checked singleton; the private constructor leaves getInstance as the only way to
     * obtain one.
     */
    private static volatile AdManager instance;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fixed to the GDT implementation; every forwarded call reaches this one instance, which keeps
     * the loaded ad objects between load and show calls.
     */
    private AdProvider provider = new GdtAdProvider();

    public void loadInterstitial(Activity activity, AdCallback callback) {
        if (AdConfigManager.getInstance().isMainEnabled()) {
            provider.loadInterstitial(activity, callback);
        }
    }

    public void showInterstitial(Activity activity) {
        if (AdConfigManager.getInstance().isMainEnabled()) {
            provider.showInterstitial(activity);
        }
    }

    public void loadRewardVideo(Context context, AdCallback callback) {
        if (AdConfigManager.getInstance().isSettingsEnabled()) {
            provider.loadRewardVideo(context, callback);
        }
    }

    public void showRewardVideo(Activity activity) {
        if (AdConfigManager.getInstance().isSettingsEnabled()) {
            provider.showRewardVideo(activity);
        }
    }

    /**
     * Releases whatever reward ad is held, even when settings ads were turned off after it loaded.
     */
    public void releaseRewardVideo() {
        provider.releaseRewardVideo();
    }

    public void loadSplash(SplashActivity splashActivity, ViewGroup container, AdCallback callback) {
        if (AdConfigManager.getInstance().isSplashEnabled()) {
            provider.loadSplash(splashActivity, container, callback);
        }
    }

    public void showSplash(SplashActivity splashActivity, ViewGroup container) {
        if (AdConfigManager.getInstance().isSplashEnabled()) {
            provider.showSplash(splashActivity, container);
        }
    }

    /**
     * The banner is gated by the about placement; removeBanner is not, so a shown banner always
     * goes.
     */
    public void showBanner(Activity activity, ViewGroup container, AdCallback callback) {
        if (AdConfigManager.getInstance().isAboutEnabled()) {
            provider.showBanner(activity, container, callback);
        }
    }

    public void removeBanner() {
        provider.removeBanner();
    }

    public void initSdk(Context context) {
        if (AdConfigManager.getInstance().isAdsAllowed()) {
            provider.initSdk(context);
        }
    }

    /**
     * Lifecycle events reach the provider only while splash is enabled; otherwise its click and
     * pause state never advances.
     */
    public void onLifecycleEvent(SplashActivity splashActivity, String ev) {
        if (AdConfigManager.getInstance().isSplashEnabled()) {
            provider.onLifecycleEvent(splashActivity, ev);
        }
    }
}
