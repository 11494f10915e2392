/*
 * Holds the settings of a GIF wallpaper: rotation, background colour, size and speed scales, fade
 * and animation flags, the GIF's URI, and two rectangles, one for the GIF's size and one for where
 * it is drawn. The fields persist in the "kosiGifWallpaperSettings" shared preferences.
 * saveSettings writes every field and loadSettings reads them back under the same keys, while
 * loadDrawingArea restores only the drawing rectangle. computeDefaultSize and fitDrawingArea work
 * out pixel sizes from the display and the drawable, and resetSettings sets the defaults that the
 * constructor starts from.
 */
package maa.pixelwavewallpapers.GIFServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

import maa.pixelwavewallpapers.R;

public class GifSettings {
    /**
     * Size of the GIF in pixels; fitDrawingArea takes its rectangle as a parameter, which hides
     * this field inside that method.
     */
    Rect gifRect = new Rect(); 
    /**
     * Where the GIF is placed on the surface; a top-left corner of (0,0) counts as not yet placed
     * in fitDrawingArea.
     */
    Rect drawingArea = new Rect(); 
    int rotation;
    int bgColor;
    float sizeScale;
    float speedScale;
    Uri gifUri; 
    boolean fadeEnabled;
    boolean animationImage;
    public GifSettings() { 
        resetSettings();
    }
    /**
     * Returns a rectangle at the origin with the GIF's intrinsic size times a whole-pixel dp
     * factor, shrunk to fit half the screen. Example at density 3 on a 1080x1920 screen with a
     * 400x300 GIF: 1200 > 540 so scale drops to 1, then 400 <= 540 and 300 <= 960 end the loop,
     * giving (0,0,400,300).
     */
    public Rect computeDefaultSize(Context context, Drawable gifDrawable) { 
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,context.getResources().getDisplayMetrics());
        // The cast truncates: density 1.5 gives 1, and densities under 1 give 0, which the clamp
        // below raises to 1.
        int scale = (int)dp; 
        int w = gifDrawable.getIntrinsicWidth();
        int h = gifDrawable.getIntrinsicHeight();
        // shrink until the scaled size fits into half of the screen in both directions
        while( (w * scale) > (int) (metrics.widthPixels/2) || (h * scale) > (int) (metrics.heightPixels/2)) {   
            // The scale is reduced first (3 becomes 1 by integer division), and the image itself
            // is halved only once scale is 1.
            if(scale >= 2) { 
                scale /= 2;
            } else {                               
                w /= 2;
                h /= 2;
            }
        }
        if(scale < 1) {
            scale = 1;
        }
        return new Rect(0,0,scale * w,scale * h);
    }
    
    /**
     * Reports whether the content resolver can open the URI; the stream is closed at once, so this
     * only probes access.
     */
    public boolean canOpenUri(Context cxt, Uri uri) {
        if(cxt == null || uri == null) { 
            return false;
        }
        try {
	    InputStream istream = cxt.getContentResolver().openInputStream(uri);
	    istream.close();
        } catch(IOException err) { 
            Log.e("KSGS", "isfile: ", err);
            return false;
        }
        return true; 
        
    }
    public void loadDrawingArea(Context context)
    {  
        // Missing keys read as 0, so an unsaved area comes back as the empty rectangle (0,0,0,0).
        SharedPreferences sharedPrefs = context.getSharedPreferences("kosiGifWallpaperSettings", context.MODE_PRIVATE);
        // nothing saved in sspf yet
        if(sharedPrefs == null) { 
            drawingArea.set(gifRect);
            return;
        }
            
        drawingArea.set(sharedPrefs.getInt("rectDrawingArea_left", 0), sharedPrefs.getInt("rectDrawingArea_top", 0),
                        sharedPrefs.getInt("rectDrawingArea_right", 0), sharedPrefs.getInt("rectDrawingArea_bottom", 0));
    }
    public void loadSettings(Context context){

        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "kosiGifWallpaperSettings", context.MODE_PRIVATE);

        // nothing saved in sspf yet
        if(sharedPrefs == null) { 
            resetSettings();
            return;
        }
        
        rotation = sharedPrefs.getInt("rotation", 0);
        bgColor  = sharedPrefs.getInt("bgColor", ContextCompat.getColor(context, defaultBgColor()));
        sizeScale  = sharedPrefs.getFloat("sizeScale", 1.0f);
        speedScale = sharedPrefs.getFloat("speedScale", 1.0f);
        fadeEnabled = sharedPrefs.getBoolean("fadeEnabled",false);
        animationImage = sharedPrefs.getBoolean("isAnimationImage",false);
        gifRect.set(sharedPrefs.getInt("rectGif_left", 0),
        sharedPrefs.getInt("rectGif_top", 0),
        sharedPrefs.getInt("rectGif_right", 0),
        sharedPrefs.getInt("rectGif_bottom", 0));

        drawingArea.set(sharedPrefs.getInt("rectDrawingArea_left", 0),
                        sharedPrefs.getInt("rectDrawingArea_top", 0),
                        sharedPrefs.getInt("rectDrawingArea_right", 0), 
                        sharedPrefs.getInt("rectDrawingArea_bottom", 0));
        
        // The literal "null" is the marker that saveSettings writes when no GIF is chosen, so it
        // maps back to a null URI.
        String uriStr = sharedPrefs.getString("uriGif", "null");
        if(uriStr == null || uriStr.compareTo("null") == 0)
        {
            gifUri = null;
        } 
        else
        {
            gifUri = Uri.parse(uriStr);
        }
    }

    public void saveSettings(Context context)
    {
        SharedPreferences.Editor sharedPrefsEdit = context.getSharedPreferences(
                "kosiGifWallpaperSettings", context.MODE_PRIVATE).edit();
        sharedPrefsEdit.putInt("rotation", rotation);
        sharedPrefsEdit.putInt("bgColor", bgColor);
        sharedPrefsEdit.putFloat("sizeScale", sizeScale);
        sharedPrefsEdit.putFloat("speedScale", speedScale);
        sharedPrefsEdit.putBoolean("fadeEnabled",fadeEnabled);
        sharedPrefsEdit.putBoolean("isAnimationImage",animationImage);
        
        sharedPrefsEdit.putInt("rectGif_left",   gifRect.left);
        sharedPrefsEdit.putInt("rectGif_top",    gifRect.top);
        sharedPrefsEdit.putInt("rectGif_right",  gifRect.right);
        sharedPrefsEdit.putInt("rectGif_bottom", gifRect.bottom);

        sharedPrefsEdit.putInt("rectDrawingArea_left",   drawingArea.left);
        sharedPrefsEdit.putInt("rectDrawingArea_top",    drawingArea.top);
        sharedPrefsEdit.putInt("rectDrawingArea_right",  drawingArea.right);
        sharedPrefsEdit.putInt("rectDrawingArea_bottom", drawingArea.bottom);

        if(gifUri != null) { 
            sharedPrefsEdit.putString("uriGif",gifUri.toString());
        } else { 
            sharedPrefsEdit.putString("uriGif","null");
        }
        // commit writes synchronously, so the values are on disk when this returns.
        sharedPrefsEdit.commit();
    }

    public void resetSettings() {  
        rotation = 0;
        gifUri = null;
        bgColor = defaultBgColor();
        sizeScale  = 1.0f;
        speedScale = 1.0f;
        gifRect.set(0,0,0,0);
        drawingArea.set(0,0,0,0);
        fadeEnabled = false;
        animationImage = false;
    }
    private int defaultBgColor() {
        return R.color.defaultColor;
    }

    /**
     * Scales the given rectangle by ratio and keeps the current top-left unless it is (0,0), in
     * which case the area is centred. Example: ratio 2, rectangle 100x50, surface 1080x1920 gives
     * 200x100 at left 440, top 910, so right 640 and bottom 1010. An area really placed at (0,0)
     * is centred again.
     */
    public void fitDrawingArea(Rect gifRect, float ratio, int surface_width, int surface_height) {
        int w = (int) (ratio * gifRect.width());
        int h = (int) (ratio * gifRect.height());
        if (drawingArea.left == 0 && drawingArea.top == 0) {
            // whoa, this is the first time
            // start with centering this in the hole screen,
            drawingArea.left = (int)((surface_width -  w)/ 2);
            drawingArea.top  = (int)((surface_height - h) / 2);
        }           
        drawingArea.right = drawingArea.left + w;
        drawingArea.bottom = drawingArea.top + h;
    } 
    @Override
    public String toString() 
    {

        String str = "uriGif:" + (gifUri == null ? "null" :
        gifUri.toString()) +
        "/bgColor:" + bgColor + 
        "/sizeScale:" + sizeScale +
        "/speedScale:" + speedScale +
        "/rectGif:" + gifRect.toShortString() +
        "/rectDrawingArea:" + drawingArea.toShortString() +
        "/fadeEnabled:" + fadeEnabled +
        "/isAnimationImage:" + animationImage;
        return str;
    }
}
