/*
 * Two paths of the parallax wallpaper are tested. First, the engine is driven with rotation-vector
 * sensor events and must publish ClampedPoint offsets on the default EventBus that ease towards
 * the sine of the roll, then stop listening when hidden. Second, the renderer is driven directly:
 * it must toast when no picture is stored, and once a picture path is saved it must derive its
 * horizontal pan from the picture's and the screen's shapes. The test registers itself on the bus
 * so that offsets collects every published point. It unregisters in a finally block, or the bus
 * would keep this instance for later tests.
 */
package maa.pixelwavewallpapers.Parallax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import testsupport.EngineSurface;
import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
    /**
     * A copy-on-write list lets the subscriber append on whatever thread posts the event while the
     * polling lambda reads it on the test thread.
     */
    private final List<ParallaxRenderer.ClampedPoint> offsets = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onOffset(ParallaxRenderer.ClampedPoint point) {
        // With the default thread mode this runs on the posting thread, so every point arrives in
        // posting order.
        offsets.add(point);
    }

    @Test
    public void tiltingThePhoneEasesThePictureTowardsTheTiltAndHidingStopsIt() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The shadow SensorManager only offers sensors added to it, so without these two lines the
        // engine would find no rotation-vector sensor to register with.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        EventBus.getDefault().register(this);
        try {
            WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
            EngineSurface.attach(engine, false, 100, 160);
            // The engine is itself the SensorEventListener, and it registered while attach made it
            // visible.
            assertTrue(shadowOf(sensors).hasListener((android.hardware.SensorEventListener) engine));

            // level first, then rolled to the right by 0.5 rad: the picture eases to sin(0.5)
            shadowOf(sensors).sendSensorEventToListeners(rotationEvent(rotation, 0f));
            shadowOf(sensors).sendSensorEventToListeners(rotationEvent(rotation, 0.5f));
            // sin(0.5) is about 0.479, so the eased x must come within 0.01 of that. Checking
            // isEmpty first keeps last() from reading an empty list.
            MainLooper.idleUntil(() -> !offsets.isEmpty() && Math.abs(last().clampedX - Math.sin(0.5)) < 0.01);
            // The roll is only about the phone's long axis, so the vertical offset must stay at
            // zero.
            assertEquals(0f, last().clampedY, 0.01f);

            engine.onVisibilityChanged(false);
            // Becoming invisible must unregister the listener, so no further sensor events reach a
            // hidden engine.
            assertTrue(!shadowOf(sensors).hasListener((android.hardware.SensorEventListener) engine));
            engine.onDestroy();
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void theStoredPictureSetsThePanAndAMissingOneIsToldAndNotDrawn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The second argument is a no-op Runnable, so nothing is triggered by the renderer calling
        // it.
        ParallaxRenderer renderer = new ParallaxRenderer(context, () -> { });
        renderer.onSurfaceCreated(null, null);
        // the host's GL answers 0 for the largest texture; a phone's GPU answers 4096 or so
        Field largest = TiledTexture.class.getDeclaredField("maxTextureSize");
        largest.setAccessible(true);
        // The field is static, set on null and shared by every TiledTexture, so it must be put
        // back after the test changes it.
        largest.setInt(null, 4096);
        // GLSurfaceView's GL thread runs the renderer, and it has no Looper
        onGlThread(() -> {
            renderer.onSurfaceChanged(null, 100, 200);
            renderer.onDrawFrame(null);
        });
        // The toast was posted from the looper-less thread, and only appears once the main looper
        // runs its queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("path null", ShadowToast.getTextOfLatestToast());

        // a picture four times wider than high on a 1:2 screen zooms by 4/3 and pans a sixth
        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        File file = new File(context.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the next draw already sees the
        // stored path under "img_path".
        context.getSharedPreferences("pref_key", 0).edit().putString("img_path", file.getAbsolutePath()).commit();
        // Resetting here makes the count below measure only the draw with a stored picture.
        ShadowToast.reset();
        renderer.onSurfaceChanged(null, 100, 200);
        renderer.onDrawFrame(null);
        assertEquals(0, ShadowToast.shownToastCount());
        Field pan = ParallaxRenderer.class.getDeclaredField("maxOffsetX");
        pan.setAccessible(true);
        // maxOffsetX is private, so it is read by reflection and compared with 1/6 to within
        // 0.001.
        assertEquals(1f / 6, pan.getFloat(renderer), 0.001f);
        renderer.destroy();

        // a picture larger than the largest texture is cut into tiles that stay inside it
        largest.setInt(null, 64);
        // With a 64 px limit, a 150x100 bitmap needs at least three tiles across and two down. The
        // check is that building and freeing them completes without an exception.
        new TiledTexture(Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888), context).destroy();
        // The static limit is restored so later code sees the phone-sized value again.
        largest.setInt(null, 4096);
    }

    private static void onGlThread(Runnable work) throws Exception {
        // The one-element array lets the lambda hand its failure back, since a captured local
        // cannot be assigned.
        Throwable[] failure = new Throwable[1];
        Thread gl = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        gl.start();
        // join waits for the work to finish, so the failure slot is final when read.
        gl.join();
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    private ParallaxRenderer.ClampedPoint last() {
        // This throws on an empty list, so callers check isEmpty first.
        return offsets.get(offsets.size() - 1);
    }

    /** A rotation vector for a roll about the phone's long axis. */
    private static SensorEvent rotationEvent(Sensor sensor, float roll) {
        // A rotation by r about the y axis is the quaternion (0, sin(r/2), 0, cos(r/2)). Roll 0
        // gives (0, 0, 0, 1), the level pose.
        SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sensor)
                .setValues(new float[]{0f, (float) Math.sin(roll / 2), 0f, (float) Math.cos(roll / 2)})
                .build();
        return event;
    }
}
