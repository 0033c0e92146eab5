/*
 * Operations an ad backend must offer: loading and showing interstitial, reward video and splash
 * ads, showing and removing a banner, SDK setup, and handling of splash activity lifecycle events.
 * AdManager calls them only after its config checks.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import coding.yu.cppcompiler.ui.SplashActivity;

public interface AdProvider {
    void showRewardVideo(Activity activity);

    void loadRewardVideo(Context context, AdCallback callback);

    void initSdk(Context context);

    void loadSplash(SplashActivity splashActivity, ViewGroup container, AdCallback callback);

    void showInterstitial(Activity activity);

    void onLifecycleEvent(SplashActivity splashActivity, String ev);

    void showSplash(SplashActivity splashActivity, ViewGroup container);

    void loadInterstitial(Activity activity, AdCallback callback);

    void showBanner(Activity activity, ViewGroup container, AdCallback callback);

    void removeBanner();

    void releaseRewardVideo();
}
