package de.brimetia.network.util;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

/**
 * Platform version checks and dp conversion, as the callers use them.
 */
public class AndroidVersion {

    /** Drawables take a tint themselves (API 21+); below that they are wrapped first. */
    public static boolean hasNativeTinting() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** NotificationManager.areNotificationsEnabled (API 24+). */
    public static boolean canCheckNotificationsEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** Notification channels (API 26+). */
    public static boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** setCompoundDrawablesRelative... (API 17+). */
    public static boolean supportsRelativeDrawables() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** ViewTreeObserver.removeOnGlobalLayoutListener (API 16+). */
    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** JobScheduler (API 21+). */
    public static boolean supportsJobScheduler() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** dp to whole pixels of this device. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
