/*
 * Maps a brightness value to a text character for ASCII-art output. Character-to-weight pairs,
 * either the built-in set or a caller's map, are sorted once at construction into descending
 * weight. charForBrightness then scans that list for the first weight not above the brightness.
 * luminance turns a ColorValue into such a brightness, optionally inverted so that dark pixels
 * pick light characters.
 */
package asciiart;

import color.ColorValue;
import color.WeightedChar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AsciiConverter {

    /**
     * Sorted from heaviest to lightest weight, and charForBrightness depends on that order.
     */
    private ArrayList<WeightedChar> characters;

    public AsciiConverter() {
        this(defaultCharacters());
    }

    public AsciiConverter(Map<String, Float> weightedCharacters) {
        characters = sortByWeight(weightedCharacters);
    }

    // Relative luminance
    public static float luminance(ColorValue c, boolean inverted) {
        // Rec. 709 coefficients, which sum to 1, so channels in 0..1 give a result in 0..1; with
        // inverted set, white (1,1,1) yields 0.
        double l = c.red * 0.2126 + c.green * 0.7152 + c.blue * 0.0722;
        return (float) (inverted ? 1 - l : l);
    }

    private ArrayList<WeightedChar> sortByWeight(Map<String, Float> weightedCharacters) {
        ArrayList<WeightedChar> chars = new ArrayList<WeightedChar>();

        for (Map.Entry<String, Float> entry : weightedCharacters.entrySet()) {
            chars.add(new WeightedChar(entry.getKey(), entry.getValue()));
        }

        Collections.sort(chars, new Comparator<WeightedChar>() {
            @Override
            public int compare(WeightedChar o1, WeightedChar o2) {
                Float weight1 = o1.getWeight();
                Float weight2 = o2.getWeight();
                // The arguments are compared in reverse so that larger weights sort first.
                return weight2.compareTo(weight1);
            }
        });

        return chars;
    }

    private static Map<String, Float> defaultCharacters() {
        Map<String, Float> characters = new HashMap<>();

        characters.put(" ", 1f);
        characters.put("`", 0.95f);
        characters.put(".", 0.92f);
        characters.put(",", 0.90f);
        characters.put("-", 0.80f);
        characters.put("~", 0.75f);
        characters.put("+", 0.70f);
        characters.put("<", 0.65f);
        characters.put(">", 0.60f);
        characters.put("o", 0.55f);
        characters.put("=", 0.50f);
        characters.put("*", 0.35f);
        characters.put("%", 0.30f);
        characters.put("X", 0.10f);
        characters.put("@", 0f);

        return characters;
    }

    public String charForBrightness(float brightness) {
        int index = 0;

        for (int i = 0; i < characters.size(); i++) {
            WeightedChar wChar = characters.get(i);
            // With the default set, brightness 0.6 passes weights 1 down to 0.65 and stops at ">"
            // (0.60). A value below every weight leaves index 0, the heaviest character, and an
            // empty map makes get(0) throw.
            if (brightness >= wChar.getWeight()) {
                index = i;
                break;
            }
        }

        return characters.get(index).getText();
    }
}
