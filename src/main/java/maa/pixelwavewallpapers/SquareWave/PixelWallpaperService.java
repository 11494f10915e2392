/*
 * Live wallpaper that draws an animated grid of square cells with MosaicRenderer on the wallpaper
 * surface's Canvas. PixelEngine reads grayscale, border, touch mode, pixel size and frame delay
 * from the default shared preferences, with defaults from resources, and forwards later changes to
 * the renderer. Once the surface exists the renderer is initialised with the screen size, and a
 * Handler loop animates and draws a frame every frameDelay milliseconds while visible. Touches
 * tint a cell and redraw at once. When the surface is destroyed, the renderer's state is saved
 * outside preview and the shutdown receiver is unregistered.
 */
package maa.pixelwavewallpapers.SquareWave;

import app.mosaic.MosaicRenderer;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import maa.pixelwavewallpapers.R;

public class PixelWallpaperService extends WallpaperService {
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new PixelEngine();
    }

    public class PixelEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private boolean blackWhiteDefault;
        private boolean borderDefault;
        private int frameDelay;
        /**
         * Handler() binds to the looper of the thread that constructs the engine, so drawRunnable
         * and its reposts run there.
         */
        private final Handler handler = new Handler();

        private boolean border;
        private SharedPreferences prefs;
        /**
         * 0 turns touch handling off, and other values are passed to the renderer as a tint
         * preset.
         */
        private int touchMode;
        private String touchDefault;
        private String pixelDefault;
        private String frameDefault;
        private MosaicRenderer renderer;
        private int pixelSize;
        private ShutdownReceiver shutdownReceiver;
        private int screenHeight;
        private int screenWidth;

        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        public PixelEngine() {
            super();
            // A wallpaper's window gets no touches until the engine asks for them.
            setTouchEventsEnabled(true);
            prefs = PreferenceManager.getDefaultSharedPreferences(PixelWallpaperService.this);
            Resources res = getResources();
            borderDefault = res.getBoolean(R.bool.pref_border_default);
            blackWhiteDefault = res.getBoolean(R.bool.pref_black_white_default);
            touchDefault = res.getString(R.string.pref_touch_default);
            pixelDefault = res.getString(R.string.pref_pixel_default);
            frameDefault = res.getString(R.string.pref_frame_default);

            boolean blackWhite = prefs.getBoolean("pref_black_white", blackWhiteDefault);
            border = prefs.getBoolean("pref_border", borderDefault);
            // List preferences are stored as strings and parsed here. A value that is not a
            // decimal integer throws NumberFormatException.
            touchMode = Integer.valueOf(prefs.getString("pref_touch", touchDefault));
            pixelSize = Integer.valueOf(prefs.getString("pref_pixel", pixelDefault));
            frameDelay = Integer.valueOf(prefs.getString("pref_frame", frameDefault));

            prefs.registerOnSharedPreferenceChangeListener(this);

            // Registered in each onSurfaceCreated and unregistered in onSurfaceDestroyed.
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            shutdownReceiver = new ShutdownReceiver(this);

            // Starting size from the default display, which onSurfaceChanged replaces when the
            // surface reports a different size.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            renderer = new MosaicRenderer(touchMode, blackWhite);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // With touchMode 0 the event is ignored entirely and not even passed to super.
            if (touchMode != 0) {
                double x = event.getX();
                double y = event.getY();
                renderer.tintCellAt(x, y);
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        renderer.draw(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                super.onTouchEvent(event);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Each gain of visibility posts one frame that keeps reposting itself. drawFrame
            // clears any other queued copy before reposting, so repeated posts do not multiply the
            // loop.
            if (visible) {
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // The renderer gets the size, cell size, border and preview flag here, before the
            // first frame is posted below.
            renderer.init(PixelWallpaperService.this, screenWidth, screenHeight, pixelSize, border, isPreview());
            IntentFilter filter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
            PixelWallpaperService.this.registerReceiver(shutdownReceiver, filter);
            // Posted even if the wallpaper is not yet visible: drawFrame draws once and reposts
            // only when isVisible() is true.
            handler.post(drawRunnable);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Skipped when the size matches, e.g. the display's 1080 by 2400 from the constructor.
            // Otherwise the grid is resized and redrawn at once rather than waiting for the next
            // frame.
            if (screenWidth != width || screenHeight != height) {
                screenWidth = width;
                screenHeight = height;
                renderer.resize(width, height);
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        renderer.draw(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            // Advancing before locking the canvas means each drawn frame already shows the new
            // state.
            renderer.animate();
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    renderer.draw(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing first keeps at most one drawRunnable queued, even after onVisibilityChanged
            // or onSurfaceCreated posted another.
            handler.removeCallbacks(drawRunnable);
            if (isVisible()) {
                // frameDelay is read on every frame, so a pref_frame change applies from the next
                // frame.
                handler.postDelayed(drawRunnable, frameDelay);
            }
        }

        /**
         * Persists the renderer's state on demand, the same call onSurfaceDestroyed makes outside
         * preview.
         */
        public void release() {
            renderer.saveState();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (prefs == this.prefs) {
                if (key.equals("pref_black_white")) {
                    // Grayscale and tint preset changes go straight to the renderer, while pixel
                    // size and border go through reset.
                    renderer.setGrayscale(prefs.getBoolean("pref_black_white", false));
                }
                if (key.equals("pref_frame")) {
                    frameDelay = Integer.valueOf(prefs.getString("pref_frame", frameDefault));
                }
                if (key.equals("pref_touch")) {
                    touchMode = Integer.valueOf(prefs.getString("pref_touch", touchDefault));
                    renderer.applyTintPreset(touchMode);
                }
                if (key.equals("pref_pixel")) {
                    int newPixelSize = Integer.valueOf(prefs.getString("pref_pixel", pixelDefault));
                    // reset rebuilds the grid for the current surface size, so it runs only when
                    // the value really changed, and saving the same pixel size again does nothing.
                    if (newPixelSize != pixelSize) {
                        pixelSize = newPixelSize;
                        renderer.reset(screenWidth, screenHeight, newPixelSize, border);
                    }
                }
                if (key.equals("pref_border")) {
                    boolean newBorder = prefs.getBoolean("pref_border", borderDefault);
                    if (newBorder != border) {
                        border = newBorder;
                        renderer.reset(screenWidth, screenHeight, pixelSize, newBorder);
                    }
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Preview engines skip saveState, so only the installed wallpaper's engine persists
            // renderer state here.
            if (!isPreview()) {
                renderer.saveState();
            }
            PixelWallpaperService.this.unregisterReceiver(shutdownReceiver);
            // Removing drawRunnable stops the frame loop once the surface is gone, whatever the
            // visibility state.
            handler.removeCallbacks(drawRunnable);
        }
    }
}
