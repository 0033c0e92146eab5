package coding.yu.cppcompiler;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.Utils;

import editor.EditorInitializer;

public class XApp extends Application {
    private static XApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Utils.init(this);
        // 统计启动次数
        SharedPreferences prefs = getPreferences();
        prefs.edit().putInt("KEY_START_COUNT", prefs.getInt("KEY_START_COUNT", 0) + 1).apply();
    }

    /**
     * The app's default SharedPreferences, the file that the settings screen writes.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * How many times the app has started, this start included.
     */
    public static int getStartCount() {
        return getPreferences().getInt("KEY_START_COUNT", 0);
    }

    /**
     * Called at the moment the user agrees to the privacy policy.
     */
    public static void onPrivacyAgreed() {
        EditorInitializer.init(app);
    }
}
