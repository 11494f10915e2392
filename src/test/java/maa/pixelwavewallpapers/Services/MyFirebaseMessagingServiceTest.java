/*
 * A data message, delivered as the messaging-event intent, must become notification 42. That
 * notification must carry the message's title, body and small icon, and its tap intent must open
 * MainActivity with the sender as "userid".
 */
package maa.pixelwavewallpapers.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import maa.pixelwavewallpapers.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import resources.IconRes;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aDataMessageBecomesANotificationThatOpensTheMainScreen() {
        // The icon travels as the decimal string of a resource id, the way a data payload carries
        // it.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("user", "user42").putExtra("icon", String.valueOf(IconRes.iconId))
                .putExtra("title", "New wallpapers").putExtra("body", "Ten new pixel walls");
        // startCommand hands the intent to the service as the system would, so
        // FirebaseMessagingService dispatches it to the service's message handling.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(42);
        assertEquals("New wallpapers", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new pixel walls", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(IconRes.iconId, shown.getSmallIcon().getResId());
        // The shadow PendingIntent exposes the Intent it wraps, so the target class and extras can
        // be checked.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The message's "user" value must reappear under the key "userid".
        assertEquals("user42", opens.getStringExtra("userid"));
    }
}
