package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Stand-in for androidx.core's notification helpers (API 26+): the terminal service's channel. */
public final class NotificationBuilderHelper {
    public static final String CHANNEL_ID = "terminal_service";

    private NotificationBuilderHelper() {
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, "Terminal", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void applyChannelSettings(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static Notification.Builder configureBuilder(Notification.Builder builder) {
        return builder.setChannelId(CHANNEL_ID);
    }
}
