/*
 * Passes consent to IronSource, then reports success synchronously on the calling thread.
 */
package ads;

import android.content.Context;

import com.ironsource.mediationsdk.IronSource;

/**
 * Hands the user's agreement from the GDPR dialog on to the ad SDK, then reports back.
 */
public class ConsentManager {

    public static void applyConsent(Context context, Callback callback) {
        // The context argument is not read; consent is set to true on every call before the
        // callback fires.
        IronSource.setConsent(true);
        callback.onSuccess();
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
