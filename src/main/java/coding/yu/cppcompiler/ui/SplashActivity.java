/*
 * Shows the launch screen and decides what comes next through messages posted to SplashHandler.
 * initContent picks one of three paths. Without an agreed privacy agreement, the intro stays
 * visible and message 200 opens the agreement dialog after 1200 ms. With agreement and splash
 * enabled, the ad layout is shown and message 300 hands the content container to
 * AdManager.showSplash. Otherwise message 100 starts MainActivity after 1800 ms and finishes this
 * screen. Night mode has to be applied before super.onCreate, and lifecycle events are forwarded
 * to AdManager only once the agreement is accepted.
 */
package coding.yu.cppcompiler.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.ads.AdConfigManager;
import app.ads.AdManager;
import app.editor.PrivacyAgreement;

import coding.yu.cppcompiler.R;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {
    private FrameLayout contentContainer;

    private ImageView introIcon;
    private ImageView adIcon;

    private RelativeLayout introLayout;
    private RelativeLayout adLayout;

    private TextView versionTextA;
    private TextView versionTextB;

    /**
     * Created in initContent. scheduleNavigation and onDestroy use it, so it must not be touched
     * before onCreate has run initContent.
     */
    private SplashHandler handler;


    private void initViews() {
        setContentView(R.layout.activity_splash);
        contentContainer = findViewById(R.id.splash_content);

        introLayout = findViewById(R.id.splash_layout);
        introIcon = findViewById(R.id.splash_icon);
        versionTextA = findViewById(R.id.text_version_info_a);
        versionTextB = findViewById(R.id.text_version_info_b);

        adLayout = findViewById(R.id.ad_layout);
        adIcon = findViewById(R.id.ad_icon);
    }

    private void initContent() {

        versionTextA.setText("Version 10.0.5");
        versionTextB.setText("Version 10.0.5");

        handler = new SplashHandler();
        // The activity must be attached before any message is sent, because every case in
        // handleMessage dereferences activityRef.
        handler.setActivity(this);
        // 检查是否已同意权限协议，如果没有，则弹出显示，如果已经同意，则继续后续流程
        if (!PrivacyAgreement.getInstance().isAgreed()) {
            introLayout.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
            // Shows the agreement dialog after a short intro instead of navigating. Navigation
            // then depends on whatever posts message 100 later, for example through
            // scheduleNavigation.
            handler.sendEmptyMessageDelayed(200, 1200);
        } else if (AdConfigManager.getInstance().isSplashEnabled()) {
            introLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);
            // Sent without delay, so the splash ad is requested on the next pass of the main
            // looper, after onCreate returns.
            handler.sendEmptyMessage(300);
        } else {
            introLayout.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(100, 1800);
        }
    }

    /**
     * Reads the night-mode key from the default shared preferences, treating a missing entry as
     * off, and sets the app-wide default mode. onCreate calls this before super.onCreate so this
     * activity is created in the chosen mode.
     */
    private void applyNightMode() {
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(
                this).getBoolean(
                this.getString(R.string.pf_key_night_mode), false);
        AppCompatDelegate.setDefaultNightMode(
                nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void applyStatusBar() {
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(
                this).getBoolean(
                this.getString(R.string.pf_key_night_mode), false);
        // Both icons are shown only in night mode and hidden otherwise.
        if (nightMode) {
            introIcon.setVisibility(View.VISIBLE);
            adIcon.setVisibility(View.VISIBLE);
        } else {
            introIcon.setVisibility(View.GONE);
            adIcon.setVisibility(View.GONE);
        }

        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds and
        // the status bar is not translucent, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.splashBackground));
    }

    /**
     * Package-private so SplashHandler can pass this container to AdManager.showSplash.
     */
    ViewGroup getContainer() {
        return contentContainer;
    }

    /**
     * A static class that holds the activity only through a WeakReference, so queued delayed
     * messages do not keep the activity strongly reachable.
     */
    static class SplashHandler extends Handler {

        private WeakReference<SplashActivity> activityRef;

        void setActivity(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Each case returns early if the activity has already been collected.
                    if (activityRef.get() == null) {
                        return;
                    }
                    Intent intent = new Intent(activityRef.get(), MainActivity.class);
                    activityRef.get().startActivity(intent);
                    activityRef.get().finish();
                    break;
                case 200:
                    if (activityRef.get() == null) {
                        return;
                    }
                    PrivacyAgreement.getInstance().showAgreementDialog(activityRef.get());
                    break;
                case 300:
                    if (activityRef.get() == null) {
                        return;
                    }
                    // Clears every pending message on this handler, including a delayed 100 or
                    // 200, so no navigation or dialog fires while the splash ad is showing.
                    removeCallbacksAndMessages(null);
                    AdManager.getInstance().showSplash(activityRef.get(), activityRef.get().getContainer());
                    break;
            }
        }
    }

    /**
     * Posts the same navigation message that the no-ad path uses. It relies on handler having been
     * created by initContent.
     */
    public void scheduleNavigation(long delay) {
        handler.sendEmptyMessageDelayed(100, delay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyNightMode();
        super.onCreate(savedInstanceState);
        initViews();
        initContent();
        // Runs after initViews because it changes the visibility of the icon views found there.
        applyStatusBar();
        // 要等协议确认以后再加载广告
        if (PrivacyAgreement.getInstance().isAgreed()) {
            AdManager.getInstance().onLifecycleEvent(this, "onCreate");
            AdManager.getInstance().loadSplash(this, contentContainer, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a delayed message 100 from starting MainActivity after
        // this screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (PrivacyAgreement.getInstance().isAgreed()) {
            AdManager.getInstance().onLifecycleEvent(this, "onDestroy");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (PrivacyAgreement.getInstance().isAgreed()) {
            AdManager.getInstance().onLifecycleEvent(this, "onPause");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (PrivacyAgreement.getInstance().isAgreed()) {
            AdManager.getInstance().onLifecycleEvent(this, "onRestart");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PrivacyAgreement.getInstance().isAgreed()) {
            AdManager.getInstance().onLifecycleEvent(this, "onResume");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (PrivacyAgreement.getInstance().isAgreed()) {
            AdManager.getInstance().onLifecycleEvent(this, "onStart");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PrivacyAgreement.getInstance().isAgreed()) {
            AdManager.getInstance().onLifecycleEvent(this, "onStop");
        }
    }
}
