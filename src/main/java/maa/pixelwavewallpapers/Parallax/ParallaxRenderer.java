/*
 * Draws one image as an OpenGL ES 2.0 texture and pans the camera for a parallax effect driven by
 * touch position and tilt angles. The GL thread calls onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame. A surface change sets a flag, and the next frame then reloads the bitmap from the
 * "img_path" preference. After start, a single-thread scheduler runs animateStep every 16 ms: it
 * eases the offsets toward the tilt targets, takes one queued touch position, posts the normalised
 * offset on the EventBus and asks the RedrawListener for a frame. destroy shuts the scheduler
 * down, so start cannot schedule again afterwards.
 */
package maa.pixelwavewallpapers.Parallax;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.commons.collections4.QueueUtils;
import org.apache.commons.collections4.queue.CircularFifoQueue;

import org.greenrobot.eventbus.EventBus;

class ParallaxRenderer implements GLSurfaceView.Renderer {
    private final Context context;
    private final float[] mvpMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    /**
     * Parallax strength set by setDepth; it scales the tilt targets, the camera distance and the
     * normalisation of posted offsets.
     */
    private float depth;
    private final float defaultZoom = 1;
    private float zoom, zoomFactor = 1, cameraZ, maxOffsetX, aspectRatio, imageAspect;
    private TiledTexture texture;
    private int viewportHeight;
    /**
     * offsetX/Y are the eased camera offsets and targetX/Y the tilt targets they approach; touchX
     * runs from 0 to 1 with 0.5 at the centre.
     */
    private float offsetX, offsetY, targetX,targetY, touchX = 0.5f, lastTouchX = 0.5f;
    private boolean useGyro;
    private boolean queueEnabled = true;
    /**
     * Holds the latest 10 touch positions; when it is full, offering a new one evicts the oldest.
     * One entry is consumed per animation step. Touches offer on the UI thread while the
     * scheduler thread polls, so the queue is synchronized.
     */
    private Queue<Float> offsetQueue = QueueUtils.synchronizedQueue(new CircularFifoQueue<>(10));
    private int smoothing = 3;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> animationTask;
    /**
     * Set from setters and onSurfaceChanged, and consumed in onDrawFrame so that texture work runs
     * on the GL thread.
     */
    private boolean needsTextureReload;
    private RedrawListener listener;
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            animateStep();
        }
    };


    ParallaxRenderer(Context context, RedrawListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Crops or scales the decoded image so its height is at most 1.1 viewports, and records its
     * aspect for updateZoom. Example on a 1080x1920 viewport (aspect 0.5625) with a 1000x2000
     * image (aspect 0.5): the narrow branch keeps height 1000/0.5625 = 1777 and starts at row
     * (int)(222.2)/2 = 111. Because 1777 <= 2112, the crop is returned unscaled.
     */
    private Bitmap decodeScaledBitmap(InputStream inputStream) {
        Bitmap src = BitmapFactory.decodeStream(inputStream);
        if (src == null) {
            return null;
        }
        float aspect = (float) src.getWidth() / src.getHeight();
        imageAspect = aspect;
        float screenAspect = aspectRatio;

        if (aspect < screenAspect) {
            zoom = defaultZoom;
            // Image is narrower than screen: crop top & bottom
            int targetH = (int) (src.getWidth() / screenAspect);
            // The cast applies to the difference and the division by 2 is integer, so the crop
            // starts half the excess down.
            int dy = (int) (src.getHeight() - src.getWidth() / screenAspect) / 2;
            Bitmap cropped = Bitmap.createBitmap(src, 0, dy, src.getWidth(), targetH);
            src.recycle();
            if (cropped.getHeight() > viewportHeight * 1.10) {
                targetH = (int) (viewportHeight * 1.10);
                int targetW = (int) (viewportHeight * 1.10 * screenAspect);
                Bitmap resized = Bitmap.createScaledBitmap(cropped, targetW, targetH, true);
                cropped.recycle();
                return resized;
            }
            return cropped;
        } else {
            // Image is wider: scale down if too tall, allow side overflow
            if (src.getHeight() > viewportHeight * 1.10) {
                int scaledH = (int) (viewportHeight * 1.10);
                int scaledW = (int) (viewportHeight * 1.10 * aspect);
                Bitmap resized = Bitmap.createScaledBitmap(src, scaledW, scaledH, true);
                src.recycle();
                return resized;
            }
        }
        return src;
    }

    /**
     * Runs on the GL thread from onDrawFrame, releases any previous texture and builds a new one
     * from the file path saved under "img_path".
     */
    private void loadTexture() {
        if (texture != null) {
            texture.destroy();
        }
        InputStream inputStream = null;
        SharedPreferences prefs = context.getSharedPreferences("pref_key",0);
        String path = null;
        if(prefs.contains("img_path")){
            path = prefs.getString("img_path",null);
        }
        try {
            inputStream = new FileInputStream(new File(path));
        } catch (Exception e) {
            // This runs on the GL thread, which has no Looper to show a toast from.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "path null", Toast.LENGTH_SHORT).show());
        }
        texture = new TiledTexture(decodeScaledBitmap(inputStream), context);
        updateZoom();
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.gc();
        Log.d("LiveWallpaperRenderer", "loadTexture");
    }

    /**
     * Picks a zoom from the image and screen aspects and then derives the pan range and camera
     * distance. Example with aspect 0.5625 and zoomFactor 1: the threshold is 0.5625 × 4/3 = 0.75.
     * An image of aspect 1.0 gives zoom 1.333 and maxOffsetX 0.1875, one of 0.7 gives 0.7/0.5625 =
     * 1.244, and one under 0.5625 gives 1 with no pan.
     */
    private void updateZoom() {
        if (zoomFactor > 0) {
            if (imageAspect > aspectRatio * (1 + 1f / (zoomFactor * 3))) {
                zoom = 1f + 1f / (zoomFactor * 3);
            } else if (imageAspect < aspectRatio) {
                zoom = 1f;
            } else {
                zoom = imageAspect / aspectRatio;
            }
        } else {
            zoom = defaultZoom;
        }
          maxOffsetX = (zoom - 1f) * aspectRatio;
        // Para pantallas verticales (aspectRatio < 1), alejar la cámara más
        if (aspectRatio < 1f) {
            // Example at depth 0.18 in portrait: cameraZ = -1 + 0.18/0.5625 = -0.68.
            cameraZ = -1f + depth / aspectRatio;
        } else {
            cameraZ = -1f + depth * aspectRatio;
        }
    }

    /**
     * Runs on the scheduler thread, not the GL thread, so it only changes fields and asks for a
     * redraw.
     */
    private void animateStep() {
        boolean redraw = false;
        if (Math.abs(offsetX - targetX) > 0.0001 || Math.abs(offsetY - targetY) > 0.0001) {
            // Each step covers 1/smoothing of the remaining distance. With smoothing 3 and a gap
            // of 0.09 the offset goes to 0.03, then 0.05, and stops once within 0.0001.
            offsetX += (targetX - offsetX) / (smoothing * 1.0f);
            offsetY += (targetY - offsetY) / (smoothing * 1.0f);
            redraw = true;

            // Dividing by depth undoes the depth factor in setTiltAngles, leaving roughly the sine
            // of the angle, which ClampedPoint limits to [-1, 1].
            EventBus.getDefault().post(new ClampedPoint(offsetX / depth, offsetY / depth));
        }

        // Queued touches replay at one per 16 ms step. A clear from the UI thread can empty the
        // queue at any time, so an empty poll is checked for.
        Float queued = offsetQueue.poll();
        if (queued != null) {
            touchX = queued;
            redraw = true;
        }

        if (redraw) {
            listener.requestRedraw();
        }
    }

    void destroy() {
        if (texture != null) {
            texture.destroy();
        }
        cancelTask();
        scheduler.shutdown();
    }

    void setDepth(int percent) {
        // Maps 0..100 percent to a depth from 0.03 to 0.33, e.g. 50 gives 0.18.
        depth = (float) percent * 0.003f + 0.03f;
        updateZoom();
        listener.requestRedraw();
    }

    void setGyroEnabled(boolean value) {
        useGyro = value;
        needsTextureReload = true;
        listener.requestRedraw();
    }



    void setTouchX(float value, float normalizedValue) {
        if (queueEnabled) {
            lastTouchX = value;
            // With the queue enabled, positions are replayed one per animation step instead of
            // jumping straight to the newest.
            offsetQueue.offer(value);
        } else {
            lastTouchX = value;
        }
    }

    /**
     * updateZoom runs only on a real change, so repeated equal values do not recompute the camera.
     */
    void setZoomFactor(float value, float normalizedValue) {
        if (zoomFactor != value) {
            zoomFactor = value;
            updateZoom();
        }
    }

    void setTiltAngles(float y, float p) {
        targetX = (float) (depth * Math.sin(y));
        targetY = (float) (depth * Math.sin(p));
    }

    /**
     * Enabling replays the last recorded touch; disabling drops pending touches and queues 0.5,
     * which brings the view back to the centre.
     */
    void setQueueEnabled(boolean value) {
        queueEnabled = value;
        if (queueEnabled) {
            offsetQueue.offer(lastTouchX);
        } else {
            offsetQueue.clear();
            offsetQueue.offer(0.5f);
        }
    }

    void start() {
        cancelTask();
        // 16 ms is about 60 steps per second; any earlier task is cancelled first so only one
        // runs.
        animationTask = scheduler.scheduleAtFixedRate(frameTask, 0, 16, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (needsTextureReload) {
            loadTexture();
            needsTextureReload = false;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // touchX 0 gives +maxOffsetX, 0.5 gives 0 and 1 gives -maxOffsetX, so the pan stays within
        // the zoomed overflow.
        float currentOffsetX = offsetX + (-1 * (2 * touchX - 1)) * maxOffsetX;
        float currentOffsetY = offsetY;
        // Eye and target share x and y, so the camera shifts sideways without turning.
        Matrix.setLookAtM(viewMatrix, 0,
                currentOffsetX, currentOffsetY, cameraZ,
                currentOffsetX, currentOffsetY, 0f,
                0f, 1f, 0f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        texture.draw(mvpMatrix);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        if (height == 0) height = 1;
        aspectRatio = (float) width / height;
        viewportHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The horizontal half-extent is 0.1 times the aspect ratio, so the image is not stretched;
        // the near plane is at 0.1 and the far plane at 2.
        Matrix.frustumM(projectionMatrix, 0,
                -0.1f * aspectRatio, 0.1f * aspectRatio,
                -0.1f, 0.1f,
                0.1f, 2f);
        needsTextureReload = true;
        listener.requestRedraw();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_BLEND);
        // Colour blends by source alpha, while the alpha channel adds source and destination.
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // The shader program must be built here while the GL context is current, before any draw.
        TiledTexture.initProgram();
    }

    interface RedrawListener {
        void requestRedraw();
    }

    void setSmoothing(int value) {
        smoothing = value;
    }

    void cancelTask() {
        if (animationTask != null) {
            // Passing true lets a step that is already running be interrupted.
            animationTask.cancel(true);
        }
    }

    /**
     * Offsets posted on the EventBus, each axis clamped to [-1, 1], e.g. (1.4, -0.2) becomes (1,
     * -0.2).
     */
    public static class ClampedPoint {
        float clampedX, clampedY;

        public ClampedPoint(float x, float y) {
            if (x > 1) {
                clampedX = 1;
            } else if (x < -1) {
                clampedX = -1;
            } else {
                clampedX = x;
            }
            if (y > 1) {
                clampedY = 1;
            } else if (y < -1) {
                clampedY = -1;
            } else {
                clampedY = y;
            }
        }
    }
}
