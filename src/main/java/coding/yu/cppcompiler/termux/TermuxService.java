/*
 * Hosts at most one terminal session, which runs the program file named in an execute start
 * command, and relays every session event to whatever callback the console has placed in
 * sessionCallback. A start command with the execute action creates the session only while none
 * exists, so later commands leave the first run alone. Binding returns a LocalBinder whose field
 * points back at this service, so a bound client reads getSession, sessionCallback and finished
 * directly. Each relay forwards only when sessionCallback is set, so events that arrive earlier
 * are dropped, not queued. Destroying the service ends the session if it is still running.
 */
package coding.yu.cppcompiler.termux;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.termux.terminal.TerminalSession;

import java.io.File;

/**
 * Runs the compiled program in one terminal session and hands every session event on to the
 * console screen through sessionCallback.
 */
public class TermuxService extends Service implements TerminalSession.SessionChangedCallback {
    /**
     * A bound client casts the returned IBinder to this class and reads the service instance
     * straight from its field.
     */
    public class LocalBinder extends Binder {
        public final TermuxService service = TermuxService.this;
    }

    /**
     * One binder object is returned for every bind.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Stays null until the first execute command arrives, then holds that run for the rest of the
     * service's life.
     */
    private TerminalSession session;

    /** The console screen's callback; events are handed on to it once it is set. */
    public TerminalSession.SessionChangedCallback sessionCallback;

    /** True once the run is over and the user has seen its end. */
    public boolean finished;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, another action, or an existing session all skip creation, so repeated
        // starts never launch a second run.
        if (intent != null && "com.termux.service_execute".equals(intent.getAction()) && session == null) {
            Uri data = intent.getData();
            // The session receives the binary's absolute path and its parent folder, with this
            // service as its callback; for example, /x/build/prog is paired with /x/build.
            File binary = new File(data.getPath());
            session = new TerminalSession(binary.getAbsolutePath(), binary.getParent(), this);
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is null when no execute command ever arrived, so only an existing one is
        // finished.
        if (session != null) {
            session.finishIfRunning();
        }
    }

    public TerminalSession getSession() {
        return session;
    }

    @Override
    public void onTextChanged(TerminalSession changedSession) {
        if (sessionCallback != null) {
            sessionCallback.onTextChanged(changedSession);
        }
    }

    @Override
    public void onTitleChanged(TerminalSession changedSession) {
        if (sessionCallback != null) {
            sessionCallback.onTitleChanged(changedSession);
        }
    }

    /**
     * Besides the session itself, TerminalKeyListener calls this once a key is pressed after the
     * program has ended.
     */
    @Override
    public void onSessionFinished(TerminalSession finishedSession) {
        if (sessionCallback != null) {
            sessionCallback.onSessionFinished(finishedSession);
        }
    }

    @Override
    public void onClipboardText(TerminalSession session, String text) {
        if (sessionCallback != null) {
            sessionCallback.onClipboardText(session, text);
        }
    }

    @Override
    public void onBell(TerminalSession session) {
        if (sessionCallback != null) {
            sessionCallback.onBell(session);
        }
    }

    @Override
    public void onColorsChanged(TerminalSession session) {
        if (sessionCallback != null) {
            sessionCallback.onColorsChanged(session);
        }
    }
}
