/*
 * A row of Integer colours; the width only presizes the list, which starts empty.
 */
package app.mosaic;

import java.util.ArrayList;

/**
 * One row of the mosaic's cell colours, read and written by column index.
 */
class PixelColumn extends ArrayList<Integer> {

    PixelColumn(int width) {
        super(width);
    }
}
