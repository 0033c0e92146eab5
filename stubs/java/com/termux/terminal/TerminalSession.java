/*
 * Stand-in for the terminal library's session (no registry here serves it): it runs the
 * executable as a real process, keeps its output as the screen text, echoes typed input and
 * hands each finished line to the process's standard input, as a terminal in line mode does.
 */
package com.termux.terminal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class TerminalSession {
    public interface SessionChangedCallback {
        void onTextChanged(TerminalSession changedSession);

        void onTitleChanged(TerminalSession changedSession);

        void onSessionFinished(TerminalSession finishedSession);

        void onClipboardText(TerminalSession session, String text);

        void onBell(TerminalSession session);

        void onColorsChanged(TerminalSession session);
    }

    private final StringBuilder screen = new StringBuilder();
    private final StringBuilder line = new StringBuilder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SessionChangedCallback callback;
    private Process process;
    private volatile boolean running;

    public TerminalSession(String executable, String cwd, SessionChangedCallback callback) {
        this.callback = callback;
        try {
            process = new ProcessBuilder(executable).directory(new java.io.File(cwd))
                    .redirectErrorStream(true).start();
            running = true;
            new Thread(this::readOutput, "TerminalSession").start();
        } catch (IOException e) {
            append(e.getMessage() + "\n");
            finish(-1);
        }
    }

    private void readOutput() {
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            char[] buffer = new char[1024];
            for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
                append(new String(buffer, 0, n));
            }
            finish(process.waitFor());
        } catch (IOException | InterruptedException e) {
            finish(-1);
        }
    }

    private void append(String text) {
        synchronized (screen) {
            screen.append(text);
        }
        mainHandler.post(() -> callback.onTextChanged(this));
    }

    private void finish(int exitCode) {
        append("\n[Process completed (code " + exitCode + ") - press any key]");
        running = false;
        mainHandler.post(() -> callback.onSessionFinished(this));
    }

    /**
     * Typed text: echoed to the screen; DEL (0x7f) erases the last unsent character and a
     * newline sends the line to the process.
     */
    public void write(String data) {
        for (char c : data.toCharArray()) {
            if (c == 0x7f) {
                if (line.length() > 0) {
                    line.setLength(line.length() - 1);
                    synchronized (screen) {
                        screen.setLength(screen.length() - 1);
                    }
                }
            } else {
                line.append(c);
                synchronized (screen) {
                    screen.append(c);
                }
                if (c == '\n') {
                    sendLine();
                }
            }
        }
        callback.onTextChanged(this);
    }

    private void sendLine() {
        try {
            OutputStream stdin = process.getOutputStream();
            stdin.write(line.toString().getBytes(StandardCharsets.UTF_8));
            stdin.flush();
        } catch (IOException ignored) {
            // the process has closed its input
        }
        line.setLength(0);
    }

    public boolean isRunning() {
        return running;
    }

    public void finishIfRunning() {
        if (running) {
            process.destroy();
        }
    }

    /** The screen's text so far. */
    public String getTranscriptText() {
        synchronized (screen) {
            return screen.toString();
        }
    }
}
