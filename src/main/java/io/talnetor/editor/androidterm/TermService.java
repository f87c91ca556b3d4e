/*
 * Runs as a foreground service that holds the terminal session list and opens sessions from start
 * intents. onCreate builds the list and an ongoing notification with id 1, creating a channel on
 * API 26 and above. onDestroy removes the notification and finishes every session. onStartCommand
 * opens a session from the intent's extras, or keeps the intent in pendingIntent while no session
 * factory is set. Sessions report back through onSessionFinish, which drops them from the list,
 * and onTaskFinished, which finishes them.
 */
package io.talnetor.editor.androidterm;

import androidx.core.app.NotificationBuilderHelper;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.core.CallbackHolder;

import io.talnetor.editor.node.R;

import java.nio.charset.StandardCharsets;

import app.terminal.TermBinder;


import app.session.SessionList;

import session.ServiceHost;
import session.SessionHost;
import session.TermSession;

public class TermService extends Service implements SessionHost, ServiceHost {
	/**
	 * Returned from onBind to every client that binds.
	 */
	public final TermBinder binder = new TermBinder(this);
	public ServiceNotifier notificationHelper;
	public SessionList sessionList;
	/**
	 * Null until assigned from outside; until then start intents are only stored, not opened.
	 */
	public CallbackHolder sessionFactory;
	public Intent pendingIntent;

	public final void openSession(Intent intent) {
		var basePath = intent.getStringExtra("homeDir");
		var command = intent.getStringExtra("initialCommand");
		var distro = intent.getStringExtra("uid");

		// Both uid and homeDir extras are required; an intent missing either is ignored without
		// any session being opened.
		if (distro == null || basePath == null) {
			return;
		}
		// With closeOnFinishTask set, the service itself becomes the session's callback, so
		// onTaskFinished finishes the session when its task ends.
		var callback = intent.getBooleanExtra("closeOnFinishTask", false)
				? this
				: null;

		// With an empty list the new session is added but Term.currentSessionIndex is not changed.
		if (sessionList.size() == 0) {
			sessionList.addSession(sessionFactory.createTermSession(distro, basePath, command, callback));
			return;
		}
		boolean shouldSkip = false;
		var itr = sessionList.iterator();
		// Only a session with the same home directory and uid is reused; with a command it must
		// also have no running tasks, so a busy match is passed over and the search goes on.
		while (itr.hasNext()) {
			var sess = (TermSession) itr.next();
			if (!sess.homeDir.equals(basePath)) {
				continue;
			}
			var uid = sess.uid;
			if (command != null) {
				boolean isRunning = sess.runningTaskCount > 0;

				if (!isRunning && distro.equals(uid)) {
					sess.closeOnFinishCallback = callback;
					// An empty command writes nothing, yet the idle session is still selected and
					// its close-on-finish callback replaced.
					if (command.length() > 0) {
						// The carriage return submits the line, so command "ls" is sent as the
						// three bytes l, s, \r.
						var bytes = command.concat("\r").getBytes(StandardCharsets.UTF_8);
						sess.write(bytes, bytes.length);
					}
					var index = sessionList.indexOf(sess);
					if (index >= 0) {
						Term.currentSessionIndex = index;
					}
					shouldSkip = true;
					break;
				}
			}
			// Without a command, a matching session is selected even if it has tasks running.
			if (command == null && distro.equals(uid)) {
				var index = sessionList.indexOf(sess);
				if (index >= 0) {
					Term.currentSessionIndex = index;
				}
				shouldSkip = true;
				break;
			}
		}

		// No reusable session: a new one is appended and selected, and the index check guards
		// against indexOf returning -1.
		if (!shouldSkip) {
			var sess = sessionFactory.createTermSession(distro, basePath, command, callback);
			sessionList.addSession(sess);
			var index = sessionList.indexOf(sess);
			if (index >= 0) {
				Term.currentSessionIndex = index;
			}
		}
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public final void onCreate() {
		this.notificationHelper = new ServiceNotifier(this);
		sessionList = new SessionList();

		var serviceNotifier = this.notificationHelper;
		var variable = Build.VERSION.SDK_INT;
		var manager = serviceNotifier.notificationManager;
		var service = serviceNotifier.service;

		Notification notif;
		// API 26 and above require a notification channel; it is registered with the manager just
		// before the service enters the foreground.
		if (variable >= 26) {
			var notificationChannel = NotificationBuilderHelper.createChannel();

			NotificationBuilderHelper.configureChannel(notificationChannel);

			NotificationBuilderHelper.applyChannelSettings(notificationChannel);

			var builder = new Notification.Builder(service);
			builder
					.setSmallIcon(R.drawable.ic_launcher_foreground)
					.setContentText(service.getString(R.string.service_notify_text))
					.setContentTitle(service.getString(R.string.application_terminal))
					.setCategory("service");

			var configuredBuilder = NotificationBuilderHelper.configureBuilder(builder);

			notif = configuredBuilder.setWhen(java.lang.System.currentTimeMillis())
					.build();
			// flag 0x00000002 = FLAG_ONGOING_EVENT
			notif.flags = notif.flags | 0x00000002;

			manager.createNotificationChannel(notificationChannel);
			service.startForeground(1, notif);
		} else {
			var builder = new Notification.Builder(service);
			notif = builder
					.setSmallIcon(R.drawable.ic_launcher_foreground)
					.setContentText(service.getString(R.string.service_notify_text))
					.setContentTitle(service.getString(R.string.application_terminal))
					.setCategory("service")
					.setWhen(java.lang.System.currentTimeMillis())
					.build();
			notif.flags = notif.flags | 0x00000002;
			service.startForeground(1, notif);
			manager.notify(1, notif);
		}

		// Records id 1 so that onDestroy cancels the same notification it started with.
		serviceNotifier.notificationId = 1;
		Log.d("spck::Term", "TermService started");
	}

	@Override
	public final void onDestroy() {
		var helper = this.notificationHelper;
		helper.service.stopForeground(true);
		helper.notificationManager.cancel(helper.notificationId);

		// Each session's finishCallback is cleared before it is finished, and the list is emptied
		// afterwards in one call.
		for (TermSession sess : (Iterable<TermSession>) sessionList) {
			sess.finishCallback = null;
			sess.finish();
		}
		sessionList.clear();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		if (sessionFactory == null) {
			pendingIntent = intent;
		} else {
			openSession(intent);
		}

		// 1 is Service.START_STICKY, so the system may restart the service after killing it.
		return 1;
	}

	@Override
	public final void onSessionFinish(TermSession session) {
		// A finished session leaves the list; the list's callbacks refresh or close the screens.
		sessionList.remove(session);
	}

	@Override
	public final void onTaskFinished(TermSession session) {
		// A close-on-finish task has ended: its session is finished with it.
		session.finish();
	}
}
