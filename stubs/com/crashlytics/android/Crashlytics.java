/*
 * Stand-in for com.crashlytics.android.Crashlytics (crash reporting), which no registry serves
 * (see README). Logs each reported exception to the Android log (tag Crashlytics) instead of
 * sending it anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.d(TAG, "exception reported", throwable);
    }
}
