/*
 * Checks how a MotionProgressHelper passes its progress to views in a ConstraintLayout, and how it
 * reads its show and hide flags from attributes. Fader subclasses it and records every per-view
 * setProgress call in the shared reached map. The test can then see which views a layout-wide
 * setProgress reached, and with what value.
 */
package androidx.constraintlayout.motion.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MotionProgressHelperTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Both Fader instances are inner classes of the test and write into this one map, so entries
     * from either helper land together.
     */
    private final Map<View, Float> reached = new HashMap<>();

    private class Fader extends MotionProgressHelper {
        Fader() {
            super(context);
        }

        @Override
        public void setProgress(View view, float progress) {
            reached.put(view, progress);
        }
    }

    @Test
    public void progressReachesTheReferencedViewsElseEverySibling() {
        ConstraintLayout layout = new ConstraintLayout(context);
        View a = new View(context);
        a.setId(View.generateViewId());
        View b = new View(context);
        b.setId(View.generateViewId());
        Fader fader = new Fader();
        Fader other = new Fader();
        layout.addView(a);
        layout.addView(b);
        layout.addView(fader);
        layout.addView(other);

        // With no referenced ids, exactly two of the other children get the value, and b is one of
        // them.
        fader.setProgress(0.25f);
        assertEquals(0.25f, fader.getProgress(), 0f);
        assertEquals(2, reached.size());
        assertEquals(0.25f, reached.get(b), 0f);

        // Cleared so that the next count reflects only the call made after the ids change.
        reached.clear();
        // Once ids are set, only the referenced view b receives the progress.
        fader.setReferencedIds(new int[]{b.getId()});
        fader.setProgress(0.5f);
        assertEquals(1, reached.size());
        assertEquals(0.5f, reached.get(b), 0f);
    }

    @Test
    public void showAndHideFlagsComeFromItsAttributes() {
        // Only onHide is given, so the other two flags keep their false defaults.
        MotionProgressHelper helper = new MotionProgressHelper(context, Robolectric.buildAttributeSet().addAttribute(R.attr.onHide, "true").build());
        assertTrue(helper.isUseOnHide());
        assertFalse(helper.isUsedOnShow());
        assertFalse(helper.isDecorator());
    }
}
