/*
 * Holds the ad switches for four placements (splash, main, settings, about) in SharedPreferences
 * and answers whether each may show. fetchConfigs downloads a JSON document keyed by channel in
 * the background, parses each channel into the configs map, then saveConfigs copies the entry for
 * getChannel() into preferences. The is...Enabled checks read only preferences, never the map, so
 * fetched values count only after a save, and keys never written fall back to enabled with except
 * version 0.
 */
package app.ads;

import android.content.SharedPreferences;
import android.text.TextUtils;

import coding.yu.cppcompiler.XApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置参数管理
 */

public class AdConfigManager {
    /**
     * Double-checked locking: volatile plus the second null check inside the lock keep two threads
     * from each building an instance.
     */
    private static volatile AdConfigManager instance;

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Channel name to parsed config, written only by fetchConfigs; a later fetch overwrites
     * entries with the same key.
     */
    private HashMap<String, AdConfigHolder> configs = new HashMap<>();

    /**
     * Both literal pairs differ, so neither test matches and the method returns "common".
     */
    private String getChannel() {
        // 渠道名在编译时固定为 _32bit_vivo
        if (TextUtils.equals("_32bit_huawei", "_32bit_vivo")) {
            return "huawei";
        } else if (TextUtils.equals("_32bit_xiaomi", "_32bit_vivo")) {
            return "xiaomi";
        }
        return "common";
    }

    private void saveConfigs() {
        // 根据渠道名将配置写入本地
        String channel = getChannel();
        // With no entry for the channel, e.g. the JSON has no "common" key, every placement is
        // written as enabled with except version 0, resetting values from an earlier save.
        AdConfigHolder adConfigHolder = configs.get(channel);

        SharedPreferences prefs = XApp.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("KEY_SPLASH_ENABLE", adConfigHolder == null || adConfigHolder.splash.enabled);
        editor.putInt("KEY_SPLASH_EXCEPT_VERSION", adConfigHolder == null ? 0 : adConfigHolder.splash.exceptVersion);

        editor.putBoolean("KEY_MAIN_ENABLE", adConfigHolder == null || adConfigHolder.main.enabled);
        editor.putInt("KEY_MAIN_EXCEPT_VERSION", adConfigHolder == null ? 0 : adConfigHolder.main.exceptVersion);

        editor.putBoolean("KEY_SETTINGS_ENABLE", adConfigHolder == null || adConfigHolder.settings.enabled);
        editor.putInt("KEY_SETTINGS_EXCEPT_VERSION", adConfigHolder == null ? 0 : adConfigHolder.settings.exceptVersion);

        editor.putBoolean("KEY_ABOUT_ENABLE", adConfigHolder == null || adConfigHolder.about.enabled);
        editor.putInt("KEY_ABOUT_EXCEPT_VERSION", adConfigHolder == null ? 0 : adConfigHolder.about.exceptVersion);

        editor.apply();
    }

    /**
     * 判断是否允许广告
     */
    public boolean isAdsAllowed() {
        return true;
    }

    /**
     * The user splash switch from setSplashAdEnabled; its key differs from the fetched
     * KEY_SPLASH_ENABLE, so a fetch never overwrites it.
     */
    public boolean isSplashAdEnabled() {
        SharedPreferences prefs = XApp.getPreferences();
        return prefs.getBoolean("KEY_SPLASH_AD_ENABLE", true);
    }

    /**
     * 判断关于页面是否显示广告
     */
    public boolean isAboutEnabled() {
        SharedPreferences prefs = XApp.getPreferences();
        // On only when the flag is true and the except version is not 1005: flag true with 0 gives
        // true, flag true with 1005 gives false; the other placements use the same test.
        return (prefs.getBoolean("KEY_ABOUT_ENABLE", true)
                && prefs.getInt("KEY_ABOUT_EXCEPT_VERSION", 0) != 1005);
    }

    public boolean isMainEnabled() {
        SharedPreferences prefs = XApp.getPreferences();

        // Returns false whenever XApp.getStartCount() is 3 or less, before the stored config is
        // consulted.
        if (XApp.getStartCount() <= 3) {
            return false;
        }

        return (prefs.getBoolean("KEY_MAIN_ENABLE", true)
                && prefs.getInt("KEY_MAIN_EXCEPT_VERSION", 0) != 1005);
    }

    public boolean isSettingsEnabled() {
        SharedPreferences prefs = XApp.getPreferences();
        return (prefs.getBoolean("KEY_SETTINGS_ENABLE", true)
                && prefs.getInt("KEY_SETTINGS_EXCEPT_VERSION", 0) != 1005);
    }

