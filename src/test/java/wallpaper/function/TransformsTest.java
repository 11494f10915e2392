/*
 * Checks that BiTransform and TriTransform are kinds of core.Transform: a method reference held as
 * a Transform can be cast back and applied, and an anonymous TriTransform needing no methods is a
 * Transform.
 */
package wallpaper.function;

import static org.junit.Assert.assertEquals;

import core.Transform;

import org.junit.Test;

public class TransformsTest {

    @Test
    public void aTwoArgumentFunctionIsATransformOfItsResult() {
        BiTransform<String, Integer, String> repeat = String::repeat;
        Transform<String> transform = repeat;
        assertEquals("abab", ((BiTransform<String, Integer, String>) transform).apply("ab", 2));
        TriTransform<String, String, String, String> none = new TriTransform<String, String, String, String>() {
        };
        assertEquals(true, none instanceof Transform);
    }
}
