/*
 * The engine's connection object is built without a constructor, and it and this holder are set
 * into the engine's private fields by reflection. The surface callbacks are then called in order:
 * create, surface created, surface changed, then visible. lockCanvas draws straight into bitmap
 * and unlockCanvasAndPost only counts, so tests read the latest frame from bitmap and the number
 * of frames from framesPosted. touch hands a down event to the engine only when the engine's
 * window flags allow touches.
 */
package testsupport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * The device's part of a live wallpaper: the system would attach the engine to a window and hand
 * it a surface. Here the engine gets a surface that draws into a bitmap and counts the frames
 * posted, and the engine's surface callbacks are called as the system calls them.
 */
public final class EngineSurface extends BaseSurfaceHolder {
    public final Bitmap bitmap;
    /**
     * This is public and mutable so tests can poll it. It only rises, once per
     * unlockCanvasAndPost.
     */
    public int framesPosted;

    private EngineSurface(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // setSurfaceFrameSize makes getSurfaceFrame report the same size as the bitmap.
        setSurfaceFrameSize(width, height);
    }

    /** Attaches the engine (as the home screen's or as a preview) and makes it visible. */
    public static EngineSurface attach(WallpaperService.Engine engine, boolean preview, int width, int height) throws Exception {
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        // allocateInstance creates the wrapper without running any constructor. Only mIsPreview is
        // set on it, so the engine's isPreview answers from that flag.
        Object wrapper = ((Unsafe) unsafeField.get(null)).allocateInstance(wrapperClass);
        set(wrapperClass, wrapper, "mIsPreview", preview);
        set(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
        EngineSurface surface = new EngineSurface(width, height);
        set(WallpaperService.Engine.class, engine, "mSurfaceHolder", surface);
        // onCreate, onSurfaceCreated and onSurfaceChanged run in the order the system uses, with
        // the bitmap's size as the surface size.
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
        set(WallpaperService.Engine.class, engine, "mVisible", true);
        set(WallpaperService.Engine.class, engine, "mReportedVisible", true);
        // Both visibility fields are set first, so isVisible is already true inside
        // onVisibilityChanged(true).
        engine.onVisibilityChanged(true);
        return surface;
    }

    /**
     * A finger on the wallpaper: the window manager hands the touch to the engine's window only
     * when the engine has made that window touchable. Returns whether it was handed on.
     */
    public static boolean touch(WallpaperService.Engine engine, float x, float y) throws Exception {
        Field flags = WallpaperService.Engine.class.getDeclaredField("mWindowFlags");
        flags.setAccessible(true);
        // When the engine has not cleared FLAG_NOT_TOUCHABLE, no event is dispatched and false is
        // returned.
        if ((flags.getInt(engine) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) return false;
        // Only ACTION_DOWN is sent, with no move or up.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return true;
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Override
    public Canvas lockCanvas() {
        // Each lock wraps the same bitmap in a new Canvas, so there is no back buffer and drawn
        // pixels are visible at once.
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // Posting only counts frames; the pixels are already in bitmap.
        framesPosted++;
    }

    @Override
    public void onUpdateSurface() {
    }

    @Override
    public void onRelayoutContainer() {
    }

    @Override
    public boolean onAllowLockCanvas() {
        // Returning true lets the engine lock the canvas at any time.
        return true;
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
