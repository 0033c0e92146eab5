/*
 * Builds the about screen: it picks a dark or light root layout from the night-mode preference,
 * turns two pieces of the credits text into clickable link spans, makes one of three tip views
 * visible, and shows a banner ad. The banner is removed again in onDestroy. The link spans are
 * spliced into a SpannableStringBuilder over the plain credits string, so the rest of that text
 * keeps its original form.
 */
package coding.yu.cppcompiler.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import coding.yu.cppcompiler.R;

import app.editor.PrivacyAgreement;

import app.ads.AdManager;

public class AboutActivity extends AppCompatActivity
{
    private TextView creditsText, linkText;
    private TextView randomTipOne, randomTipTwo, randomTipThree;

    /* 广告视图 */
    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        setSupportActionBar(findViewById(R.id.toolbar));

        // 是否开启夜间模式
        applyNightMode();

        // 广告布局
        adContainer = findViewById(R.id.layout_ad_2);

        linkText = findViewById(R.id.text_link);
        // Only the movement method is set here; any links in this view's layout text become
        // tappable through it.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        String thanks = getResources().getString(R.string.text_credits);
        String licenseLink = getResources().getString(R.string.text_credit_license_link);
        String supportMail = getResources().getString(R.string.text_credit_support_to_mail);
        SpannableStringBuilder licenseBuilder = new SpannableStringBuilder(thanks);
        // The credits string must contain licenseLink: indexOf gives -1 when it is missing, and
        // replace would then throw for an out-of-range start.
        int licenseIndex = licenseBuilder.toString().indexOf(licenseLink);
        // The last argument selects the page the span opens: 1 the privacy policy, 2 the user
        // agreement.
        CharSequence licenseSpan = PrivacyAgreement.createLinkSpan(this, licenseLink, 1);
        licenseBuilder.replace(licenseIndex, licenseIndex + licenseLink.length(), licenseSpan);
        // This search runs on the builder after the first replacement, so the index already
        // reflects any length change that the first span caused.
        int supportMailIndex = licenseBuilder.toString().indexOf(supportMail);
        CharSequence supportMailSpan = PrivacyAgreement.createLinkSpan(this, supportMail, 2);
        licenseBuilder.replace(supportMailIndex, supportMailIndex + supportMail.length(), supportMailSpan);
        creditsText = findViewById(R.id.text_credits);
        creditsText.setMovementMethod(LinkMovementMethod.getInstance());
        creditsText.setText(licenseBuilder);

        randomTipOne = findViewById(R.id.text_create_with_love);
        randomTipOne.setMovementMethod(LinkMovementMethod.getInstance());
        randomTipTwo = findViewById(R.id.text_respections);
        randomTipTwo.setMovementMethod(LinkMovementMethod.getInstance());
        randomTipThree = findViewById(R.id.text_should_like);
        randomTipThree.setMovementMethod(LinkMovementMethod.getInstance());

        // 随机彩蛋展示一条Tip
        TextView[] randomTips = new TextView[] {randomTipOne, randomTipTwo, randomTipThree};
        // Whatever the current time is, the millisecond clock modulo 3 is in 0..2. For example,
        // 1000000000007 % 3 is 2, which shows randomTipThree.
        randomTips[(int)(System.currentTimeMillis() % randomTips.length)].setVisibility(View.VISIBLE);

        // The banner fills adContainer, which must be looked up before this call.
        AdManager.getInstance().showBanner(this, adContainer, null);
    }

    /**
     * Reads a boolean from the default shared preferences, treating an unset value as false. It
     * sets the app-wide default night mode and shows exactly one of the two root containers. It
     * uses findViewById, so it must run after setContentView.
     */
    private void applyNightMode() {
        // 是否开启夜间模式
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String key = getString(R.string.key_nightmode);
        boolean nightModeOn = prefs.getBoolean(key, false);
        AppCompatDelegate.setDefaultNightMode(nightModeOn ?
                AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        if (nightModeOn) {
            findViewById(R.id.main_rel_dark).setVisibility(View.VISIBLE);
            findViewById(R.id.main_rel_light).setVisibility(View.GONE);
        } else {
            findViewById(R.id.main_rel_dark).setVisibility(View.GONE);
            findViewById(R.id.main_rel_light).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the showBanner call in onCreate.
        AdManager.getInstance().removeBanner();
    }
}
