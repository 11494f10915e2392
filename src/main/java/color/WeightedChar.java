/*
 * An immutable pairing of a character string with the weight that AsciiConverter sorts by and
 * matches brightness against.
 */
package color;

public class WeightedChar {
    private String text;
    private float weight;

    public WeightedChar(String text, float weight) {
        this.text = text;
        this.weight = weight;
    }

    public String getText() {
        return text;
    }

    public float getWeight() {
        return weight;
    }
}
