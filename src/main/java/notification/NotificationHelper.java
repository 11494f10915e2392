/*
 * Creates the channel each time it is constructed, then hands out builders bound to that channel.
 * The NotificationManager is fetched once and cached. The returned builder is not built yet, so
 * more settings can be added before it is posted.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.net.Uri;

import resources.IconRes;

/**
 * Builds the push notifications on their own channel. The small icon is the resource id the
 * message names, or the app's notification icon when it names none.
 */
public class NotificationHelper extends ContextWrapper {
    private static final String CHANNEL_ID = "pixelwave_messages";
    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        // Creating a channel with an existing id does not duplicate it, so a helper can be made
        // per message. NotificationChannel needs API 26 or later.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT);
        getManager().createNotificationChannel(channel);
    }

    public Notification.Builder getNotificationBuilder(String title, String body, PendingIntent contentIntent, Uri sound, String icon) {
        // icon must be a decimal resource id, and other text makes parseInt throw
        // NumberFormatException. A null icon falls back to IconRes.iconId.
        int smallIcon = icon != null ? Integer.parseInt(icon) : IconRes.iconId;
        // Auto-cancel removes the notification when it is tapped, and the sound is played with
        // notification usage.
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                .setAutoCancel(true);
    }

    public NotificationManager getManager() {
        // Looked up on first use, then cached.
        if (manager == null) manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }
}
