/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text null. The
 * Context arguments of log and logEvent are not used. setPermissionAsked writes a flag to the
 * default shared preferences under the key permission_asked.
 */
package de.brimetia.network.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Log output of the app, as the callers use it.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(Context context, String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logEvent(Context context, String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /** Remembers that the permission was asked for. */
    public static void setPermissionAsked(Context context, boolean asked) {
        // apply writes the change in the background without waiting for it to finish.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean("permission_asked", asked).apply();
    }
}
