/*
 * Sends Firebase Analytics user properties and events, but only when Google Play services report
 * success on the device. Both public methods first call isPlayServicesAvailable. That method asks
 * for the status once and keeps it in a static field, so later calls in the same process reuse the
 * first answer.
 */
package de.brimetia.network.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.brimetia.network.ApplicationScor;

public class AnalyticsHelper {

    // Cached availability status; -1 until first checked
    private static int playServicesStatus = -1;

    /**
     * Returns true only for ConnectionResult.SUCCESS, and any other status makes the logging
     * methods silently do nothing.
     */
    private static boolean isPlayServicesAvailable(Context context) {
        boolean supported;
        // Once cached, the status is never re-queried, so installing or updating Play services
        // takes effect only after the process restarts.
        if (playServicesStatus != -1) {
            supported = (playServicesStatus == ConnectionResult.SUCCESS);
        } else {
            GoogleApiAvailability googleApiAvailability
                    = GoogleApiAvailability.getInstance();
            playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(context);
            Log.i(ApplicationScor.class.getSimpleName(), "onCreate: Status= "
                    + googleApiAvailability.getErrorString(playServicesStatus));
            supported = (playServicesStatus == ConnectionResult.SUCCESS);
        }

        return supported;
    }

    public static void logUserProperty(Context context, String key, String value) {
        if (isPlayServicesAvailable(context)) {
            FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
        }
    }

    public static void logAnalyticsEvent(Context context, String name, Bundle bundle) {
        if (isPlayServicesAvailable(context)) {
            FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        }
    }

}
