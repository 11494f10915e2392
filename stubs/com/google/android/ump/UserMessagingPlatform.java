package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's User Messaging Platform (not served here). No consent server is behind
 * it: an update finds that consent is not required and that no form is available, and loading a
 * form fails. Results come on the main thread, as the SDK delivers them; the status is kept in
 * the app's preferences, as the SDK keeps it.
 */
public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new Information(context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE));
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() ->
                onFailure.onConsentFormLoadFailure(new FormError(1, "No available form")));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static class Information implements ConsentInformation {
        private final SharedPreferences prefs;

        Information(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public int getConsentStatus() {
            return prefs.getInt("status", ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // Activity and params are ignored: the status becomes NOT_REQUIRED whatever the
            // under-age tag says, where the library asks its server.
            new Handler(Looper.getMainLooper()).post(() -> {
                prefs.edit().putInt("status", ConsentStatus.NOT_REQUIRED).apply();
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }
    }
}
