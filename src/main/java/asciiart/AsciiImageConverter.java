/*
 * Turns a bitmap into a new bitmap of coloured characters. The source is shrunk so that one pixel
 * stands for one cell, the colours go into a ColorGrid, and each cell is drawn as a character
 * chosen from its luminance in the cell's own colour. The drawing runs on a shared single-thread
 * executor while the caller waits for the result.
 */
package asciiart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import color.ColorGrid;
import color.ColorValue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Redraws a picture as coloured text: the picture is scaled to a grid of cells, each cell's
 * average colour picks a character by its brightness (AsciiConverter) and draws it in that colour
 * on black.
 */
public class AsciiImageConverter {
    private static final int COLUMNS = 80;
    /**
     * Static and single-threaded, so conversions from every instance run one after another.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final Context context;
    private final AsciiConverter converter = new AsciiConverter();

    public AsciiImageConverter(Context context) {
        this.context = context;
    }

    /** Draws the text picture on a worker thread, waits for it and hands it to the listener. */
    public void createAsciiImage(Bitmap source, OnBitmapTaskListener listener) throws ExecutionException, InterruptedException {
        // get() blocks the calling thread until draw finishes; if draw throws, the exception
        // arrives wrapped in an ExecutionException and the listener is not called. The listener
        // runs on the calling thread.
        listener.onTaskCompleted(worker.submit(() -> draw(source)).get());
    }

    private Bitmap draw(Bitmap source) {
        Bitmap cells = ImageUtils.scaleBitmap(source, COLUMNS);
        ColorGrid grid = new ColorGrid(cells.getWidth(), cells.getHeight(), 8);
        for (int x = 0; x < grid.width; x++) {
            for (int y = 0; y < grid.height; y++) {
                // Channels are scaled to 0..1 and alpha is forced to 1 before they go into the
                // grid.
                int pixel = cells.getPixel(x, y);
                grid.setCell(Color.red(pixel) / 255f, Color.green(pixel) / 255f, Color.blue(pixel) / 255f, 1f, x, y);
            }
        }
        // Cells are never smaller than 4 px. If dpToPx turns 6 dp into 12 px, an 80 by 60 cell
        // grid gives a 960 by 720 bitmap.
        int cellSize = Math.max(4, ImageUtils.dpToPx(6, context));
        Bitmap out = Bitmap.createBitmap(grid.width * cellSize, grid.height * cellSize, Bitmap.Config.ARGB_8888);
        out.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(cellSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int x = 0; x < grid.width; x++) {
            for (int y = 0; y < grid.height; y++) {
                ColorValue cell = grid.cells[x][y];
                paint.setColor(ImageUtils.toArgb(cell));
                // Each character is centred horizontally in its cell with its baseline on the
                // cell's bottom edge: for cellSize 12, cell x=3, y=0 is drawn at (42, 12).
                canvas.drawText(converter.charForBrightness(AsciiConverter.luminance(cell, true)),
                        x * cellSize + cellSize / 2f, (y + 1) * cellSize, paint);
            }
        }
        return out;
    }
}
