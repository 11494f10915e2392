/*
 * Turns an array of permission names into a request intent and turns the returned extras into an
 * ordered map from each name to whether it was granted. createIntent hands the array to the
 * companion's createRequestIntent. getSynchronousResult answers without launching when the input
 * is empty or every permission is already held; otherwise it returns null. In that case the caller
 * launches the intent and later passes the returned code and intent to parseResult.
 */
package app.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class PermissionsContract extends ResultContract<String[], Map<String, Boolean>> {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createRequestIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // The permissions extra key set here is the same one parseResult reads the names back
            // from.
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return Companion.createRequestIntent(input);
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request needs no launch, so it is answered at once with an empty map.
        if (input.length == 0) {
            return new SynchronousResult<>(MapsKt.emptyMap());
        }
        // A result is known right away only when every permission is already granted
        boolean allGranted = true;
        for (String permission : input) {
            // The loop stops at the first permission not held; for {A, B} with A missing, B is
            // never checked and the method returns null.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        Map linkedHashMap = null;
        if (allGranted) {
            // Small requests still get at least 16 slots; for 3 permissions the capacity is 16.
            int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
            // LinkedHashMap keeps the request order, and a name listed twice ends up as one entry.
            Map grantedMap = new LinkedHashMap(capacity);
            for (String permission : input) {
                Pair pair = TuplesKt.to(permission, Boolean.TRUE);
                grantedMap.put(pair.getFirst(), pair.getSecond());
            }
            linkedHashMap = grantedMap;
        }
        // Null tells the caller there is no immediate answer and the intent must be launched.
        return linkedHashMap != null ? new SynchronousResult<>(linkedHashMap) : null;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // Any code but RESULT_OK gives an empty result.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        }
        // A successful code with no data intent still gives an empty map.
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // If either the names or the grant codes are missing, nothing can be paired, so the result
        // is empty.
        if (intArrayExtra == null || stringArrayExtra == null) {
            return MapsKt.emptyMap();
        }
        ArrayList granted = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            // Any value but PERMISSION_GRANTED counts as denied.
            granted.add(Boolean.valueOf(grantResult == PackageManager.PERMISSION_GRANTED));
        }
        // Null names are dropped, and zip pairs the rest with the grant results by position,
        // stopping at the shorter list: 3 names and 2 results give 2 entries. When a name repeats,
        // toMap keeps its last value.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(stringArrayExtra), granted));
    }
}
