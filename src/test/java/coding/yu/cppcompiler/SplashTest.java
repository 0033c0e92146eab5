/*
 * Follows SplashActivity's exits. With the agreement stored it shows the ad layout; the SplashAD
 * class posts onNoAD, so after a delay MainActivity starts and the splash finishes. With splash
 * ads turned off, the plain intro is shown instead. Without the agreement, a popup appears whose
 * links open WebViewActivity pages. Each helper that reads a started intent consumes it, so each
 * start is checked only once.
 */
package coding.yu.cppcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads.AdConfigManager;
import coding.yu.cppcompiler.ui.MainActivity;
import coding.yu.cppcompiler.ui.SplashActivity;
import coding.yu.cppcompiler.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * commit makes the flag readable synchronously before the splash is built.
     */
    private static void agree() {
        XApp.getPreferences().edit().putBoolean("KEY_USER_AGREE_PRIVACY", true).commit();
    }

    private static boolean opensMain(SplashActivity splash) {
        // getNextStartedActivity removes the intent, so a second call in the same test sees the
        // next start or null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()) && splash.isFinishing();
    }

    @Test
    public void aLaterStartGoesThroughTheSplashAdToTheEditor() {
        agree();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_layout).getVisibility());
        Screens.idle(1400);
        // Nothing has started at 1400 ms and the editor has started by 1600 ms, so the hand-off
        // falls between the two.
        assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
        Screens.idle(200);
        assertTrue("the ad stand-in has no ad, so the editor follows", opensMain(splash));
        // Once the agreement is stored, no agreement popup appears.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void withSplashAdsOffTheIntroLeadsToTheEditor() {
        agree();
        AdConfigManager.getInstance().setSplashAdEnabled(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.ad_layout).getVisibility());
        // 1800 ms covers the intro's delay before the editor opens.
        Screens.idle(1800);
        assertTrue(opensMain(splash));
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        // agree() is not called here, so the agreement popup is showing after 1200 ms.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.idle(1200);
        View agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        CharSequence tip = ((TextView) agreement.findViewById(R.id.tv2)).getText();
        ClickableSpan[] links = ((Spanned) tip).getSpans(0, tip.length(), ClickableSpan.class);
        String[] titles = {splash.getString(R.string.privacy_policy), splash.getString(R.string.user_agreement)};
        for (String title : titles) {
            // Clicks the span whose covered text equals the title. If none matches, nothing is
            // clicked and Screens.next fails on a null intent.
            for (ClickableSpan link : links) {
                if (title.contentEquals(tip.subSequence(((Spanned) tip).getSpanStart(link), ((Spanned) tip).getSpanEnd(link)))) {
                    link.onClick(agreement);
                    break;
                }
            }
            // Screens.next consumes the started intent, so each loop pass reads only its own page.
            WebViewActivity page = Screens.next(splash);
            WebView web = page.findViewById(R.id.webview);
            String url = shadowOf(web).getLastLoadedUrl();
            // Robolectric has no web engine: read the page and hand its title on as one would
            String html;
            try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
                // The \A delimiter makes the whole stream a single token.
                html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            // 7 is the length of "<title>", so the substring starts right after the tag.
            String pageTitle = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
            assertEquals(title, pageTitle);
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, pageTitle);
            assertEquals(title, ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        }
    }
}
