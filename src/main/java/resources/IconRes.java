/*
 * Exposes the notification icon's drawable resource id as a constant.
 */
package resources;

import maa.pixelwavewallpapers.R;

public final class IconRes {

    public static final int iconId = R.drawable.ic_notification;
}
