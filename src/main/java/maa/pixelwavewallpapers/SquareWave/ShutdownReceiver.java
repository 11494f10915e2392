/*
 * Broadcast receiver bound to one PixelEngine. Any broadcast it receives calls release on that
 * engine, so it reacts to whatever actions it was registered for.
 */
package maa.pixelwavewallpapers.SquareWave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Saves the mosaic when the phone shuts down, since the wallpaper's surface is not torn down
 * then.
 */
class ShutdownReceiver extends BroadcastReceiver {
    private final PixelWallpaperService.PixelEngine engine;

    ShutdownReceiver(PixelWallpaperService.PixelEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        engine.release();
    }
}
