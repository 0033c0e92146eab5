/*
 * Drives the editor's run action from start to finish: a program is put into the CodeLayout, the
 * run menu item is clicked, and the test then follows either the started ConsoleActivity intent or
 * the compile dialog. Robolectric neither starts nor binds services by itself, so the first test
 * builds TermuxService from an execute intent for the "bin" extra and registers its binder for the
 * console to connect to. openEditor runs before each test and sets the native library folder and
 * the privacy flag before MainActivity is created.
 */
package coding.yu.cppcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import coding.yu.cppcompiler.termux.TermuxService;
import coding.yu.cppcompiler.ui.ConsoleActivity;
import coding.yu.cppcompiler.ui.MainActivity;
import coding.yu.cppcompiler.widget.CodeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RunTest {
    private MainActivity main;

    @Before
    public void openEditor() {
        // This runs before the activity is built, so setup code that reads the application info
        // sees the stubs/native folder.
        Screens.installNativeLibraries();
        // commit writes synchronously, so the flag is stored before the activity below is created.
        XApp.getPreferences().edit().putBoolean("KEY_USER_AGREE_PRIVACY", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper clock by 1000 ms so that work posted during startup runs.
        Screens.idle(1000);
    }

    /**
     * The activity's shadow clicks the menu item, which runs the same handler as a user's tap, on
     * whatever code was just set.
     */
    private void run(String program) {
        ((CodeLayout) main.findViewById(R.id.code_layout)).setCodeContent(program);
        shadowOf(main).clickMenuItem(R.id.code_menu_item_run);
    }

    @Test
    public void runCompilesAndTheConsoleTalksToTheProgram() throws Exception {
        run("#include<iostream>\nusing namespace std;\nint main()\n{\n    int n;\n    cin >> n;\n    cout << n * 2 << endl;\n    return 0;\n}");
        // The compile runs off the main thread. waitFor polls up to 600 times at 50 ms, about 30
        // s. peek leaves the intent in place for the line below.
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsoleActivity.class.getName(), open.getComponent().getClassName());

        // What the system does for startService and bindService
        Application app = RuntimeEnvironment.getApplication();
        // The data URI is the compiled binary's path from the console intent's "bin" extra.
        Intent execute = new Intent("com.termux.service_execute", Uri.fromFile(new File(open.getStringExtra("bin"))));
        TermuxService service = Robolectric.buildService(TermuxService.class, execute).create().startCommand(0, 1).get();
        // After this, a bindService call for TermuxService gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TermuxService.class), service.onBind(execute));

        ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class, open).setup().get();
        Screens.idle(100);
        // The console receives "2", "3", DEL, "1" and ENTER. DEL erases the "3", so the line
        // "21\n" is sent and the program prints 42.
        for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER}) {
            console.terminalView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // Waits for the completion line that the session appends when the process exits.
        Screens.waitFor(() -> console.terminalView.getText().toString().contains("(code 0)"));
        String screen = console.terminalView.getText().toString();
        // The echoed input comes first, then the program's output: "21\n" followed by "42\n".
        assertTrue(screen, screen.startsWith("21\n42\n"));
        assertTrue(screen, screen.contains("[Process completed (code 0)"));
        assertTrue("the console stays until the user has seen the end", !console.isFinishing());

        // Any key after the end closes the console.
        console.terminalView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        Screens.idle(100);
        assertTrue(console.isFinishing());
    }

    @Test
    public void leavingTheConsoleBeforeItConnectsStopsTheRun() {
        Intent open = new Intent(main, ConsoleActivity.class).putExtra("bin", "/bin/true");
        // The console is destroyed before any service is bound, which is the early-exit case.
        Robolectric.buildActivity(ConsoleActivity.class, open).create().destroy();
        // Reads the stopService intent that the console issued when it was destroyed.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(TermuxService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void aSyntaxErrorShowsTheCompilerMessage() throws Exception {
        // The missing semicolon makes the compile fail.
        run("int main() { return 0 }");
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Right after the click, the dialog is still in its progress state.
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, dialog.getAlertType());
        // The same dialog instance switches to the error type when the compile result arrives.
        Screens.waitFor(() -> dialog.getAlertType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals(main.getString(R.string.compile_failed_title), dialog.getTitleText());
        assertTrue(dialog.getContentText(), dialog.getContentText().contains("error"));
        // A failed compile opens no console.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }
}
