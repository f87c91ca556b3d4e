/*
 * Shows the list of terminal windows in an activity that binds to TermService only while resumed.
 * onCreate inflates the layout, keeps the RecyclerView and wires the toolbar menu. onPause removes
 * the current session callback from the session list's callbacks and update callbacks, clears the
 * callback's list reference, and then unbinds. onStart stretches the window to match its parent in
 * both directions.
 */
package io.talnetor.editor.androidterm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import io.talnetor.editor.node.R;

import compat.ToolbarMenuListener;

import app.binding.ServiceConnectionImpl;

import app.terminal.SessionCallback;

import app.session.SessionList;

public class WindowList extends Activity {
	public static final int DEFAULT_WINDOW;

	static {
		DEFAULT_WINDOW = 0;
	}

	public final ServiceConnectionImpl serviceConnection
			= new ServiceConnectionImpl(this, 2);

	public SessionList sessionList;
	public SessionCallback currentSession;
	public RecyclerView terminalList;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_list_new_window);
		terminalList = findViewById(R.id.terminal_list);
		var toolbar = findViewById(R.id.terminal_window_toolbar);
		((Toolbar) toolbar).setOnMenuItemClickListener(new ToolbarMenuListener(this));
	}

	@Override
	public final void onPause() {
		super.onPause();
		var session = currentSession;
		var list = sessionList;
		if (list != null) {
			list.callbacks.remove(session);
			sessionList.updateCallbacks.remove(session);
		}
		if (session != null) {
			session.setSessionList(null);
		}
		unbindService(serviceConnection);
	}

	@Override
	public final void onResume() {
		super.onResume();
		var intent = new Intent(this, TermService.class);
		// Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the service if it is not
		// running; a failed bind is only logged.
		var bound = bindService(intent, serviceConnection, 1);
		if (!bound) {
			Log.w("spck::Term", "bind to service failed!");
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		var window = getWindow();
		// -1 is MATCH_PARENT, used here for both width and height.
		window.setLayout(-1, -1);
	}

}
