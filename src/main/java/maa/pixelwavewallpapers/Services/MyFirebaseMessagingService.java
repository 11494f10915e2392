/*
 * Turns the data fields "user", "icon", "title" and "body" of each incoming Firebase message into
 * a system notification that opens MainActivity with "user" as the "userid" extra. On API 26
 * (Android O) and above, NotificationHelper builds the notification; below that,
 * NotificationCompat builds it here. In both paths the digits of "user" serve as the PendingIntent
 * request code and the notification id.
 */
package maa.pixelwavewallpapers.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import maa.pixelwavewallpapers.Activities.MainActivity;

import notification.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotification(message);
        } else {
            showLegacyNotification(message);
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {
        // getData() maps field names to strings, so any field the message lacks comes back null.
        String user = remoteMessage.getData().get("user");
        String icon = remoteMessage.getData().get("icon");
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        remoteMessage.getNotification();
        // Keeps only the digits of "user", e.g. "user42" gives 42, and no digits give 0. More
        // digits than fit in an int throw NumberFormatException.
        int userNumber = (user != null) ? Integer.parseInt("0" + user.replaceAll("[\\D]", "")) : 0;

        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished so it ends up on top.
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userid", user);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // userNumber is the request code, so each user gets a separate one-shot PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, userNumber, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationHelper helper = new NotificationHelper(this);
        Notification.Builder builder = helper.getNotificationBuilder(title, body, pendingIntent, defaultSound, icon);

        // userNumber comes from a digits-only string, so it is never negative. A new message for
        // the same user replaces that user's earlier notification.
        int id = userNumber > 0 ? userNumber : 0;
        helper.getManager().notify(id, builder.build());
    }

    private void showLegacyNotification(RemoteMessage remoteMessage) {
        String user = remoteMessage.getData().get("user");
        String icon = remoteMessage.getData().get("icon");
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        remoteMessage.getNotification();
        // Unlike showNotification, a message without "user" posts nothing here.
        if (user != null) {
            int userNumber = Integer.parseInt("0" + user.replaceAll("[\\D]", ""));

            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userid", user);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, userNumber, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = null;
            // icon must be a decimal resource id. Without it no builder is made and nothing is
            // posted, and a non-numeric value throws NumberFormatException.
            if (icon != null) {
                // The constructor without a channel is enough because this method runs only below
                // API 26, where notification channels do not exist.
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(Integer.parseInt(icon))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setContentIntent(pendingIntent);
            }

            // getSystemService can return null, and the check below skips posting in that case.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int id = userNumber > 0 ? userNumber : 0;
            if (manager != null && notificationBuilder != null) {
                manager.notify(id, notificationBuilder.build());
            }
        }
    }
}
