package editor;

import android.content.Context;

import app.ads.AdManager;
import app.editor.PrivacyAgreement;

/**
 * Starts what must wait for the user's consent to the privacy policy.
 */
public class EditorInitializer {
    public static void init(Context context) {
        if (PrivacyAgreement.getInstance().isAgreed()) {
            AdManager.getInstance().initSdk(context);
        }
    }
}
