package app.result;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import c4.g_2;
import c4.k_2;

/**
 * Launches the caller's intent and hands back its raw result.
 */
public final class StartActivityContract extends ResultContract<Intent, ActivityResult> {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }

    @Override
    public Intent createIntent(Context context, Intent intent) {
        k_2.e(context, "context");
        k_2.e(intent, "input");
        return intent;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
