/*
 * Runs a compiled program inside a terminal view backed by TermuxService. The binary path arrives
 * in the "bin" extra and is passed as the data Uri of a service intent; the service is started and
 * then bound with this activity as the connection. On connect, the service's session is attached
 * to the view, and a callback is installed that redraws on output, copies clipboard requests and
 * finishes the activity once the session ends with the service's finished flag set. onDestroy
 * unbinds, then stops the service.
 */
package coding.yu.cppcompiler.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import coding.yu.cppcompiler.R;
import coding.yu.cppcompiler.termux.TermuxService;

import com.blankj.utilcode.util.SizeUtils;
import com.termux.terminal.TerminalSession;
import com.termux.view.TerminalView;

import terminal.TerminalKeyListener;

import java.io.File;

/**
 * Terminal 界面
 */
public class ConsoleActivity extends AppCompatActivity implements ServiceConnection
{
    public TerminalView terminalView;
    public TermuxService termuxService;
    private String binaryPath;

    private void setupTerminal()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        terminalView = findViewById(R.id.terminal);
        // The extra must be present: startTermuxService builds a File from this value, and a null
        // path throws there.
        binaryPath = getIntent().getStringExtra("bin");
        // The 16 passed here is converted from sp to px before use.
        terminalView.setTextSize(SizeUtils.sp2px(16.0F));
        terminalView.setTextColor(getResources().getColor(R.color.terminal__text_color_primary));
        terminalView.requestFocus();

        // Key events from the terminal are handled by TerminalKeyListener, which is given this
        // activity.
        terminalView.setOnKeyListener(new TerminalKeyListener(this));
    }

    private void startTermuxService()
    {
        Intent startIntent = new Intent(this, TermuxService.class);
        startIntent.setAction("com.termux.service_execute");
        startIntent.setData(Uri.fromFile(new File(binaryPath)));

        // The service is started before binding because the bind below passes flags 0 without
        // BIND_AUTO_CREATE. That bind only connects to a service that is already running.
        startService(startIntent);

        if (!bindService(startIntent, this, 0))
        {
            // A failed bind aborts onCreate with an exception instead of leaving the terminal
            // without a session.
            throw new RuntimeException("bindService() failed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);

        setupTerminal();

        startTermuxService();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Must match the bindService in startTermuxService, which uses this activity as the
        // connection.
        unbindService(this);
        // termuxService is set only in onServiceConnected; before the connection arrives the
        // started service is stopped through its intent.
        if (termuxService != null)
        {
            termuxService.stopSelf();
        }
        else
        {
            stopService(new Intent(this, TermuxService.class));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder is a local one, so the service object is reachable directly and used by
        // onDestroy and the callbacks.
        termuxService = ((TermuxService.LocalBinder) service).service;

        // terminalView is assigned in setupTerminal during onCreate, before any bind result can
        // arrive.
        terminalView.attachSession(termuxService.getSession());

        termuxService.sessionCallback = new TerminalSession.SessionChangedCallback()
        {
            @Override
            public void onTextChanged(TerminalSession changedSession)
            {
                terminalView.onScreenUpdated();
            }

            @Override
            public void onSessionFinished(TerminalSession finishedSession)
            {
                // A finished session closes the screen only when the service has marked itself
                // finished.
                if (termuxService.finished)
                {
                    finish();
                }
            }

            @Override
            public void onClipboardText(TerminalSession session, String text)
            {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip has a null label and one plain-text item.
                clipboard.setPrimaryClip(new ClipData(null, new String[]{"text/plain"}, new ClipData.Item(text)));
            }

            @Override
            public void onBell(TerminalSession session)
            {
            }

            @Override
            public void onColorsChanged(TerminalSession session)
            {
            }

            @Override
            public void onTitleChanged(TerminalSession changedSession)
            {

            }
        };
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Redraws whatever the attached session already holds when the screen becomes visible
        // again. Before a session is attached, the view has nothing to draw.
        terminalView.onScreenUpdated();
    }
}
