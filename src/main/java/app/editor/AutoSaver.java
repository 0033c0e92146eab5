/*
 * Saves editor text to SharedPreferences under one key, either at once or ten seconds after the
 * text stops changing. One lazily created shared instance holds the Handler that runs delayed
 * saves, the last text it accepted, and an optional listener that gets the save time in
 * milliseconds after each write.
 */
package app.editor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

public class AutoSaver {
    private static AutoSaver instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs a Looper, and delayed saves run on it.
     */
    private Handler handler = new Handler();
    private SaveListener listener;
    private String lastContent = "";

    public static AutoSaver getInstance() {
        if (instance == null) {
            instance = new AutoSaver();
        }
        return instance;
    }

    private void saveNow(SharedPreferences preferences, String content) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_code_content", content);
        editor.apply();


        if (listener != null) {
            listener.onSaved(System.currentTimeMillis());
        }
    }

    /**
     * AutoSave content
     * @param preferences
     * @param content 当前编辑器中的内容
     * @param isForce 是否立即保存
     */
    public void save(final SharedPreferences preferences, final String content, boolean isForce) {
        if (isForce) {
            // Clearing the queue here stops an older pending snapshot from overwriting this forced
            // save later.
            handler.removeCallbacksAndMessages(null);
            lastContent = content;
            saveNow(preferences, content);
        } else {
            //compare.When equals.Ignored
            if (TextUtils.equals(lastContent, content)) {
                return;
            }
            // lastContent is updated when the save is scheduled, not when it runs, so sending the
            // same text again while a save is pending is ignored.
            lastContent = content;

            // Each new distinct text cancels the previous timer, so only the last text in a burst
            // of edits is written, 10000 ms after that edit.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveNow(preferences, content);
                }
            }, 10000);
        }
    }

    /**
     * 自动保存监听器
     */
    public interface SaveListener {
        void onSaved(long timestamp);
    }

    public void setSaveListener(SaveListener listener) {
        this.listener = listener;
    }
}
