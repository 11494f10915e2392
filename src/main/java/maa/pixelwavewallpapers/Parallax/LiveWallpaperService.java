/*
 * Builds a GL view and renderer per engine in onCreate. Visibility changes then start or stop the
 * sensor, the renderer's task and the GL thread together. Sensor readings and launcher scroll
 * offsets are pushed into the renderer, which asks for frames through the callback it was given.
 * onDestroy releases the sensor, the renderer and the GL thread.
 */
package maa.pixelwavewallpapers.Parallax;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The parallax live wallpaper: the picture Pop stored under pref_key/img_path, drawn by
 * ParallaxRenderer on a GL surface and shifted by the phone's tilt (the rotation sensor, measured
 * from where it was when the wallpaper became visible) and by the home screen's scroll offset.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ParallaxEngine();
    }

    class ParallaxEngine extends Engine implements SensorEventListener {
        private WallpaperGLSurfaceView glView;
        private ParallaxRenderer renderer;
        private SensorManager sensorManager;
        private Sensor rotationSensor;
        private final float[] rotation = new float[9];
        private final float[] orientation = new float[3];
        private float[] reference;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // WallpaperGLSurfaceView overrides getHolder, so the GL view renders into the engine's
            // surface instead of a window of its own.
            glView = new WallpaperGLSurfaceView(LiveWallpaperService.this);
            // The ES 2 context must be chosen before setRenderer, and setRenderMode works only
            // after it; GLSurfaceView enforces this order.
            glView.setEGLContextClientVersion(2);
            // With RENDERMODE_WHEN_DIRTY a frame is drawn only on requestRender, so the renderer
            // gets this callback to ask for frames itself.
            renderer = new ParallaxRenderer(LiveWallpaperService.this, () -> glView.requestRender());
            glView.setRenderer(renderer);
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            renderer.setDepth(30);
            renderer.setSmoothing(3);
            renderer.setZoomFactor(1f, 1f);
            renderer.setQueueEnabled(true);
            // Without a rotation-vector sensor, the tilt input is switched off in the renderer.
            renderer.setGyroEnabled(rotationSensor != null);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Clearing the reference makes the first reading after each return the new zero.
                // The tilt is therefore measured from how the phone is held when the wallpaper
                // comes back.
                reference = null;
                if (rotationSensor != null) {
                    // The listener is registered only while the wallpaper is visible, at the
                    // frequent SENSOR_DELAY_GAME rate.
                    sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
                }
                renderer.start();
                glView.onResume();
            } else {
                // While the wallpaper is hidden, the sensor, the renderer's task and the GL thread
                // are all stopped, so nothing runs off screen.
                sensorManager.unregisterListener(this);
                renderer.cancelTask();
                glView.onPause();
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // xOffset is the launcher's horizontal scroll, from 0 on the first page to 1 on the
            // last. The y offsets and the pixel offsets are not used.
            renderer.setTouchX(xOffset, xOffset);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // getOrientation fills azimuth, pitch and roll, in radians, at indices 0, 1 and 2.
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            SensorManager.getOrientation(rotation, orientation);
            // orientation is refilled on every event, so the reference must be a copy; sharing the
            // array would make every difference zero.
            if (reference == null) reference = orientation.clone();
            // Roll, then pitch, each as a difference from the reference. A roll of 0.3 rad at the
            // first reading and 0.5 rad now gives 0.2 rad, and the first reading itself gives 0
            // and 0.
            renderer.setTiltAngles(orientation[2] - reference[2], orientation[1] - reference[1]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The listener is unregistered here as well as on hiding, so no sensor events reach a
            // destroyed renderer.
            sensorManager.unregisterListener(this);
            renderer.destroy();
            glView.onDestroy();
        }

        /** A GLSurfaceView that draws into the wallpaper engine's surface. */
        private class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            void onDestroy() {
                // GLSurfaceView stops its render thread in onDetachedFromWindow. This view is not
                // attached to a window, so calling it directly is what stops the thread here.
                super.onDetachedFromWindow();
            }
        }
    }
}
