/*
 * Checks that the save_internal menu action reindents code: each nested block gains four spaces
 * and a tab-indented line is reindented with spaces. Running it again on the formatted text must
 * change nothing.
 */
package coding.yu.cppcompiler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import coding.yu.cppcompiler.ui.MainActivity;
import coding.yu.cppcompiler.widget.CodeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatTest {
    @Test
    public void formatReindentsAndLeavesFormattedCodeAlone() throws Exception {
        XApp.getPreferences().edit().putBoolean("KEY_USER_AGREE_PRIVACY", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CodeLayout code = main.findViewById(R.id.code_layout);
        code.setCodeContent("int main()\n{\nif (1)\n{\n\treturn 0;\n}\n}");
        shadowOf(main).clickMenuItem(R.id.code_menu_item_save_internal);
        String formatted = "int main()\n{\n    if (1)\n    {\n        return 0;\n    }\n}";
        // The result can arrive later, so the test waits for the expected text before asserting.
        Screens.waitFor(() -> code.getCode().equals(formatted));
        assertEquals(formatted, code.getCode());

        CharSequence text = ((android.widget.EditText) main.findViewById(R.id.edit_text_code)).getText();
        shadowOf(main).clickMenuItem(R.id.code_menu_item_save_internal);
        // An unchanged text gives no condition to wait on, so the test pauses for a fixed 1000 and
        // an idle step before checking that the text is still the same.
        Thread.sleep(1000);
        Screens.idle(100);
        assertEquals(formatted, code.getCode());
    }
}
