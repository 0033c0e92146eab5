/*
 * Tests the ad config against a local HTTP server. Each test sets the body to serve, and the JVM
 * proxy properties route the app's request for its fixed URL to that server, whose handler records
 * the request URI. The privacy flag is stored before every test. The tests check that a fetched
 * config turns placements on and off, that exceptVersion disables the about placement, and that
 * the main placement stays off until the fourth start.
 */
package coding.yu.cppcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ads.AdConfigManager;
import coding.yu.cppcompiler.ui.SplashActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The ad config comes from a server on this machine: the JVM's proxy setting sends the app's
 * request for its fixed address here.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String ON = "{\"enable\": true}";
    private static final String OFF = "{\"enable\": false}";
    private HttpServer server;
    private String served;
    private String requested;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the proxy is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request sent through a proxy carries the full URL, so requested includes the
            // scheme and host, which the first test compares.
            requested = exchange.getRequestURI().toString();
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // HttpURLConnection reads these JVM properties; stop clears them so that other tests are
        // not routed here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // commit writes synchronously, so the flag is stored before the test body runs.
        XApp.getPreferences().edit().putBoolean("KEY_USER_AGREE_PRIVACY", true).commit();
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * Builds one channel's object and leaves out about when it is null; channel(OFF, ON, ON, null)
     * gives {"splash": {"enable": false}, "main": ..., "settings": ...} with no about entry.
     */
    private static String channel(String splash, String main, String settings, String about) {
        return "{\"splash\": " + splash + ", \"main\": " + main + ", \"settings\": " + settings
                + (about == null ? "" : ", \"about\": " + about) + "}";
    }

    /**
     * The preference key appearing is the condition handed to Screens.waitFor as the sign that the
     * fetched result was stored.
     */
    private void fetch(String config, String key) throws InterruptedException {
        served = config;
        AdConfigManager.getInstance().fetchConfigs();
        Screens.waitFor(() -> XApp.getPreferences().contains(key));
    }

    @Test
    public void aServedConfigTurnsTheSplashPlacementOff() throws Exception {
        // Before any fetch, the splash placement reads as enabled.
        assertTrue(AdConfigManager.getInstance().isSplashEnabled());
        fetch("{\"common\": " + channel(OFF, ON, ON, ON) + "}", "KEY_SPLASH_ENABLE");
        assertEquals("http://api.example/CppCompiler/ads.json", requested);
        assertFalse(AdConfigManager.getInstance().isSplashEnabled());
        assertTrue(AdConfigManager.getInstance().isAboutEnabled());

        // With splash ads off, the splash activity shows its own splash_layout.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("the next start takes the plain intro", View.VISIBLE, splash.findViewById(R.id.splash_layout).getVisibility());
    }

    @Test
    public void aMalformedChannelKeepsWhatWasParsedBefore() throws Exception {
        // Common's about entry carries exceptVersion 1005, and the huawei channel has no about
        // entry; the fetch waits on KEY_ABOUT_ENABLE.
        fetch("{\"common\": " + channel(ON, ON, ON, "{\"enable\": true, \"exceptVersion\": 1005}")
                + ", \"huawei\": " + channel(ON, ON, ON, null) + "}", "KEY_ABOUT_ENABLE");
        assertFalse("common's about placement excepts this version", AdConfigManager.getInstance().isAboutEnabled());
        assertTrue(AdConfigManager.getInstance().isSettingsEnabled());
    }

    @Test
    public void theInterstitialWaitsForTheFourthStart() {
        // Robolectric creates the application once before the test, so the count starts at 1. Each
        // extra onCreate adds one, giving 3 after two calls, and main turns on only at 4.
        assertEquals(1, XApp.getStartCount());
        assertFalse(AdConfigManager.getInstance().isMainEnabled());
        RuntimeEnvironment.getApplication().onCreate();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(3, XApp.getStartCount());
        assertFalse(AdConfigManager.getInstance().isMainEnabled());
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(AdConfigManager.getInstance().isMainEnabled());
    }
}
