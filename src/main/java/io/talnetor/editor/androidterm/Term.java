package io.talnetor.editor.androidterm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import app.background.BackgroundTask;
import app.binding.ServiceConnectionImpl;
import app.session.SessionList;
import app.terminal.SessionCallback;

import io.talnetor.editor.node.R;

import session.TermSession;

/**
 * The terminal screen. Started with the extras uid, homeDir, initialCommand and optionally
 * closeOnFinishTask, it sets up the environment, then starts and binds TermService, which opens
 * the session; it shows one view per session of the service and closes when none is left.
 */
public class Term extends Activity implements SessionList.Callback {
    /** The session that terminal screens show; the service and the window list set it. */
    public static int currentSessionIndex;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ServiceConnectionImpl connection = new ServiceConnectionImpl(this, 1);
    public final TermEnvironment environment = new TermEnvironment();
    public TermService termService;
    public SessionList sessionList;
    public SessionCallback sessionAdapter;
    public TermViewFlipper viewFlipper;
    public View mainView;
    public TermSettings settings;
    public boolean sessionOption;
    public boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.term_activity);
        mainView = findViewById(R.id.term_main);
        viewFlipper = findViewById(R.id.view_flipper);
        ProgressBar progress = findViewById(R.id.progress);
        // The environment is set off the main thread; BackgroundTask then calls back here.
        String base = getFilesDir().getAbsolutePath() + "/";
        new Thread(new BackgroundTask(this, null, base, progress, this, 1)).start();
    }

    /** Reads the settings that new sessions take. */
    public void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        settings = new TermSettings(prefs.getString("shell", TermSettings.DEFAULT_SHELL), environment.variables);
        sessionOption = prefs.getBoolean("utf8_by_default", true);
    }

    /** Called on the set-up thread once every variable is set; the service starts on the main thread. */
    public void onEnvironmentReady() {
        runOnUiThread(this::startTermService);
    }

    private void startTermService() {
        Intent intent = new Intent(this, TermService.class);
        intent.putExtras(getIntent());
        startService(intent);
        bound = bindService(intent, connection, BIND_AUTO_CREATE);
    }

    public void populateSessions() {
        sessionList = termService.sessionList;
        if (!sessionList.callbacks.contains(this)) {
            sessionList.callbacks.add(this);
        }
    }

    /** One view per session, in list order, showing the current session. */
    public void refreshViews() {
        viewFlipper.removeAllViews();
        for (TermSession session : sessionList) {
            session.finishCallback = termService;
            viewFlipper.addView(new TermView(this, session));
        }
        int count = sessionList.size();
        if (count > 0) {
            viewFlipper.showSession(Math.max(0, Math.min(currentSessionIndex, count - 1)));
        }
    }

    @Override
    public void onUpdate() {
        // The screen closes when its last session has finished.
        if (sessionList.isEmpty()) {
            finish();
        } else {
            refreshViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session chosen in the window list shows on return.
        if (sessionList != null) {
            refreshViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sessionList != null) {
            sessionList.callbacks.remove(this);
        }
        if (bound) {
            unbindService(connection);
        }
    }
}
