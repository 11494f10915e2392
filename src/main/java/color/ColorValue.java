/*
 * A mutable colour with four float channels, which ImageUtils.toArgb scales by 255.
 */
package color;

public class ColorValue {
    public float red;
    public float green;
    public float blue;
    public float alpha;


}
