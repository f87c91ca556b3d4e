package io.talnetor.editor.androidterm;

import android.app.NotificationManager;
import android.content.Context;


/** Holds what the terminal service needs to post and remove its foreground notification. */
public final class ServiceNotifier {
    public final TermService service;
    public final NotificationManager notificationManager;
    public int notificationId;

    public ServiceNotifier(TermService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
