package terminal;

import android.view.KeyEvent;
import android.view.View;

import com.termux.terminal.TerminalSession;

import coding.yu.cppcompiler.ui.ConsoleActivity;

/**
 * Sends the keys typed in the console to the running program: Enter ends a line and Del erases.
 * Once the program has ended, a key marks the run as seen, which closes the console.
 */
public class TerminalKeyListener implements View.OnKeyListener {
    private final ConsoleActivity console;

    public TerminalKeyListener(ConsoleActivity console) {
        this.console = console;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || console.termuxService == null) {
            return false;
        }
        TerminalSession session = console.termuxService.getSession();
        if (session == null) {
            return false;
        }
        if (!session.isRunning()) {
            console.termuxService.finished = true;
            console.termuxService.onSessionFinished(session);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            session.write("\n");
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            session.write("\u007f");
        } else if (event.getUnicodeChar() != 0) {
            session.write(new String(Character.toChars(event.getUnicodeChar())));
        } else {
            return false;
        }
        return true;
    }
}
