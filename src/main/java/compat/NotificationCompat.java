package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/** The notification fields that the app sets before {@link BuilderImpl} builds the notification. */
public class NotificationCompat {

    public static class Builder {
        final Context context;
        final String channelId;
        public final Notification notification = new Notification();
        public CharSequence contentTitle;
        public CharSequence contentText;
        public PendingIntent contentIntent;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        /** Gives back the text to show. */
        public static CharSequence toCharSequence(CharSequence text) {
            return text;
        }
    }
}
