package de.brimetia.network.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.brimetia.network.ApplicationScor;

public class AnalyticsHelper {

    // Cached availability status; -1 until first checked
    private static int playServicesStatus = -1;

    private static boolean isPlayServicesAvailable(Context context) {
        boolean supported;
        if (playServicesStatus != -1) {
            supported = (playServicesStatus == 1);
        } else {
            com.google.android.gms.common.c googleApiAvailability
                    = com.google.android.gms.common.c.a();
            playServicesStatus = googleApiAvailability.a(context);
            Log.i(ApplicationScor.class.getSimpleName(), "onCreate: Status= "
                    + googleApiAvailability.b(playServicesStatus));
            supported = (playServicesStatus == 1);
        }

        return supported;
    }

    public static void logUserProperty(Context context, String key, String value) {
        if (isPlayServicesAvailable(context)) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setUserProperty(key, value);
        }
    }

    public static void logAnalyticsEvent(Context context, String name, Bundle bundle) {
        if (isPlayServicesAvailable(context)) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(name, bundle);
        }
    }

}
