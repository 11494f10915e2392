/*
 * A SurfaceView that plays an animated Movie, scaled to fit and centered in the view. The movie
 * comes from a styled attribute at construction, from a raw resource, or from a file read by
 * loadMovie and decoded on the UI thread. Each onDraw while playing derives the frame time from
 * the uptime clock modulo the duration, draws that frame and requests another draw on the next
 * animation frame. This forms a self-sustaining loop that pausing stops and the visibility
 * callbacks turn on or off.
 */
package maa.pixelwavewallpapers.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import maa.pixelwavewallpapers.R;

public class GifMovieView extends SurfaceView implements SurfaceHolder.Callback {

    private Movie movie;
	public interface MovieListener {
		void onMovieFrame();
	}

	public MovieListener listener;
    private int movieResId;
    /**
     * Zero means playback has not started yet. The first updateMovieTime sets it to the current
     * uptime.
     */
    private long startTime;
    /**
     * Position in milliseconds within the current loop of the movie.
     */
    private int movieTime = 0;
	public Activity activity;
    private volatile boolean paused = false;
    /**
     * Gates scheduleNextFrame, so the redraw loop stops while the view or screen is not visible.
     */
    private boolean visible  = true;
    /**
     * scale and the offsets are filled in by the runnable that setMovie posts.
     */
    protected float scale;
    private int scaledWidth;
    private int scaledHeight;
    protected float offsetX;
    protected float offsetY;


    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("WrongConstant")
	private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        // The canvas is scaled, so the offsets are divided back. With a scale of 2, an offsetX of
        // 100 is drawn at 50, which lands at 100 pixels.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    private void scheduleNextFrame() {
		// Returning without invalidating ends the animation loop until a visibility callback
		// restarts it.
		if (!visible) {
			return;
		}
		this.postInvalidateOnAnimation();
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Movie frames are drawn through a software layer rather than hardware acceleration.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.GifMovieView, defStyle, R.style.GifMovieView);
        // -1 marks the case where no gif attribute is given.
        movieResId = array.getResourceId(R.styleable.GifMovieView_gif, -1);
        paused = array.getBoolean(R.styleable.GifMovieView_paused, false);
        array.recycle();

        if (movieResId != -1) {
            setMovie(Movie.decodeStream(getResources().openRawResource(movieResId)), null);
        }
        getHolder().addCallback(this);
    }

    private void updateMovieTime() {
        long now = android.os.SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        // A duration of 0 is replaced by 100 so the modulo never divides by zero.
        if (duration == 0) {
            duration = 100;
        }
        // For example, 2350 ms elapsed with a 1000 ms duration gives a movieTime of 350.
        movieTime = (int) ((now - startTime) % duration);
    }

    public void setMovie(Movie movie, String path) {
        this.movie = movie;
        this.requestLayout();
		// Fit the movie into the view once it has been measured
		this.post(new Runnable() {
			public void run() {
				if (GifMovieView.this.movie != null) {
                    int imageWidth = GifMovieView.this.movie.width();
                    int imageHeight = GifMovieView.this.movie.height();
                    int viewWidth = GifMovieView.this.getMeasuredWidth();
                    int viewHeight = GifMovieView.this.getMeasuredHeight();
                    float scaleX = viewWidth / (float) imageWidth;
                    float scaleY = viewHeight / (float) imageHeight;
                    scale = Math.min(scaleX, scaleY);
                    scaledWidth = (int) (imageWidth * scale);
                    scaledHeight = (int) (imageHeight * scale);
                    offsetX = (viewWidth - scaledWidth) / 2.0f;
                    offsetY = (viewHeight - scaledHeight) / 2.0f;
                    visible = GifMovieView.this.getVisibility() == View.VISIBLE;
                    GifMovieView.this.invalidate();
                }
            }
        });
    }

	public void loadMovie(final Activity activity, final String path) {
		this.activity = activity;
		// A one-element array lets the anonymous Runnable reach the bytes through a final
		// reference.
		final byte[][] b = {null};
		try {
			BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(path));
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int bytesRead;
			// read returns -1 at end of stream, which ends the loop.
			while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
			}
			inputStream.close();

			b[0] = outputStream.toByteArray();
			outputStream.close();


			// If the activity is null, the file is read but no movie is set.
			if (this.activity != null) {
				this.activity.runOnUiThread(new Runnable() {
					@Override public void run() {
						setMovie(Movie.decodeByteArray(b[0], 0, b[0].length), path);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }

        // While paused, the same frame is redrawn without advancing time or scheduling another
        // draw.
        if (paused) {
            drawFrame(canvas);
		} else {
            updateMovieTime();
            drawFrame(canvas);
            scheduleNextFrame();
        }
    }

    @Override
	public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        scheduleNextFrame();
    }

    @Override
	protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        scheduleNextFrame();
    }

	@Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        scheduleNextFrame();
    }

    public void setMovieResource(int resId) {
        movieResId = resId;
        setMovie(Movie.decodeStream(getResources().openRawResource(movieResId)), null);
    }

    public void setMovieTime(int time) {
        // While playing, the next onDraw overwrites this value, so it only holds a frame in place
        // while paused.
        movieTime = time;
        invalidate();
    }

    public void setPaused(boolean p) {
        paused = p;
        if (!paused) {
            // Back-dating startTime resumes from the current position. Paused at 350 with an
            // uptime of 10000, startTime becomes 9650.
            startTime = android.os.SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

    public Movie getMovie() {
        return movie;
    }

    // Implementación de SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView skips onDraw by default, and this turns drawing on.
        setWillNotDraw(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        destroyDrawingCache();
    }
}
