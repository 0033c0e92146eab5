/*
 * Tests the editor's file actions: opening through the picker, opening from a view intent, saving
 * through MediaStore, and starting a new file. Setup stores the privacy flag, grants storage
 * permissions and writes a temporary .cpp file encoded as GBK. The picker path reads its encoding
 * from the pf_key_encode preference and the view path from key_encoding, and saving is checked
 * through the shadow content resolver's recorded insert and the stream registered for the new row.
 */
package coding.yu.cppcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import coding.yu.cppcompiler.ui.MainActivity;
import coding.yu.cppcompiler.widget.CodeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * The Chinese comment makes the GBK and UTF-8 bytes differ, so decoding with the wrong
     * encoding yields different text.
     */
    private static final String CHINESE = "// 你好，世界\nint main() { return 0; }";
    private File gbkFile;

    @Before
    public void setUp() throws Exception {
        XApp.getPreferences().edit().putBoolean("KEY_USER_AGREE_PRIVACY", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gbkFile = File.createTempFile("gbk", ".cpp");
        Files.write(gbkFile.toPath(), CHINESE.getBytes("GBK"));
    }

    /**
     * Builds the editor from the given intent and gives it an idle step of 1000 before it is used.
     */
    private MainActivity editor(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.idle(1000);
        return main;
    }

    private static String code(MainActivity main) {
        return ((CodeLayout) main.findViewById(R.id.code_layout)).getCode();
    }

    /**
     * Clicks Open, checks that an ACTION_GET_CONTENT picker was started, and answers it with
     * RESULT_OK and the file's Uri as data, as a user choosing the file would.
     */
    private static void pick(MainActivity main, Uri file) {
        shadowOf(main).clickMenuItem(R.id.code_menu_item_open);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
    }

    @Test
    public void openReadsThePickedFileInTheChosenEncoding() {
        // With GBK chosen the text must match exactly; after switching to UTF-8 the same bytes
        // must decode to something else.
        XApp.getPreferences().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.pf_key_encode), "GBK").commit();
        MainActivity main = editor(new Intent());
        pick(main, Uri.fromFile(gbkFile));
        assertEquals(CHINESE, code(main));

        XApp.getPreferences().edit().putString(main.getString(R.string.pf_key_encode), "UTF-8").commit();
        pick(main, Uri.fromFile(gbkFile));
        assertNotEquals(CHINESE, code(main));
    }

    @Test
    public void aFailedReadShowsTheErrorAndKeepsTheCode() {
        MainActivity main = editor(new Intent());
        String before = code(main);
        // No file of this name is written in the temp folder, so the read fails; the toast must
        // begin with open_file_exception and the code must stay unchanged.
        pick(main, Uri.fromFile(new File(gbkFile.getParent(), "missing.cpp")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.open_file_exception)));
        assertEquals(before, code(main));
    }

    @Test
    public void aViewIntentOpensTheFile() {
        // The view-intent path is set through key_encoding, a different preference key from the
        // picker's pf_key_encode.
        XApp.getPreferences().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.key_encoding), "GBK").commit();
        MainActivity main = editor(new Intent(Intent.ACTION_VIEW, Uri.fromFile(gbkFile)));
        assertEquals(CHINESE, code(main));
    }

    @Test
    public void saveWritesTheCodeUnderTheTypedName() throws Exception {
        MainActivity main = editor(new Intent());
        ((CodeLayout) main.findViewById(R.id.code_layout)).setCodeContent(CHINESE);

        // The system's MediaStore part: the inserted row and the stream behind it
        ShadowContentResolver resolver = shadowOf(main.getContentResolver());
        // The stream is registered for the Downloads row ending in 1, the Uri the test expects the
        // save's insert to produce, so the saved bytes land in saved.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved);

        shadowOf(main).clickMenuItem(R.id.code_menu_item_save);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.file_name);
        // The suggested name ends in .cpp, and the hint must show the typed name under
        // Download/CppCompiler.
        assertTrue(name.getText().toString().endsWith(".cpp"));
        name.setText("hello.cpp");
        assertTrue(((TextView) dialog.findViewById(R.id.save_hint)).getText().toString().endsWith("Download/CppCompiler/hello.cpp"));
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();

        // The row's display name must be the typed name, and the bytes must decode as UTF-8 back
        // to the original text.
        assertEquals("hello.cpp", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals(CHINESE, saved.toString("UTF-8"));
        assertEquals(main.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * New replaces whatever code is present with the default program.
     */
    @Test
    public void newPutsTheDefaultProgram() {
        MainActivity main = editor(new Intent());
        ((CodeLayout) main.findViewById(R.id.code_layout)).setCodeContent("int x;");
        shadowOf(main).clickMenuItem(R.id.code_menu_item_new);
        assertTrue(code(main).startsWith("#include<iostream>\nusing namespace std;"));
    }
}
