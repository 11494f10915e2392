/*
 * Reads the consent status the User Messaging Platform holds for this app and turns it into a yes
 * or no for ad requests.
 */
package ads;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * AdMob is asked for ads only once the consent state allows it: consent was given, or none is
 * required.
 */
public class AdMobPolicy {

    public static boolean isAdMobAllowed(Activity activity) {
        // Any other status, such as UNKNOWN before consent information is requested or REQUIRED
        // while the form is pending, gives false.
        int status = UserMessagingPlatform.getConsentInformation(activity).getConsentStatus();
        return status == ConsentInformation.ConsentStatus.OBTAINED
                || status == ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }
}
