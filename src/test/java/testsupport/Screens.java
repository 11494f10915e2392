/*
 * Launches a detail activity as the app would: FileProvider's path cache is emptied, write storage
 * permission granted and external storage marked mounted, then the activity is built with img and
 * name extras and the test waits until a given view shows.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Opens a screen as the app does, with storage granted and mounted as a user's phone has it. */
public final class Screens {

    private Screens() {
    }

    /**
     * androidx's FileProvider caches the app's directories for the life of the process. On a phone
     * they never move; Robolectric gives each test new ones, so the cache is dropped first.
     */
    public static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Opens a detail screen on the served picture and waits until the view readyId shows. */
    public static <T extends Activity> T openDetail(Class<T> screen, String img, String name, int readyId) throws Exception {
        // Done before the activity is built, so FileProvider lookups during its setup resolve this
        // test's directories.
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("img", img).putExtra("name", name);
        // setup() takes the activity through create, start, resume and visible; idleUntil then
        // drives the looper until the readyId view is VISIBLE, failing after 20 seconds.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        View ready = activity.findViewById(readyId);
        MainLooper.idleUntil(() -> ready.getVisibility() == View.VISIBLE);
        return activity;
    }
}
