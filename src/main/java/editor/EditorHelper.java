package editor;

import android.app.Activity;

import app.editor.PrivacyAgreement;

public class EditorHelper {
    /**
     * Shows the agreement popup where the user has not agreed yet, as when the editor is opened
     * straight from a file.
     */
    public static void showPrivacy(Activity activity) {
        if (!PrivacyAgreement.getInstance().isAgreed()) {
            PrivacyAgreement.getInstance().showAgreementDialog(activity);
        }
    }
}
