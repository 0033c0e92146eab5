/*
 * Stand-in for the terminal library's view (no registry here serves it): a monospace text view
 * that shows the attached session's screen text.
 */
package com.termux.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.termux.terminal.TerminalSession;

public class TerminalView extends TextView {
    private TerminalSession session;

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
    }

    /** The text size in pixels. */
    public void setTextSize(int textSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void attachSession(TerminalSession session) {
        this.session = session;
        onScreenUpdated();
    }

    public void onScreenUpdated() {
        if (session != null) {
            setText(session.getTranscriptText());
        }
    }
}
