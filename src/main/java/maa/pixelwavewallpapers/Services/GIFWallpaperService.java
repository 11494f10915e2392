/*
 * Live wallpaper that plays an animated GIF, decoded with Movie from the file WallpaperFiles
 * provides. GifEngine reads a playback speed from the "PIXEL" preferences and listens for changes,
 * decoding the file again when "GIF_ID" or "GIF_SPEED" changes. While visible, drawFrame draws the
 * current frame stretched to the surface, advances the movie time and posts itself again. Hiding
 * or destroying the surface removes the pending callback.
 */
package maa.pixelwavewallpapers.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;

import app.wallpaper.WallpaperFiles;

public class GIFWallpaperService extends WallpaperService {
    private final int frameDelay = 20;

    private GifEngine engine;

    @Override
    public Engine onCreateEngine() {
        engine = new GifEngine();
        return engine;
    }

    class GifEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        float speed;
        private Movie movie;
        private long startTime;
        private boolean visible;
        private Handler handler;
        private final Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        public GifEngine() {
            SharedPreferences prefs = getSharedPreferences("PIXEL", Context.MODE_PRIVATE);
            speed = prefs.getFloat("GIF_SPEED", 1.0f);
            prefs.registerOnSharedPreferenceChangeListener(this);
            File file = WallpaperFiles.getTempWallpaperFile(getApplicationContext());
            // Movie.decodeFile returns null for a file it cannot decode. drawFrame then throws
            // before reposting, the Throwable is swallowed, and frames resume only when the engine
            // next becomes visible.
            movie = Movie.decodeFile(file.getAbsolutePath());
            handler = new Handler();
            // Never reset, so a movie decoded again after a preference change continues on the
            // same elapsed clock.
            startTime = android.os.SystemClock.uptimeMillis();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(frameRunnable);
            } else {
                handler.removeCallbacks(frameRunnable);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(frameRunnable);
            SharedPreferences prefs = getSharedPreferences("PIXEL", Context.MODE_PRIVATE);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    // Separate x and y scales stretch the GIF to fill the surface without keeping
                    // its aspect ratio.
                    float scaleX = canvas.getWidth() / (float) movie.width();
                    float scaleY = canvas.getHeight() / (float) movie.height();
                    canvas.scale(scaleX, scaleY);
                    movie.draw(canvas, 0, 0);
                    canvas.restore();
                    long now = SystemClock.uptimeMillis();
                    // Elapsed milliseconds times speed, wrapped to the duration: 3000 ms at speed
                    // 1.5 on a 2000 ms GIF gives 4500 % 2000 = 500. The frame drawn above used the
                    // previous time, so this time appears on the next call.
                    movie.setTime((int) (((now - startTime) * speed) % movie.duration()));
                    handler.removeCallbacks(frameRunnable);
                }
                if (visible) {
                    // A 1 ms delay redraws as fast as the looper allows, and the loop stops once
                    // visible is cleared.
                    handler.postDelayed(frameRunnable, 1L);
                }
            } catch (Throwable t) {
                // ignore
            } finally {
                // Posted even when drawing failed, so the surface is not left locked.
                if (canvas != null) holder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key == null) return;
            if (key.equals("GIF_ID") || key.equals("GIF_SPEED")) {
                speed = prefs.getFloat("GIF_SPEED", 1.0f);
                File file = WallpaperFiles.getTempWallpaperFile(getApplicationContext());
                movie = Movie.decodeFile(file.getAbsolutePath());
            }
        }
    }
}
