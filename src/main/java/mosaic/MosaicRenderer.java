/*
 * Background thread that pixelates a bitmap in place. It splits the image, or a region around an
 * offset, into square cells and paints each cell with the colour of the pixel at its centre. It
 * then posts the bitmap and scale to the listener on the main looper. setBitmap, setScale, the
 * optional setRegion and setListener must all be called before start, because run reads them.
 */
package mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

class MosaicRenderer extends Thread{

    private Bitmap bitmap;
    private double scale;
    private Paint paint;
    private OnRenderListener listener;
    private int offsetX = -1;
    private int offsetY = -1;
    private double cellWidth;
    private double cellHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Set at the start of run and cleared before the callback is posted; run returns at once while
     * it is set.
     */
    private boolean rendering = false;

    public MosaicRenderer(){
        super();
        paint = new Paint();
    }

    private void renderCells(Canvas canvas) {
        double current_height, current_width;

        double cellSize;
        double height, width;
        if (offsetX > 0 && offsetY > 0) {
            // Region path: cells are sized so that scale of them span the region width. For
            // example, width 100 and scale 10 give cellSize 10, and offsetX 55 snaps to 50 and
            // then shifts back half the width to 0.
            cellSize = cellWidth / scale;
            height = Math.ceil(cellHeight / cellSize);
            width = scale;
            double xPos = Math.floor(offsetX / cellSize);
            double yPos = (int) Math.floor(offsetY / cellSize);
            current_height = (yPos * cellSize) - cellWidth / 2;
            current_width = ((int) xPos * cellSize) - cellWidth / 2;
        } else {
            // Full path: a 120x90 bitmap with scale 12 gives cellSize 10, 12 columns and ceil(9) =
            // 9 rows.
            cellSize = bitmapWidth / scale;
            cellHeight = cellSize;
            height = Math.ceil(bitmapHeight / cellSize);
            width = scale;
            current_height = 0;
            current_width = 0;
        }


        for (double i = 0; i < height; i++) {

            for (double j = 0; j < width; j++) {
                // Fill each cell with the colour of its centre pixel
                double y = (i * cellSize) + current_height;
                double x = (j * cellSize) + current_width;
                double y1 = y + cellSize / 2;
                double x1 = x + cellSize / 2;
                // Cells whose centre falls outside the bitmap are skipped. This keeps getPixel
                // within bounds at the edges and for region cells that start at negative
                // coordinates.
                if (x1 >= bitmapWidth ||
                        x1 < 0 ||
                        y1 >= bitmapHeight ||
                        y1 < 0)
                    continue;
                paint.setColor(bitmap.getPixel((int) x1, (int) y1));
                canvas.drawRect((float) x, (float) y, (float) (x + cellSize), (float) (y + cellSize), paint);
            }
        }
        rendering = false;
        // The listener runs on the main thread, so it can update views such as an ImageView.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRendered(bitmap, (int) scale);
            }
        });
    }

    public void setRegion(int offsetX, int offsetY, int width, int height){
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        cellWidth = width;
        cellHeight = height;
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }


    @Override
    public void run() {
        if (isRendering())
            return;
        rendering = true;
        renderCells(new Canvas(bitmap));

    }

    @Override
    public synchronized void start() {
        super.start();

    }

    boolean isRendering() {
        return rendering;
    }

    public void setScale(int scale) {
        // Values below 2 become 1, so scale is always at least 1 and never zero when it divides
        // the width.
        this.scale = scale > 1 ? scale : 1;
    }

    public void setListener(OnRenderListener listener){
        this.listener = listener;
    }
}
