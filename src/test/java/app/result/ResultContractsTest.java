/*
 * Compares the app's PermissionsContract and StartActivityContract with the androidx
 * ActivityResultContracts. The permission contract must build the same request intent, answer
 * synchronously once everything is granted, and parse grant results the same way. The
 * start-activity contract passes its intent through and wraps the raw result.
 */
package app.result;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultContractsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Two permissions, in this order; parseResult pairs each name with the grant result at the
     * same index.
     */
    private final String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void permissionRequestsMatchAndroidxActivity() {
        PermissionsContract contract = new PermissionsContract();
        Intent intent = contract.createIntent(context, storage);
        Intent real = new ActivityResultContracts.RequestMultiplePermissions().createIntent(context, storage);
        assertEquals(real.getAction(), intent.getAction());
        // The names travel under the androidx extra key, so a result produced for the androidx
        // contract carries them under the same key.
        assertArrayEquals(storage, intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS"));

        // not granted yet: the request has to be launched
        assertNull(contract.getSynchronousResult(context, storage));
        // An empty request needs no launch: the synchronous result is present and holds an empty
        // map.
        assertTrue(contract.getSynchronousResult(context, new String[0]).getValue().isEmpty());
        // After the shadow grants both, the result is known without launching and maps each name
        // to TRUE.
        shadowOf(context).grantPermissions(storage);
        Map<String, Boolean> granted = contract.getSynchronousResult(context, storage).getValue();
        assertEquals(Boolean.TRUE, granted.get(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals(2, granted.size());
    }

    @Test
    public void grantResultsAreParsedPerPermission() {
        PermissionsContract contract = new PermissionsContract();
        // The answer is built the way the permission request returns it: WRITE granted and READ
        // denied, matched by index.
        Intent answer = new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", storage)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Map<String, Boolean> result = contract.parseResult(Activity.RESULT_OK, answer);
        assertEquals(new ActivityResultContracts.RequestMultiplePermissions().parseResult(Activity.RESULT_OK, answer), result);
        assertEquals(Boolean.TRUE, result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(Boolean.FALSE, result.get(Manifest.permission.READ_EXTERNAL_STORAGE));

        // A cancelled result, null data or an intent without the extras all give an empty map, not
        // null or an exception.
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, answer).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, null).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, new Intent()).isEmpty());
    }

    @Test
    public void startActivityHandsTheIntentOnAndTheRawResultBack() {
        StartActivityContract contract = new StartActivityContract();
        Intent pick = new Intent(Intent.ACTION_PICK);
        // The intent is returned as given, not copied.
        assertSame(pick, contract.createIntent(context, pick));
        // Never answered synchronously, so the activity is always launched.
        assertNull(contract.getSynchronousResult(context, pick));
        Intent data = new Intent().putExtra("path", "/a.gif");
        ActivityResult result = contract.parseResult(Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The data intent comes back as the same instance, together with the result code.
        assertSame(data, result.getData());
    }
}
