/*
 * Builds a grid of colored cells in which each new cell is derived from its left and upper
 * neighbours, and paints the on-screen part onto a Canvas. animate repeatedly blends random cells
 * with their neighbours, adding noise, a slow hue drift and a brightness cycle; tintCellAt nudges
 * one touched cell by a preset tint. The grid and the cycle state can be restored from and written
 * to SavedPattern. init must run first, because it creates the store, the rects and the cell
 * colors that draw, resize, animate, tintCellAt and saveState use.
 */
package app.mosaic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

public class MosaicRenderer {
    /**
     * Indexed by row first: columns.get(row).get(col) is the stored color of one cell, kept in
     * color even when grayscale is on.
     */
    private ArrayList<PixelColumn> columns;
    private Random random;
    private Paint paint;
    /**
     * One Rect per grid cell in row-major order, so cell (x, y) is at x + gridWidth * y.
     */
    private ArrayList<Rect> cellRects;
    private boolean spaced;
    private int cellSize;
    /**
     * Grid dimensions may exceed the visible ones, because only reset shrinks the grid.
     */
    private int gridWidth;
    private int gridHeight;
    /**
     * Cells needed to cover the view, rounded up so a partly visible edge cell is still drawn.
     */
    private int visibleCols;
    private int visibleRows;
    private SavedPattern store;
    private boolean grayscale;
    /**
     * Per-channel offsets added in animate, set from driftPhase by updateDrift; every phase's
     * three offsets sum to zero.
     */
    private int driftRed;
    private int driftGreen;
    private int driftBlue;
    private int driftTimer;
    private int driftPhase;
    private int driftDirection;
    /**
     * Added to a touched cell by tintCellAt; zero until a preset from 1 to 5 is applied.
     */
    private int tintRed;
    private int tintGreen;
    private int tintBlue;
    private int brightnessShift;
    private int brightnessTimer;
    private int brightnessPhase;

    public MosaicRenderer(int tintPreset, boolean grayscale) {
        // Other preset values leave the tint at zero.
        applyTintPreset(tintPreset);
        this.grayscale = grayscale;
        this.random = new Random();
        this.paint = new Paint();
        this.driftRed = 0;
        this.driftGreen = 0;
        this.driftBlue = 0;
        this.brightnessShift = 0;
        // Both timers start at 0, so the first animate call advances both cycles at once; their
        // phases start random.
        this.driftTimer = 0;
        this.driftPhase = this.random.nextInt(6);
        if (this.random.nextBoolean()) {
            this.driftDirection = 1;
        } else {
            this.driftDirection = -1;
        }
        this.brightnessTimer = 0;
        this.brightnessPhase = this.random.nextInt(4);
    }

    // Derives a color from the left and upper neighbours (or a random one for the first cell) with a small jitter.
    private int generateColor(int x, int y) {
        // Reads neighbours through cellColor, so in grayscale mode new cells are derived from gray
        // values; callers must fill cells left to right and top to bottom so these neighbours
        // exist.
        int cellColor = x != 0 ? cellColor(x - 1, y) : y != 0 ? cellColor(x, y - 1) : Color.rgb(this.random.nextInt(256), this.random.nextInt(256), this.random.nextInt(256));
        if (x != 0 && y != 0) {
            cellColor = averageColor(cellColor, cellColor(x, y - 1));
        }
        // nextInt(25) gives 0 to 24, so each channel moves by -12 to +12 before clamping.
        int red = (Color.red(cellColor) - 12) + this.random.nextInt(25);
        int green = (Color.green(cellColor) - 12) + this.random.nextInt(25);
        int blue = (Color.blue(cellColor) - 12) + this.random.nextInt(25);
        if (red > 255) {
            red = 255;
        }
        if (red < 0) {
            red = 0;
        }
        if (green > 255) {
            green = 255;
        }
        if (green < 0) {
            green = 0;
        }
        if (blue > 255) {
            blue = 255;
        }
        if (blue < 0) {
            blue = 0;
        }
        return Color.rgb(red, green, blue);
    }

    /**
     * Rebuilds every cell from scratch in generation order, discarding any previous colors.
     */
    private void initColumns() {
        this.columns = new ArrayList<>(this.gridHeight);
        for (int row = 0; row < this.gridHeight; row++) {
            PixelColumn column = new PixelColumn(this.gridWidth);
            this.columns.add(column);
            for (int col = 0; col < this.gridWidth; col++) {
                column.add(generateColor(col, row));
            }
        }
    }

