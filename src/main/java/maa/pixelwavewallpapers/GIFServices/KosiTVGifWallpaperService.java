/*
 * Draws a live wallpaper that shows an animated GIF or a still picture inside a rectangle on a
 * solid background colour, and lets that rectangle be rotated, moved and resized. KosiEngine reads
 * its settings from a private preferences file, and it reloads the image when the GIF URI key
 * changes. One Handler runnable drives the animation, and on each run it picks a frame draw, a
 * fade-out step or a fade-in step from two flags. The GIF frames are decoded up front into a list
 * and drawn by the shared frameCount index. drawFrame wraps that index and restarts playback at
 * it. In preview mode, touch gestures drag and pinch-scale the picture; they pause the animation
 * and redraw a captured bitmap, and the drawing area is saved when the preview engine is
 * destroyed.
 */
package maa.pixelwavewallpapers.GIFServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import v4.PreviewState;

/**
 * Each onCreateEngine call builds a new engine, but the frame counter, scale and scale detector
 * below are fields of the service, so every engine it creates shares them.
 */
public class KosiTVGifWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new KosiEngine();
    }

    /**
     * Index into the decoded frame list. drawGif increments it after each draw, drawFrame wraps it
     * at the frame count, and both fade methods reset it to 0.
     */
    private int frameCount = 0;
    /**
     * Pinch zoom factor. onScale multiplies it by each gesture step and clamps it to the range 0.1
     * to 5.0.
     */
    private float scale = 1.f;
    /**
     * Set only by a preview engine in onCreate. onTouchEvent checks it for null before use.
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * Registers itself on the settings preferences, so any change reloads the settings and
     * restarts the frame loop.
     */
    class KosiEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private final int holdDelay = 500;
        private int frameDelay = 10;
        private int minDelay = 10; // min frame delay, msec
        private GestureDetector gestureDetector;
        private int delay;
        /**
         * Frame whose duration sets the next delay. drawFrame compares it with the last index to
         * start a fade, and resetFade puts it back to 0.
         */
        private int nextFrame;
        /**
         * FrameRunnable checks fadingIn first, then fadingOut, and draws a normal frame only when
         * neither is set.
         */
        private boolean fadingIn=false, fadingOut=false;
        /**
         * alpha moves in steps of 5 between 0 and 250 during a fade. redrawDelay is the wait after
         * a drag or scale redraw before the frame loop resumes.
         */
        private int alpha, redrawDelay = 100;
        /**
         * Bitmap drawn during a fade. It is recycled when the fade ends or is reset.
         */
        private Bitmap fadeBitmap=null;
        private Paint paint = new Paint();
        private final Handler handler;
        private final Runnable frameRunnable;
        private GifDrawable gifDrawable=null;
        private GifSettings settings = new GifSettings();
        /**
         * staticBitmap holds the picture when it is not a GIF. dragBitmap and scaleBitmap hold
         * what is redrawn while a drag or pinch is in progress.
         */
        private Bitmap staticBitmap = null, dragBitmap = null, scaleBitmap = null;
        private boolean ready = false;
        private boolean visible;
        private SharedPreferences prefs;
        private boolean dragging, scaling;
        /**
         * Decoded frames, indexed by frameCount. loadFrames replaces the list on each GIF reload.
         */
        private ArrayList<Bitmap> frames;

        KosiEngine() {
            super();
            frameRunnable = new FrameRunnable();
            // The Handler binds to the thread that constructs the engine, so every frame callback
            // runs there.
            handler = new Handler();
            prefs = getApplicationContext().getSharedPreferences("kosiGifWallpaperSettings", MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
            // Called once by hand with the GIF key, so the first image loads and the loop starts
            // without waiting for a real preference change.
            onSharedPreferenceChanged(prefs, "uriGif");
            dragging = false;
            scaling = false;
        }

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {

                // if we are clicking on the drawing, prepare it for drag (draggable or not)
                if (!settings.drawingArea.contains((int) e.getX(), (int) e.getY())) {
                    // A touch outside the picture starts no drag, so later scroll events leave the
                    // drawing area where it is.
                    dragging = false;
                    return false;
                }
                dragging = true;
                // The frame loop is paused so it doesn't draw over the dragged picture. redrawDrag
                // reposts the loop after each move.
                handler.removeCallbacks(frameRunnable);

                if (gifDrawable != null) {

                    // dragBitmap may be the same object as fadeBitmap, which the fade still draws,
                    // so only a frame copy of its own is recycled.
                    if (dragBitmap != null && dragBitmap != fadeBitmap) {
                        dragBitmap.recycle();
                        dragBitmap = null;
                    }
                    dragBitmap = fadeBitmap != null ? fadeBitmap : gifDrawable.getCurrentFrame();

                } else if (staticBitmap != null) {

                    // dragBitmap then refers to the same object as staticBitmap rather than a
                    // copy.
                    dragBitmap = staticBitmap;
                }

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (dragging) {
                    // The scroll distances are the previous position minus the new one, truncated
                    // to int, so subtracting them moves the area with the finger. Example: a drag
                    // 12 px to the right gives distanceX -12 and moves the area by +12.
                    settings.drawingArea.offset(-(int) distanceX, -(int) distanceY);
                }
                if (dragBitmap != null) {
                    redrawDrag();
                }
                return false;
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                return super.onSingleTapUp(e);
            }

        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale *= detector.getScaleFactor();
                // Example: scale 4.0 with a factor of 1.5 gives 6.0, which is clamped to 5.0.
                // Scale 0.2 with a factor of 0.4 gives 0.08, which is raised to 0.1.
                scale = Math.max(0.1f, Math.min(scale, 5.0f));
                if (scaling) {
                    // no extra handling while a scale gesture is in progress
                }
                // Redraws only after onScaleBegin has captured a GIF frame. A still picture leaves
                // scaleBitmap null, so a pinch on it doesn't redraw.
                if (scaleBitmap != null) {
                    redrawScaled();
                }

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Rect scaledDrawingArea = new Rect(settings.drawingArea.left * (int) scale, settings.drawingArea.top * (int) scale, settings.drawingArea.right * (int) scale, settings.drawingArea.bottom * (int) scale);
                scaling = true;
                // Pauses the frame loop for the pinch. redrawScaled reposts it after each step.
                handler.removeCallbacks(frameRunnable);
                if (gifDrawable != null) {

                    // The earlier capture is recycled before a fresh copy of the current frame
                    // takes its place.
                    if (scaleBitmap != null) {
                        scaleBitmap.recycle();
                        scaleBitmap = null;
                    }
                    scaleBitmap = gifDrawable.getCurrentFrame();

                } else if (staticBitmap != null) {

                    dragBitmap = staticBitmap;
                }
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // The loop resumes through the delayed post from the last redrawScaled, not from
                // here.
                scaling = false;
                super.onScaleEnd(detector);
            }
        }
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Only a preview engine builds the detectors and sets the shared PreviewState.active
            // flag that onTouchEvent and onDestroy test.
            if (isPreview()) {

                PreviewState.active = true;

                gestureDetector = new GestureDetector(getBaseContext(), new GestureListener());
                scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
            }
        }
        @Override
        public void onDestroy() {

            super.onDestroy();

            // The drawing area moved during the preview is saved when the preview engine ends, and
            // only then is the flag cleared.
            if (PreviewState.active) {
                settings.saveSettings(getApplicationContext());
                PreviewState.active = false;
                if (dragBitmap != null && !dragBitmap.isRecycled())
                    dragBitmap.recycle();
            }

            // The isRecycled checks guard against images that an earlier path has already
            // released.
            if ((gifDrawable != null) && (!gifDrawable.isRecycled()))
                gifDrawable.recycle();

            if (staticBitmap != null && !staticBitmap.isRecycled())
                staticBitmap.recycle();

            // Pending callbacks are dropped so the runnable doesn't draw with images released just
            // above.
            handler.removeCallbacks(frameRunnable);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // The stored area is reloaded on every surface change. It is pulled back when its left
            // or top edge lies past the new width or height. Example: with a width of 1080, an
            // area with left 1200 and width 300 moves to left 780.
            settings.loadDrawingArea(getApplicationContext());
            // move it if it's off the screen
            if (settings.drawingArea.left > width)
                settings.drawingArea.offsetTo(width - settings.drawingArea.width(), settings.drawingArea.top);
            if (settings.drawingArea.top > height)
                settings.drawingArea.offsetTo(settings.drawingArea.left, height - settings.drawingArea.height());
            drawFrame();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Every change reloads all settings, cancels any fade and restarts the loop 100 ms
            // later.
            settings.loadSettings(getApplicationContext());
            handler.removeCallbacks(frameRunnable);
            resetFade();

            // Only the GIF URI key reloads the image, and the key is compared without regard to
            // case.
            if ((key != null) && (key.compareToIgnoreCase("uriGif") == 0))
                reloadGif(settings.gifUri, settings.animationImage);

            handler.postDelayed(frameRunnable, 100);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // The same event goes to both detectors, so a drag and a pinch can each react to it.
            if (PreviewState.active && (gestureDetector != null))
                gestureDetector.onTouchEvent(event);
            if(PreviewState.active&& scaleDetector != null)
                scaleDetector.onTouchEvent(event);
        }
        @Override
        public void onVisibilityChanged(boolean visible) {
            // Becoming visible draws at once, and drawFrame reposts the loop. Hiding only stops
            // the loop, so frameCount keeps its position.
            this.visible = visible;
            if (visible) {
                drawFrame();

            } else {
                handler.removeCallbacks(frameRunnable);
            }
        }
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(frameRunnable);
        }
        /**
         * Seeks through the GIF and keeps one bitmap per index, so drawGif can choose frames by
         * frameCount.
         */
        public void loadFrames(){
            ArrayList<Bitmap> framelist = new ArrayList<>();

            // The bound is inclusive, so the list holds getNumberOfFrames()+1 entries, indices 0 through getNumberOfFrames().
            for (int i = 0; i <= gifDrawable.getNumberOfFrames(); i++) {
                Bitmap bitmap = gifDrawable.seekToFrameAndGet((i));
                framelist.add(bitmap);
            }
            this.frames = framelist;
        }
        /**
         * Draws one fade-in step of fadeBitmap and schedules the next step 10 ms later. It draws
         * at alpha 0, 5, up to 250, which is 51 steps. At the step drawn at 250 it clears fadingIn
         * and frees fadeBitmap, so the next callback goes back to drawFrame.
         */
        private void fadeIn(){
            if (!visible)
                return;
            Canvas canvas = null;
            SurfaceHolder holder = getSurfaceHolder();
            try {

                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // The paint alpha fades the bitmap against the background colour, which is
                    // repainted in full on each step.
                    paint.setColor(settings.bgColor);
                    paint.setAlpha(alpha);
                    canvas.drawColor(settings.bgColor);
                    rotate(canvas);
                    canvas.drawBitmap(fadeBitmap, null, settings.drawingArea, paint);
                }
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);

            } catch (Exception ex1) {
                ex1.printStackTrace();
            } catch (Throwable ignored) {
            }
            handler.removeCallbacks(frameRunnable);


            if (alpha >= 250){
                fadingIn = false;
                fadeBitmap.recycle();
                fadeBitmap = null;
            }

            // A fade does not advance the GIF: it starts over from its first frame afterwards.
            frameCount = 0;
            alpha += 5;
            // how fast does it fade
            handler.postDelayed(frameRunnable, 10);
        }
        /**
         * Works like fadeIn in the other direction: it draws at alpha 250 down to 0 in steps of 5,
         * every 10 ms.
         */
        private void fadeOut(){
            if (!visible)
                return;


            Canvas canvas = null;
            SurfaceHolder holder = getSurfaceHolder();
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    paint.setColor(settings.bgColor);
                    paint.setAlpha(alpha);
                    canvas.drawColor(settings.bgColor);
                    rotate(canvas);
                    canvas.drawBitmap(fadeBitmap, null, settings.drawingArea, paint);
                }

                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);

            } catch (Exception ex1) {
                ex1.printStackTrace();
            } catch (Throwable ignored) {
            }
            handler.removeCallbacks(frameRunnable);


            if (alpha <= 0) {
                fadingOut = false;
                fadingIn = true;
                // After the step drawn at alpha 0, it switches to fade-in starting from alpha 0
                // with a fresh copy of the current GIF frame.
                alpha = 0;
                fadeBitmap.recycle();
                fadeBitmap = null;
                fadeBitmap = gifDrawable.getCurrentFrame();
                // keeping it transparent for half a second, then start fadeIn cycle
                handler.postDelayed(frameRunnable, 500);
                return;
            }
            frameCount = 0;
            alpha -= 5;
            handler.postDelayed(frameRunnable, 10);

        }
        public void drawFrame() {
            if (!visible)   return;

            SurfaceHolder holder = getSurfaceHolder();
               // The start time lets the cost of drawing be taken off the next delay.
               long initialCurrentTime = System.currentTimeMillis();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(settings.bgColor);
                    drawGif(canvas);
                }

            } catch (Exception ex1) {
                ex1.printStackTrace();
            } catch (Throwable ignored) {
            } finally {
                // Posted even when drawing failed, so the surface is not left locked.
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }

            // drawGif has already advanced frameCount, so the index wraps to 0 once it reaches
            // getNumberOfFrames(). At index 0 playback restarts and the speed is read from the "prefs" file, not
            // the settings file.
            if(gifDrawable != null && frameCount == gifDrawable.getNumberOfFrames()){
                frameCount = 0;
            }
            if(gifDrawable != null && frameCount == 0){
                gifDrawable.start();
                // This local preferences object hides the engine's prefs field inside this block.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE);
                float speed = prefs.getFloat("speed", 1.0f);
                gifDrawable.setSpeed(speed);
            }


            // Any callback already pending is dropped before the new ones below are posted.
            handler.removeCallbacks(frameRunnable);
            if (!visible)
                return;
            // A single-frame GIF or a still picture schedules nothing more. Later draws come only
            // from visibility, surface, settings or gesture events.
            if ((gifDrawable != null) && (gifDrawable.getNumberOfFrames() > 1)) {
                // A fade starts when the frame about to be timed is the last index. Example: a
                // 12-frame GIF starts it when nextFrame is 11; alpha begins at 250 and fadeOut
                // takes over on the next callback.
                if (settings.fadeEnabled && (nextFrame == gifDrawable.getNumberOfFrames() -1)) {
                    fadingOut = true;
                    alpha = 250;
                    fadeBitmap = gifDrawable.getCurrentFrame();
                }

                // animation
                delay = (int) (gifDrawable.getFrameDuration(nextFrame) / settings.speedScale);
                nextFrame = (frameCount + 1) % gifDrawable.getNumberOfFrames();
                // Time spent drawing is subtracted from the frame delay, floored at minDelay.
                // Example: getFrameDuration gives 100 and speedScale is 2, so 50 ms; a 15 ms draw leaves 35 ms.
                // A 60 ms draw leaves 10 ms.
                delay = Math.max(delay - (int) (System.currentTimeMillis() - initialCurrentTime), minDelay);

                handler.postDelayed(frameRunnable, delay);

                // early next frame calculations
                delay = (int) (gifDrawable.getFrameDuration(nextFrame) / settings.speedScale);
                nextFrame = (nextFrame + 1) % gifDrawable.getNumberOfFrames();
                delay = Math.max(delay - (int) (System.currentTimeMillis() - initialCurrentTime), minDelay);

                handler.postDelayed(frameRunnable, delay);
            }

        }


        /**
         * One runnable serves every mode, so each removeCallbacks(frameRunnable) cancels whichever
         * step is pending.
         */
        class FrameRunnable implements Runnable {

            @Override
            public void run() {
                if(fadingIn){
                    fadeIn();
                }
                else if(fadingOut){
                    fadeOut();

                }
                else drawFrame();
            }
        }


        // one-time reloading frames (both drawables and Bitmaps)
        private void reloadGif(Uri uri, boolean animationImage) {
            // drop the previous static bitmap and GIF

            if ((staticBitmap != null) && (!staticBitmap.isRecycled())) {
                staticBitmap.recycle();
                staticBitmap = null;
            }

            if (gifDrawable != null) {
                gifDrawable.recycle();
                gifDrawable = null;
            }


            // Both old images are already released, so a null or unopenable URI leaves only the
            // background to draw.
            if (uri != null) {

                // The GIF is decoded only when canOpenUri accepts the URI.
                if (settings.canOpenUri(getApplicationContext(), uri)) {


                    gifDrawable = loadGif(uri);
                    // Frames are decoded only when a GIF came back. A still picture has already
                    // been stored in staticBitmap by loadGif.
                    if (gifDrawable != null) loadFrames();
                }
            }
        }
        /**
         * Lets a GifImageView decode the URI and reads back its drawable. The view itself is never
         * shown.
         */
        private GifDrawable loadGif(Uri gifUri) {
            if (gifUri == null) {
                Log.e("OK", "loadGifImage: "+gifUri);
                return null;
            }



           GifImageView gifImageView = new GifImageView(getApplicationContext());

            gifImageView.setImageURI(gifUri);
                Log.e("OK", "loadGifImage:test " + gifImageView.getDrawable());
            // A picture that is not a GIF comes back as a plain bitmap, which is drawn still. A
            // null drawable comes back as null.
            if (gifImageView.getDrawable() instanceof BitmapDrawable) {
                staticBitmap = ((BitmapDrawable) gifImageView.getDrawable()).getBitmap();
                return null;
            }
            return (GifDrawable) gifImageView.getDrawable();
        }

        /**
         * Redraws the captured frame after refitting the drawing area to the image's default size
         * times scale, within the screen size. It then resumes the frame loop after redrawDelay.
         */
        private void redrawScaled() {

            if (!visible)
                return;

            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {

                canvas = holder.lockCanvas();
                if (canvas != null) {

                    canvas.drawColor(settings.bgColor);
                    Rect screenRect = screenRect();
                    Rect scaledDrawingArea = new Rect(settings.drawingArea.left * (int) scale,settings.drawingArea.top * (int) scale,settings.drawingArea.right * (int) scale,settings.drawingArea.bottom * (int) scale);
                    // recalculate drawing area on each iteration, based on natural image width/height

                    settings.fitDrawingArea(settings.computeDefaultSize(getApplicationContext(), new BitmapDrawable(getResources(), scaleBitmap)), scale, screenRect.width(), screenRect.height());

                    // Rotation is applied after the refit, so it turns about the new area's
                    // centre.
                    rotate(canvas);
                    canvas.drawBitmap(scaleBitmap, null, settings.drawingArea, null);

                }

                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
                // Each pinch step reschedules the loop, so it resumes only redrawDelay ms after
                // the last step.
                handler.removeCallbacks(frameRunnable);
                handler.postDelayed(frameRunnable, redrawDelay);

            } catch (Throwable ignored) {
            }

        }



        /**
         * Cancels any fade and frees its bitmap. nextFrame goes back to 0, so the fade check
         * counts again from the first frame.
         */
        private void resetFade(){
            nextFrame = 0;
            fadingIn = false;
            fadingOut = false;
            if(fadeBitmap != null) fadeBitmap.recycle();
            fadeBitmap = null;
        }

        /**
         * Redraws the bitmap captured in onDown at the moved area. Like redrawScaled, it resumes
         * the loop only after redrawDelay.
         */
        private void redrawDrag() {

            if (!visible)
                return;

            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {

                // lockCanvas in try block as per documentation
                canvas = holder.lockCanvas();
                if (canvas != null) {

                    canvas.drawColor(settings.bgColor);
                    rotate(canvas);
                    canvas.drawBitmap(dragBitmap, null, settings.drawingArea, null);

                }

                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
                handler.removeCallbacks(frameRunnable);
                handler.postDelayed(frameRunnable, redrawDelay);

            } catch (Throwable ignored) {
            }

        }
        /**
         * Full display size in pixels, read from the default display. redrawScaled uses it as the
         * bound for fitDrawingArea.
         */
        private Rect screenRect() {

            DisplayMetrics m = new DisplayMetrics();
            WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            window.getDefaultDisplay().getMetrics(m);
            return new Rect(0, 0, m.widthPixels, m.heightPixels);
        }

        /** Turns the canvas by the chosen rotation about the drawing area's centre. */
        private void rotate(Canvas canvas) {
            canvas.rotate(settings.rotation, settings.drawingArea.exactCenterX(), settings.drawingArea.exactCenterY());
        }

        /**
         * Draws on a canvas already turned by rotate. With neither a GIF nor a still image, only
         * the background that drawFrame painted shows.
         */
        private void drawGif(Canvas canvas) {

            rotate(canvas);
            if (gifDrawable != null) {
                long startTime = System.currentTimeMillis();

                Bitmap gifFrame = gifDrawable.getCurrentFrame();
                Log.e("kosi", "drawGif: bitmap" + gifFrame);
                Log.e("kosi", "drawGif: time" + (startTime - System.currentTimeMillis()));
                // The bitmap from getCurrentFrame() is only logged and then recycled; the frame actually drawn
                // comes from the list built by loadFrames, indexed by the shared frameCount.
                canvas.drawBitmap(frames.get(frameCount), null, settings.drawingArea, null);
                gifFrame.recycle();
                // Incremented after the draw. drawFrame wraps it back to 0 when it reaches
                // getNumberOfFrames().
                frameCount++;
                Log.e("cc", "drawGif: "+frameCount );


            } else if (staticBitmap != null)
                canvas.drawBitmap(staticBitmap, null, settings.drawingArea, null);
        }

    }


}
