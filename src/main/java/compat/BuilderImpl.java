package compat;

import android.app.Notification;
import android.os.Build;

/** Builds the framework notification from a {@link NotificationCompat.Builder}'s fields. */
public class BuilderImpl {
    private final NotificationCompat.Builder builder;

    public BuilderImpl(NotificationCompat.Builder builder) {
        this.builder = builder;
    }

    public Notification build() {
        Notification.Builder framework = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(builder.context, builder.channelId)
                : new Notification.Builder(builder.context);
        Notification notification = framework.setSmallIcon(builder.notification.icon)
                .setContentTitle(builder.contentTitle)
                .setContentText(builder.contentText)
                .setContentIntent(builder.contentIntent)
                .build();
        notification.flags |= builder.notification.flags;
        return notification;
    }
}
