// Replacement for androidx.core.app.NotificationCompat: it hands on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Each setter goes straight to one platform Notification.Builder, which takes the channel ID only
 * from Android O on.
 */
public class NotificationCompat
{
    public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;

    public static class Builder
    {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId)
        {
            this.builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon)
        {
            this.builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title)
        {
            this.builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text)
        {
            this.builder.setContentText(text);
            return this;
        }

        public Builder setPriority(int priority)
        {
            this.builder.setPriority(priority);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent)
        {
            this.builder.setContentIntent(intent);
            return this;
        }

        public Builder setSound(Uri sound)
        {
            this.builder.setSound(sound);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel)
        {
            this.builder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification build()
        {
            return this.builder.build();
        }
    }
}
