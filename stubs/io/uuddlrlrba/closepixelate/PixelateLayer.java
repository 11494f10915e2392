package io.uuddlrlrba.closepixelate;

/**
 * Stand-in for close-pixelate's layer (the library is not served here): shapes of one kind set on
 * a grid, each taking the colour of the picture at its centre.
 */
public class PixelateLayer {
    public enum Shape {Circle, Diamond, Square}

    final Shape shape;
    float resolution = 16;
    Float size;
    float offsetX;
    float offsetY;
    float alpha = 1;

    private PixelateLayer(Shape shape) {
        this.shape = shape;
    }

    public static class Builder {
        private final PixelateLayer layer;

        public Builder(Shape shape) {
            layer = new PixelateLayer(shape);
        }

        /** Distance between the grid's points, in pixels. */
        public Builder setResolution(float resolution) {
            layer.resolution = resolution;
            return this;
        }

        /** Size of each shape, in pixels; the resolution when not set. */
        public Builder setSize(float size) {
            layer.size = size;
            return this;
        }

        /** Shift of the grid, in pixels, along both axes. */
        public Builder setOffset(float offset) {
            layer.offsetX = offset;
            layer.offsetY = offset;
            return this;
        }

        public Builder setAlpha(float alpha) {
            layer.alpha = alpha;
            return this;
        }

        public PixelateLayer build() {
            return layer;
        }
    }
}