    public boolean isSplashEnabled() {
        SharedPreferences prefs = XApp.getPreferences();
        // Splash needs all three: the user switch, the fetched flag and an except version other
        // than 1005.
        return (isSplashAdEnabled()
                && prefs.getBoolean("KEY_SPLASH_ENABLE", true)
                && prefs.getInt("KEY_SPLASH_EXCEPT_VERSION", 0) != 1005);
    }

    public void setSplashAdEnabled(boolean enabled) {
        SharedPreferences prefs = XApp.getPreferences();
        prefs.edit().putBoolean("KEY_SPLASH_AD_ENABLE", enabled).apply();
    }

    // 从网络拉取下配置信息
    public void fetchConfigs() {
        // enqueue runs the request asynchronously, so this method returns before anything is
        // parsed or saved, and the callbacks run off the calling thread.
        OkHttpClient cachedClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url("http://api.example/CppCompiler/ads.json")
                .get()
                .build();
        Call call = cachedClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request leaves configs and preferences as they were.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    // string() reads the whole body and closes it; an IOException here leaves
                    // onResponse before anything is saved.
                    String jsonStr = body.string();
                    if (TextUtils.isEmpty(jsonStr)) {
                        return;
                    }

                    try {
                        JSONObject rootJSONObject = new JSONObject(jsonStr);

                        // Each top-level key is a channel whose object must hold splash, main,
                        // settings and about objects.
                        Iterator<String> keys = rootJSONObject.keys();
                        while (keys.hasNext()) {
                            String channel = keys.next();
                            JSONObject channelJSONObject = rootJSONObject.getJSONObject(channel);

                            AdConfigHolder adConfigHolder = new AdConfigHolder();

                            // getJSONObject throws when a placement is missing, ending the loop:
                            // channels already put stay, later ones are skipped. Within a
                            // placement a missing "enable" means true and a missing
                            // "exceptVersion" means 0.
                            JSONObject splashJSONObject = channelJSONObject.getJSONObject("splash");
                            boolean splashEnable = splashJSONObject.optBoolean("enable", true);
                            int splashExceptVersion = splashJSONObject.optInt("exceptVersion", 0);
                            adConfigHolder.splash = new AdConfigHolder.SingleAdConfig(splashEnable, splashExceptVersion);

                            JSONObject mainJSONObject = channelJSONObject.getJSONObject("main");
                            boolean mainEnable = mainJSONObject.optBoolean("enable", true);
                            int mainExceptVersion = mainJSONObject.optInt("exceptVersion", 0);
                            adConfigHolder.main = new AdConfigHolder.SingleAdConfig(mainEnable, mainExceptVersion);

                            JSONObject settingsJSONObject = channelJSONObject.getJSONObject("settings");
                            boolean settingsEnable = settingsJSONObject.optBoolean("enable", true);
                            int settingsExceptVersion = settingsJSONObject.optInt("exceptVersion", 0);
                            adConfigHolder.settings = new AdConfigHolder.SingleAdConfig(settingsEnable, settingsExceptVersion);

                            JSONObject aboutJSONObject = channelJSONObject.getJSONObject("about");
                            boolean aboutEnable = aboutJSONObject.optBoolean("enable", true);
                            int aboutExceptVersion = aboutJSONObject.optInt("exceptVersion", 0);
                            adConfigHolder.about = new AdConfigHolder.SingleAdConfig(aboutEnable, aboutExceptVersion);

                            configs.put(channel, adConfigHolder);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after a JSONException too, so channels parsed before the error, or the
                    // defaults, still reach preferences.
                    saveConfigs();
                } else {
                    response.close();
                }
            }
        });
    }


    /**
     * One channel's settings; fetchConfigs fills all four fields, so saveConfigs can read them
     * without null checks.
     */
    static class AdConfigHolder {
        public SingleAdConfig splash;
        public SingleAdConfig main;
        public SingleAdConfig settings;
        public SingleAdConfig about;

        @Override
        public String toString() {
            return "AdConfigHolder{" +
                    "splash='" + splash + '\'' +
                    ", main='" + main + '\'' +
                    ", settings='" + settings + '\'' +
                    ", about='" + about + '\'' +
                    '}';
        }

        /**
         * One placement's flag and except version; the field initializers are always replaced by
         * the only constructor.
         */
        static class SingleAdConfig {
            boolean enabled = true;
            int exceptVersion = 0;

            public SingleAdConfig(boolean enabled, int exceptVersion) {
                this.enabled = enabled;
                this.exceptVersion = exceptVersion;
            }

            @Override
            public String toString() {
                return "SingleAdConfig{" +
                        "enable=" + enabled +
                        ", exceptVersion=" + exceptVersion +
                        '}';
            }
        }

    }

}
