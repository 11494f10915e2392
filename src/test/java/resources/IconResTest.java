/*
 * The id held in IconRes.iconId and three literal resource ids must still resolve to the expected
 * resource names, and the icon must load as a drawable.
 */
package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconResTest {

    @Test
    public void pinnedIdsNameTheAppsResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Type and entry name are joined, so a drawable of that name with a different type would
        // also fail.
        assertEquals("drawable/ic_notification", res.getResourceTypeName(IconRes.iconId) + "/" + res.getResourceEntryName(IconRes.iconId));
        assertNotNull(res.getDrawable(IconRes.iconId, null));
        assertEquals("fav_on", res.getResourceEntryName(2131230908));
        assertEquals("fav_off", res.getResourceEntryName(2131230893));
        assertEquals("pref_pixel_default", res.getResourceEntryName(2131886295));
    }
}
