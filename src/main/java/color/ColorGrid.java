/*
 * Holds a width-by-height grid of ColorValue cells, indexed cells[x][y] and filled one cell at a
 * time through setCell.
 */
package color;

public class ColorGrid {
    public int width;
    public int height;
    public ColorValue[][] cells;
    public int  depth;


    public ColorGrid(int width, int height, int depth) {
        this.width = width;
        this.height = height;
        cells = new ColorValue[width][height];
        this.depth = depth;
    }

    public void setCell(float red, float green, float blue, float alpha, int x, int y) {
        // A new ColorValue is built on each call, so no two cells share an object.
        ColorValue color = new ColorValue();
        color.red = red;
        color.green = green;
        color.alpha = alpha;
        color.blue = blue;
        cells[x][y] = color;
    }
}
