package app.result;

import android.content.Context;
import android.content.Intent;

import c4.g_2;
import c4.k_2;

import f4.d_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import q3.m_2;
import q3.r_2;

import r3.b0_2;
import r3.f_2;
import r3.l_2;

/**
 * Maps each requested permission name to whether it was granted.
 */
public final class PermissionsContract extends ResultContract<String[], Map<String, Boolean>> {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument is ignored; this only delegates to the private constructor.
         */
        public Companion(g_2 marker) {
            this();
        }

        public final Intent createRequestIntent(String[] input) {
            k_2.e(input, "input");
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            k_2.d(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        return Companion.createRequestIntent(input);
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        // An empty request is answered at once, without launching anything.
        if (input.length == 0) {
            return new SynchronousResult<>(b0_2.d());
        }
        // A result is known right away only when every permission is already granted
        boolean allGranted = true;
        for (String permission : input) {
            if (androidx.core.content.a_2.a(context, permission) != 0) {
                allGranted = false;
                break;
            }
        }
        Map linkedHashMap = null;
        if (allGranted) {
            int capacity = d_2.a(b0_2.a(input.length), 16);
            Map grantedMap = new LinkedHashMap(capacity);
            for (String permission : input) {
                m_2 pair = r_2.a(permission, Boolean.TRUE);
                grantedMap.put(pair.c(), pair.d());
            }
            linkedHashMap = grantedMap;
        }
        // Null when any permission is still missing, so the request gets launched.
        SynchronousResult synchronousResult = linkedHashMap != null ? new SynchronousResult(linkedHashMap) : null;
        return (SynchronousResult<Map<String, Boolean>>) synchronousResult;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other code gives an empty result.
        if (resultCode != -1) {
            return b0_2.d();
        }
        if (intent == null) {
            return b0_2.d();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // Both arrays are required; if either is absent the result is empty.
        if (intArrayExtra == null || stringArrayExtra == null) {
            return b0_2.d();
        }
        // One Boolean per grant result, in the same order as the returned names.
        ArrayList granted = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            // 0 is PackageManager.PERMISSION_GRANTED; any other value counts as denied.
            granted.add(Boolean.valueOf(grantResult == 0));
        }
        return b0_2.i(l_2.z(f_2.h(stringArrayExtra), granted));
    }
}