    private void buildRects(boolean spacedCells) {
        this.cellRects = new ArrayList<>();
        // With spacing, each rect stops one pixel short on the right and bottom, leaving gaps that
        // show the black background; at cellSize 50, column 2 spans x 100 to 149 instead of 150.
        int inset = spacedCells ? -1 : 0;
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = 0; col < this.gridWidth; col++) {
                Rect rect = new Rect(col * this.cellSize, row * this.cellSize, (col * this.cellSize) + this.cellSize + inset, (row * this.cellSize) + this.cellSize + inset);
                this.cellRects.add(rect);
            }
        }
    }

    private int averageColor(int first, int second) {
        return Color.rgb((Color.red(first) + Color.red(second)) / 2, (Color.green(first) + Color.green(second)) / 2, (Color.blue(first) + Color.blue(second)) / 2);
    }

    /**
     * Converts to gray by averaging the three channels, e.g. (90, 120, 150) becomes (120, 120,
     * 120); the stored color is unchanged.
     */
    private int cellColor(int x, int y) {
        int color = this.columns.get(y).get(x);
        if (!this.grayscale) {
            return color;
        }
        int sum = Color.red(color) + Color.green(color) + Color.blue(color);
        int gray = sum / 3;
        return Color.rgb(gray, gray, gray);
    }

    /**
     * Existing rows are widened before gridWidth is updated, then new rows are appended at the
     * full new width; this order ensures each generated cell's left and upper neighbours already
     * exist. Neither dimension ever shrinks.
     */
    private void growGrid(int width, int height) {
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = this.gridWidth; col < width; col++) {
                this.columns.get(row).add(generateColor(col, row));
            }
        }
        if (this.gridWidth < width) {
            this.gridWidth = width;
        }
        for (int row = this.gridHeight; row < height; row++) {
            PixelColumn column = new PixelColumn(this.gridWidth);
            this.columns.add(column);
            for (int col = 0; col < this.gridWidth; col++) {
                column.add(generateColor(col, row));
            }
        }
        if (this.gridHeight < height) {
            this.gridHeight = height;
        }
    }

    /**
     * Phases 0 to 3 give +3, 0, -3, 0, a slow brighten-and-darken cycle; other values leave the
     * shift unchanged.
     */
    private void updateBrightness() {
        if (this.brightnessPhase == 0) {
            this.brightnessShift = 3;
        }
        if (this.brightnessPhase == 1) {
            this.brightnessShift = 0;
        }
        if (this.brightnessPhase == 2) {
            this.brightnessShift = -3;
        }
        if (this.brightnessPhase == 3) {
            this.brightnessShift = 0;
        }
    }

    private void updateDrift() {
        if (this.driftPhase == 0) {
            this.driftRed = -3;
            this.driftGreen = -3;
            this.driftBlue = 6;
        }
        if (this.driftPhase == 1) {
            this.driftRed = -6;
            this.driftGreen = 3;
            this.driftBlue = 3;
        }
        if (this.driftPhase == 2) {
            this.driftRed = -3;
            this.driftGreen = 6;
            this.driftBlue = -3;
        }
        if (this.driftPhase == 3) {
            this.driftRed = 3;
            this.driftGreen = 3;
            this.driftBlue = -6;
        }
        if (this.driftPhase == 4) {
            this.driftRed = 6;
            this.driftGreen = -3;
            this.driftBlue = -3;
        }
        if (this.driftPhase == 5) {
            this.driftRed = 3;
            this.driftGreen = -6;
            this.driftBlue = 3;
        }
    }

    /**
     * Only the visible cells are painted, so a grid larger than the view is clipped.
     */
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        for (int row = 0; row < this.visibleRows; row++) {
            for (int col = 0; col < this.visibleCols; col++) {
                this.paint.setColor(cellColor(col, row));
                canvas.drawRect(rectAt(col, row), this.paint);
            }
        }
    }

    public void init(Context context, int width, int height, int size, boolean spacedCells, boolean regenerate) {
        this.store = new SavedPattern(context);
        this.cellSize = size;
        this.spaced = spacedCells;
        // Ceiling division: width 1080 with cellSize 50 gives 21 remainder 30, so 22 columns.
        int cols = width / this.cellSize;
        if (width % this.cellSize != 0) {
            cols++;
        }
        int rows = height / this.cellSize;
        if (height % this.cellSize != 0) {
            rows++;
        }
        this.visibleCols = cols;
        this.visibleRows = rows;
        // A fresh grid is generated when asked or when the store holds nothing usable; otherwise
        // the saved grid and cycle positions are restored, keeping the constructor's random phases
        // only in the fresh case.
        if (regenerate || !this.store.isValid()) {
            this.gridWidth = cols;
            this.gridHeight = rows;
            initColumns();
        } else {
            this.gridWidth = this.store.gridWidth();
            this.gridHeight = this.store.gridHeight();
            this.columns = this.store.columns();
            this.driftTimer = this.store.driftTimer();
            this.driftPhase = this.store.driftPhase();
            this.driftDirection = this.store.driftDirection();
            this.brightnessTimer = this.store.brightnessTimer();
            this.brightnessPhase = this.store.brightnessPhase();
        }
        // Only phases are saved, so the drift offsets and brightness shift are recomputed from
        // them.
        updateDrift();
        updateBrightness();
        // A restored grid smaller than the current view is extended before the rects are built to
        // match its dimensions.
        if (cols > this.gridWidth || rows > this.gridHeight) {
            growGrid(cols, rows);
        }
        buildRects(spacedCells);
    }

    /**
     * Cell size and spacing stay as they were; when the view shrinks, only the visible counts drop
     * and the grid and rects are kept.
     */
    public void resize(int width, int height) {
        this.visibleCols = width / this.cellSize;
        if (width % this.cellSize != 0) {
            this.visibleCols++;
        }
        this.visibleRows = height / this.cellSize;
        if (height % this.cellSize != 0) {
            this.visibleRows++;
        }
        if (this.visibleCols > this.gridWidth || this.visibleRows > this.gridHeight) {
            growGrid(this.visibleCols, this.visibleRows);
            // Rects depend on gridWidth, so they must be rebuilt after the grid grows or rectAt
            // would index the wrong cells.
            buildRects(this.spaced);
        }
    }

    /**
     * Discards the old grid and regenerates it at exactly the view size; drift and brightness
     * state are left alone.
     */
    public void reset(int width, int height, int size, boolean spacedCells) {
        this.cellSize = size;
        this.spaced = spacedCells;
        this.visibleCols = width / this.cellSize;
        if (width % this.cellSize != 0) {
            this.visibleCols++;
        }
        this.visibleRows = height / this.cellSize;
        if (height % this.cellSize != 0) {
            this.visibleRows++;
        }
        this.gridWidth = this.visibleCols;
        this.gridHeight = this.visibleRows;
        buildRects(spacedCells);
        initColumns();
    }

    /**
     * Requires init to have created the store.
     */
    public void saveState() {
        this.store.save(this.columns, this.gridWidth, this.gridHeight, this.driftTimer, this.driftPhase, this.driftDirection, this.brightnessTimer, this.brightnessPhase);
        this.store.commit();
    }

    public void applyTintPreset(int preset) {
        if (preset == 1) {
            this.tintRed = 25;
            this.tintGreen = 25;
            this.tintBlue = 25;
        }
        if (preset == 2) {
            this.tintRed = -25;
            this.tintGreen = -25;
            this.tintBlue = -25;
        }
        if (preset == 3) {
            this.tintRed = 40;
            this.tintGreen = -10;
            this.tintBlue = -10;
        }
        if (preset == 4) {
            this.tintRed = -10;
            this.tintGreen = 40;
            this.tintBlue = -10;
        }
        if (preset == 5) {
            this.tintRed = -10;
            this.tintGreen = -10;
            this.tintBlue = 40;
        }
    }

    /**
     * Touch coordinates map to a cell by truncating division, e.g. touchX 130 with cellSize 50
     * gives column 2. The bounds check uses the grid size, not the visible size.
     */
    public void tintCellAt(double touchX, double touchY) {
        int clampedBlue;
        int clampedGreen;
        int col = (int) (touchX / ((double) this.cellSize));
        int row = (int) (touchY / ((double) this.cellSize));
        if (col < this.gridWidth && row < this.gridHeight) {
            // Read through cellColor, so in grayscale mode the gray value is tinted and written
            // back in place of the stored color.
            int cellColor = cellColor(col, row);
            int red = Color.red(cellColor) + this.tintRed;
            int green = Color.green(cellColor) + this.tintGreen;
            int blue = Color.blue(cellColor) + this.tintBlue;
            if (red > 255) {
                red = 255;
            }
            if (red < 0) {
                red = 0;
            }
            if (green > 255) {
                green = 255;
            }
            if (green < 0) {
                clampedGreen = 0;
            } else {
                clampedGreen = green;
            }
            if (blue > 255) {
                clampedBlue = 255;
            } else {
                clampedBlue = blue;
            }
            if (clampedBlue < 0) {
                clampedBlue = 0;
            }
            this.columns.get(row).set(col, Color.rgb(red, clampedGreen, clampedBlue));
        }
    }

    // Randomly blends some cells with their neighbours and advances the color drift and brightness cycles.
    public void animate() {
        // Cells are updated in place during the sweep, so a cell's left and upper neighbours may
        // already hold this call's new values.
        for (int row = 0; row < this.gridHeight; row++) {
            for (int col = 0; col < this.gridWidth; col++) {
                // Each cell has a 1 in 30 chance of changing per call.
                if (this.random.nextInt(30) == 0) {
                    int cellColor = cellColor(col, row);
                    int red = Color.red(cellColor);
                    int green = Color.green(cellColor);
                    int blue = Color.blue(cellColor);
                    // count ends between 3 and 5 on a grid of at least two cells each way: 3 at a
                    // corner, 4 on an edge, 5 inside.
                    int count = 1;
                    if (col != 0) {
                        count = 2;
                        int left = cellColor(col - 1, row);
                        red += Color.red(left);
                        green += Color.green(left);
                        blue += Color.blue(left);
                    }
                    if (row != 0) {
                        count++;
                        int above = cellColor(col, row - 1);
                        red += Color.red(above);
                        green += Color.green(above);
                        blue += Color.blue(above);
                    }
                    if (col != this.gridWidth - 1) {
                        count++;
                        int right = cellColor(col + 1, row);
                        red += Color.red(right);
                        green += Color.green(right);
                        blue += Color.blue(right);
                    }
                    if (row != this.gridHeight - 1) {
                        count++;
                        int below = cellColor(col, row + 1);
                        red += Color.red(below);
                        green += Color.green(below);
                        blue += Color.blue(below);
                    }
                    // The average gets noise of +30 minus 0 to 60, so -30 to +30, then the drift
                    // and brightness offsets; e.g. an average of 100 with drift -3 and shift 3
                    // lands between 70 and 130 before clamping.
                    int newRed = ((((red / count) + 30) - this.random.nextInt(61)) + this.driftRed) + this.brightnessShift;
                    int newGreen = ((((green / count) + 30) - this.random.nextInt(61)) + this.driftGreen) + this.brightnessShift;
                    int newBlue = ((((blue / count) + 30) - this.random.nextInt(61)) + this.driftBlue) + this.brightnessShift;
                    if (newRed > 255) {
                        newRed = 255;
                    }
                    if (newRed < 0) {
                        newRed = 0;
                    }
                    if (newGreen > 255) {
                        newGreen = 255;
                    }
                    if (newGreen < 0) {
                        newGreen = 0;
                    }
                    if (newBlue > 255) {
                        newBlue = 255;
                    }
                    if (newBlue < 0) {
                        newBlue = 0;
                    }
                    this.columns.get(row).set(col, Color.rgb(newRed, newGreen, newBlue));
                }
            }
        }
        // Each call is one tick; after the countdown passes zero it restarts at 1150 to 1849
        // ticks.
        this.driftTimer--;
        if (this.driftTimer < 0) {
            this.driftTimer = this.random.nextInt(700) + 1150;
            // The phase steps through 0 to 5 in the current direction and wraps at either end.
            this.driftPhase += this.driftDirection;
            if (this.driftPhase < 0) {
                this.driftPhase = 5;
            }
            if (this.driftPhase > 5) {
                this.driftPhase = 0;
            }
            updateDrift();
            // After stepping, there is a 1 in 10 chance that the direction reverses for later
            // steps.
            if (this.random.nextInt(10) == 0) {
                if (this.driftDirection == 1) {
                    this.driftDirection = -1;
                } else {
                    this.driftDirection = 1;
                }
            }
        }
        this.brightnessTimer--;
        if (this.brightnessTimer < 0) {
            // The brightness countdown restarts at 2000 to 4999 ticks and its phase always moves
            // forward through 0 to 3.
            this.brightnessTimer = this.random.nextInt(3000) + 2000;
            this.brightnessPhase = (this.brightnessPhase + 1) % 4;
            updateBrightness();
        }
    }

    private Rect rectAt(int x, int y) {
        // Relies on cellRects having been built with the current gridWidth.
        return this.cellRects.get(x + (this.gridWidth * y));
    }

    public void setGrayscale(boolean grayscale) {
        this.grayscale = grayscale;
    }
}
