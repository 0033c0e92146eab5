/*
 * Tests editor behaviour on a MainActivity built after the privacy flag is stored: helper keys
 * with undo and redo, the completion popup, copying indentation on Enter together with the
 * line-number gutter, syntax colours, and auto-save with restore on the next start. Each test
 * drives the CodeLayout and the EditText inside it and checks the text, the caret and the views
 * that follow from them.
 */
package coding.yu.cppcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import coding.yu.cppcompiler.ui.MainActivity;
import coding.yu.cppcompiler.widget.CodeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode provides real measuring, which the gutter height comparison depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private CodeLayout code;
    private EditText editor;

    /**
     * The flag is committed before the activity is built, and an idle step of 1000 follows setup
     * before any test runs.
     */
    @Before
    public void openEditor() {
        XApp.getPreferences().edit().putBoolean("KEY_USER_AGREE_PRIVACY", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        code = main.findViewById(R.id.code_layout);
        editor = main.findViewById(R.id.edit_text_code);
        Screens.idle(1000);
    }

    /**
     * Searches only the pages the pager has already created and returns the first child whose text
     * equals label; if none matches it throws AssertionError, so a missing key fails the test at
     * once.
     */
    private View key(String label) {
        ViewPager pager = main.findViewById(R.id.pager_code_helper);
        for (int page = 0; page < pager.getChildCount(); page++) {
            ViewGroup grid = (ViewGroup) pager.getChildAt(page);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (label.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                    return grid.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no key " + label);
    }

    /**
     * "()" inserts the pair and places the caret between the brackets, turning "f" into "f()" with
     * the caret at 2. The left-arrow key moves it to 1, undo restores "f" and redo gives "f()"
     * back.
     */
    @Test
    public void helperKeysInsertMoveAndUndo() {
        code.setCodeContent("f");
        key("()").performClick();
        assertEquals("f()", code.getCode());
        assertEquals(2, code.getSelectionStart());
        key("\u21e6").performClick();
        assertEquals(1, code.getSelectionStart());
        key("\u21ba").performClick();
        assertEquals("f", code.getCode());
        key("\u21bb").performClick();
        assertEquals("f()", code.getCode());

        // Switching to page 1 must give the second page indicator the highlight colour and take it
        // from the first.
        ViewPager pager = main.findViewById(R.id.pager_code_helper);
        int highlight = main.getResources().getColor(R.color.code_helper_page_highlight);
        pager.setCurrentItem(1);
        assertEquals(highlight, ((android.graphics.drawable.ColorDrawable) main.findViewById(R.id.code_helper_page2).getBackground()).getColor());
        assertTrue(((android.graphics.drawable.ColorDrawable) main.findViewById(R.id.code_helper_page1).getBackground()).getColor() != highlight);
    }

    /**
     * Typing "co" in main's body should offer cout first and also const. Picking cout replaces
     * "co" with cout << "" << endl; and leaves the caret between the two quotes.
     */
    @Test
    public void completionOffersMatchesAndInsertsTheRest() throws InterruptedException {
        code.setCodeContent("int main()\n{\n    ");
        editor.getText().insert(editor.getSelectionStart(), "co");
        Screens.waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ViewGroup items = (ViewGroup) popup.getContentView();
        assertTrue(Screens.text(items).startsWith("cout"));
        assertTrue(Screens.text(items).contains("const"));
        items.getChildAt(0).performClick();
        assertEquals("int main()\n{\n    cout << \"\" << endl;", code.getCode());
        // The caret sits one past the first quote of the pair, for example at indexOf("\"\"") + 1.
        assertEquals(code.getCode().indexOf("\"\"") + 1, code.getSelectionStart());
        assertFalse(popup.isShowing());

        // Typing "zq" turns the prefix into "cozq", which matches nothing, so the popup must hide.
        editor.getText().insert(editor.getSelectionStart(), "co");
        Screens.waitFor(() -> latestPopup().isShowing());
        editor.getText().insert(editor.getSelectionStart(), "zq");
        Screens.waitFor(() -> !latestPopup().isShowing());
        assertFalse("no match hides the popup", latestPopup().isShowing());
    }

    /**
     * Returns null until a popup has been shown, which is why the first wait checks for null.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Enter copies the current line's leading whitespace, including on the first line, so "    int
     * a;" becomes "    int a;\n    ". The gutter must then grow by exactly one line height.
     */
    @Test
    public void enterCopiesIndentationAndLineNumbersFollow() {
        code.setCodeContent("    int a;");
        editor.getText().insert(editor.getSelectionStart(), "\n");
        assertEquals("the first line too", "    int a;\n    ", code.getCode());

        code.setCodeContent("int main()\n{\n        int a;");
        // The idle steps let layout run, so the gutter height is measured after each change.
        Screens.idle(100);
        View numbers = main.findViewById(R.id.widget_indicator);
        int threeLines = numbers.getHeight();
        editor.getText().insert(editor.getSelectionStart(), "\n");
        assertEquals("int main()\n{\n        int a;\n        ", code.getCode());
        Screens.idle(100);
        assertEquals(threeLines + editor.getLineHeight(), numbers.getHeight());
    }

    /**
     * Maps the text each span covers to its colour, then checks one sample of each kind:
     * preprocessor, type, comment, keyword and string.
     */
    @Test
    public void codeIsColouredAfterSetCodeContent() {
        code.setCodeContent("#include<iostream>\nint x = 1; // note\nreturn \"s\";");
        ForegroundColorSpan[] spans = editor.getText().getSpans(0, editor.length(), ForegroundColorSpan.class);
        java.util.Map<String, Integer> colours = new java.util.HashMap<>();
        for (ForegroundColorSpan span : spans) {
            colours.put(editor.getText().subSequence(editor.getText().getSpanStart(span), editor.getText().getSpanEnd(span)).toString(), span.getForegroundColor());
        }
        assertEquals(main.getResources().getColor(R.color.code_keyword2_color), (int) colours.get("#include"));
        assertEquals(main.getResources().getColor(R.color.code_type_color), (int) colours.get("int"));
        assertEquals(main.getResources().getColor(R.color.code_comment_color), (int) colours.get("// note"));
        assertEquals(main.getResources().getColor(R.color.code_keyword_color), (int) colours.get("return"));
        assertEquals(main.getResources().getColor(R.color.code_string_color), (int) colours.get("\"s\""));
    }

    /**
     * After a change, nothing is saved at 9000 but the code is saved by 10500, and the toolbar
     * subtitle then begins with last_save_at. Replacing the code twice and waiting again shows
     * that an empty text is saved as "". The last, unsaved text must survive the activity's pause,
     * stop and destroy and be shown by the next MainActivity.
     */
    @Test
    public void autoSaveStoresTheCodeAndTheNextStartRestoresIt() {
        code.setCodeContent("int saved;");
        Screens.idle(9000);
        assertEquals(null, XApp.getPreferences().getString("last_code_content", null));
        Screens.idle(1500);
        assertEquals("int saved;", XApp.getPreferences().getString("last_code_content", null));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getSubtitle().toString().startsWith(main.getString(R.string.last_save_at)));

        code.setCodeContent("int gone;");
        code.setCodeContent("");
        Screens.idle(10500);
        assertEquals("deleting all the code is saved too", "", XApp.getPreferences().getString("last_code_content", null));

        code.setCodeContent("int left;");
        controller.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("int left;", ((CodeLayout) next.findViewById(R.id.code_layout)).getCode());
    }
}
