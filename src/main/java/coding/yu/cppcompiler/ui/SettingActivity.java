/*
 * Hosts the settings screen. The activity installs a preference fragment into its layout and loads
 * a reward video when created, then releases it when destroyed. The fragment binds each preference
 * from the XML resource. The code-size entry opens another screen, and its summary follows the
 * stored size through a shared-preferences listener that is registered in onCreatePreferences and
 * unregistered in onDestroy. The donate entry shows the reward video the activity loaded. Tapping
 * the version entry more than ten times in quick succession saves a flag that reveals the
 * splash-ad switch, whose checked state is read from and written to AdConfigManager.
 */
package coding.yu.cppcompiler.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.ads.AdConfigManager;
import app.ads.AdManager;

import coding.yu.cppcompiler.R;
import coding.yu.cppcompiler.XApp;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // replace removes whatever fragment is already in the container, so a recreated activity
        // still ends up with a single settings fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.setting_recycler_view, new SettingFragment());
        transaction.commit();

        // 直接加载广告
        AdManager.getInstance().loadRewardVideo(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the reward video that onCreate loaded. The donate entry in the fragment depends
        // on it while this activity is alive.
        AdManager.getInstance().releaseRewardVideo();
    }

    public static class SettingFragment extends PreferenceFragmentCompat {
        /**
         * Length of the current streak of taps on the version entry. A tap joins the streak only
         * if it comes within 2000 ms of the previous tap.
         */
        private int clickCount = 0;
        /**
         * Time of the previous version-entry tap in milliseconds. It starts at 0, so the first tap
         * always starts a new streak of 1.
         */
        private long lastClickTime = 0;
        private Preference codeSizePreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.setting, rootKey);
            // Kept in a field so the shared-preferences listener can rewrite this summary after
            // the size is changed on the other screen.
            codeSizePreference = findPreference(getResources().getString(R.string.pf_key_code_size));
            codeSizePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), CodeSizeActivity.class));
                    return true;
                }
            });
            // 读取之前存储的代码大小值
            int codeSize = XApp.getPreferences().getInt("KEY_CODE_SIZE", 14);
            // Sets the summary from the stored size at creation. Later changes arrive through
            // preferenceListener, registered just below.
            codeSizePreference.setSummary(getCodeSizeSummary(codeSize));
            XApp.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

            // 捐赠
            findPreference(getResources().getString(R.string.key_donate)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AdManager.getInstance().showRewardVideo(getActivity());
                    return true;
                }
            });
            // 显示版本信息
            findPreference(getString(R.string.key_version_info)).setSummary(getString(R.string.text_version_info, "10.0.5_32bit_vivo"));

            // 隐蔽的设置开关
            findPreference(getString(R.string.key_version_info)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Example: taps at 0 ms, 1500 ms and 3000 ms give counts 1, 2 and 3. A tap
                    // 2500 ms after the last one resets the count to 1, which counts itself.
                    if (System.currentTimeMillis() - lastClickTime < 2000L) {
                        clickCount++;
                    } else {
                        clickCount = 1;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // The eleventh tap of a streak is the first to pass this test. Further taps in
                    // the same streak pass again, but once the flag is true they change nothing.
                    if (clickCount > 10) {
                        SharedPreferences pref = XApp.getPreferences();
                        boolean openSecretMenu = pref.getBoolean("KEY_SHOW_SPLASH_AD_SWITCH", false);
                        if (!openSecretMenu) {
                            // Saving the flag makes the switch visible on later screens, which
                            // read it in the setVisible call below. Showing the preference here
                            // makes it visible right away.
                            pref.edit().putBoolean("KEY_SHOW_SPLASH_AD_SWITCH", true).apply();
                            Preference p = findPreference(getString(R.string.key_splash_ad_enable));
                            p.setVisible(true);
                        }
                    }
                    return true;
                }
            });

            // setting fragment 重新创建后，从string中获取summary信息
            String encoding = XApp.getPreferences().getString(
                    getResources().getString(R.string.pf_key_encode),
                    "UTF-8");
            Preference encodePreference = findPreference(getString(R.string.pf_key_encode));
            // The summary starts as the stored encoding, or "UTF-8" when nothing is stored yet.
            encodePreference.setSummary(encoding);
            encodePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new value is cast to CharSequence and shown as the summary. Returning
                    // true lets the preference save it.
                    preference.setSummary((CharSequence) newValue);
                    return true;
                }
            });

            SwitchPreferenceCompat splashAdSetting = findPreference(getString(R.string.key_splash_ad_enable));
            // The switch stays hidden until the hidden tap sequence has set this flag.
            splashAdSetting.setVisible(XApp.getPreferences().getBoolean("KEY_SHOW_SPLASH_AD_SWITCH", false));
            // The checked state comes from AdConfigManager rather than from the preference's own
            // stored value, so both are kept in step through the change listener.
            splashAdSetting.setChecked(AdConfigManager.getInstance().isSplashAdEnabled());
            splashAdSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdConfigManager.getInstance().setSplashAdEnabled((Boolean) newValue);
                    return true;
                }
            });
        }

        /**
         * Maps the stored font size to a label: 10, 12, 14 and 16 each get their own string. Any
         * other value, for example 18, falls back to the same label as 14.
         */
        private String getCodeSizeSummary(int fontSize) {
            Resources res = getActivity().getResources();
            String size;

            if (fontSize == 10) {
                size = res.getString(R.string.s_codesize_smaller);
            } else if (fontSize == 12) {
                size = res.getString(R.string.s_codesize_small);
            } else if (fontSize == 14) {
                size = res.getString(R.string.s_codesize_normal);
            } else if (fontSize == 16) {
                size = res.getString(R.string.s_codesize_big);
            } else {
                size = res.getString(R.string.s_codesize_normal);
            }
            return size;
        }

        /**
         * Created with the fragment instance, so it already exists when onCreatePreferences
         * registers it. The field keeps a reference to it so onDestroy can unregister the same
         * object.
         */
        SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        // TextUtils.equals tolerates a null key.
                        if (TextUtils.equals(key, "KEY_CODE_SIZE") && codeSizePreference != null) {
                            // The default of 14 matches the one used when the summary is first
                            // set, so a missing entry shows the same label in both places.
                            int newSize = sharedPreferences.getInt("KEY_CODE_SIZE", 14);
                            // 如果sharedPrefence的设置发生修改，则修改preference的summary值
                            codeSizePreference.setSummary(getCodeSizeSummary(newSize));
                        }
                    }
                };

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (preferenceListener != null) {
                XApp.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            }
        }
    }
}
