/*
 * Checks that settings choices reach other screens: the code size picker, the file encoding, the
 * hidden splash-ad switch, and the About screen in night mode. Each test stores the privacy
 * agreement first. openSettings must run before preference(), because preference() looks up
 * preferences in the fragment that SettingActivity hosts. dayMode resets the night mode after each
 * test, because AppCompatDelegate's default night mode is process-wide and would carry into later
 * tests.
 */
package coding.yu.cppcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.qq.e.ads.banner2.UnifiedBannerView;

import coding.yu.cppcompiler.ui.AboutActivity;
import coding.yu.cppcompiler.ui.CodeSizeActivity;
import coding.yu.cppcompiler.ui.MainActivity;
import coding.yu.cppcompiler.ui.SettingActivity;
import coding.yu.cppcompiler.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by openSettings and null until then, so preference() must not be called before it.
     */
    private SettingActivity settings;

    @Before
    public void agree() {
        // commit, not apply, so the flag is written before any activity reads it.
        XApp.getPreferences().edit().putBoolean("KEY_USER_AGREE_PRIVACY", true).commit();
    }

    private void openSettings() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screens.idle(100);
    }

    @After
    public void dayMode() {
        // setDefaultNightMode is static and outlives the test's activities, so it is reset here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * The generic return lets callers assign the result to ListPreference or
     * SwitchPreferenceCompat without a cast. A wrong type fails with ClassCastException at the
     * assignment. The key is the string resource behind the given id.
     */
    private <T extends Preference> T preference(int key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.setting_recycler_view);
        return fragment.findPreference(settings.getString(key));
    }

    /**
     * Converts sp to pixels with the view's own display metrics, because getTextSize reports
     * pixels. For example, a scaledDensity of 2 turns 16 sp into 32 px.
     */
    private static float sp(View view, int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, view.getResources().getDisplayMetrics());
    }

    @Test
    public void codeSizeReachesThePreviewTheEditorAndTheSummary() {
        // The editor is created before the size is picked, so the later assertion proves the
        // change reaches an activity that is already open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSettings();
        CodeSizeActivity codeSize = Robolectric.buildActivity(CodeSizeActivity.class).setup().get();
        TextView large = codeSize.findViewById(R.id.text_size_large);
        large.performClick();
        // The picked option takes the highlight colour while the others keep the primary text
        // colour.
        assertEquals(codeSize.getResources().getColor(R.color.__highlight), large.getCurrentTextColor());
        assertEquals(codeSize.getResources().getColor(R.color.text_color_primary), ((TextView) codeSize.findViewById(R.id.text_size_regular)).getCurrentTextColor());
        TextView sample = codeSize.findViewById(R.id.code_size_text);
        // The large option is 16 sp. The 0.01 tolerance absorbs float rounding.
        assertEquals(sp(sample, 16), sample.getTextSize(), 0.01);
        TextView editor = main.findViewById(R.id.edit_text_code);
        assertEquals(sp(editor, 16), editor.getTextSize(), 0.01);
        assertEquals(settings.getString(R.string.s_codesize_big), preference(R.string.pf_key_code_size).getSummary());
    }

    @Test
    public void theChosenEncodingIsShownAndStoredForOpen() {
        openSettings();
        ListPreference encoding = preference(R.string.pf_key_encode);
        // With nothing stored yet, the summary shows the default, UTF-8.
        assertEquals("UTF-8", encoding.getSummary());
        // Follows ListPreference's own click path: the value is set only if the change listener
        // accepts it.
        if (encoding.callChangeListener("GBK")) {
            encoding.setValue("GBK");
        }
        assertEquals("GBK", encoding.getSummary());
        // The default is UTF-8, so a write that never happened would read back as UTF-8 and fail
        // the check.
        assertEquals("GBK", PreferenceManager.getDefaultSharedPreferences(settings).getString(settings.getString(R.string.key_encoding), "UTF-8"));
    }

    @Test
    public void elevenQuickTapsShowTheSplashAdSwitch() {
        openSettings();
        Preference version = preference(R.string.key_version_info);
        SwitchPreferenceCompat splashAds = preference(R.string.key_splash_ad_enable);
        // No clock time passes between the clicks, so they all count as quick. Ten taps leave the
        // switch hidden.
        for (int i = 0; i < 10; i++) {
            version.performClick();
        }
        assertFalse(splashAds.isVisible());
        version.performClick();
        // The eleventh tap reveals the switch, which starts out checked.
        assertTrue(splashAds.isVisible());
        assertTrue(splashAds.isChecked());

        // Turning the switch off should change what the next splash screen shows.
        splashAds.performClick();
        assertFalse(splashAds.isChecked());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // splash_layout is the intro shown when splash ads are off, as in SplashTest.
        assertEquals("the next start takes the plain intro", View.VISIBLE, splash.findViewById(R.id.splash_layout).getVisibility());
    }

    @Test
    public void aboutShowsCreditsOneTipTheBannerAndTheNightLayout() {
        XApp.getPreferences().edit().putBoolean("pf_key_night_mode", true).commit();
        // The controller is kept so the test can drive pause, stop and destroy later.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES); // as the splash does at start
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).create().start().resume();
        AboutActivity about = controller.get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.main_rel_dark).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.main_rel_light).getVisibility());
        CharSequence credits = ((TextView) about.findViewById(R.id.text_credits)).getText();
        // The credits text carries exactly two clickable links.
        assertEquals(2, ((Spanned) credits).getSpans(0, credits.length(), ClickableSpan.class).length);
        int shown = 0;
        // Counts how many of the three tip texts are visible. Exactly one is expected.
        for (int id : new int[] {R.id.text_create_with_love, R.id.text_respections, R.id.text_should_like}) {
            shown += about.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        ViewGroup banner = about.findViewById(R.id.layout_ad_2);
        // The banner view is added as the container's first child.
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);
        controller.pause().stop().destroy();
        // Destroying the activity removes the banner from its container.
        assertEquals(0, banner.getChildCount());
    }
}
