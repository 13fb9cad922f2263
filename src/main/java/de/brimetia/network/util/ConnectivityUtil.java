package de.brimetia.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;

/**
 * Network state, the refresh menu item and the result of a network run.
 */
public class ConnectivityUtil {

    /** True when a network connection is up. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The same check as isConnected, under the name the sync services use. */
    public static boolean isOnline(Context context) {
        return isConnected(context);
    }

    /**
     * The refresh item of a screen: shown only when the current term is synced from WebUntis,
     * the only source a refresh reloads from.
     */
    public static void bindRefreshItem(Context context, MenuItem item) {
        if (item == null) return;
        item.setVisible(Preferences.isWebuntisTerm(context));
    }

    /**
     * Result of a network run, posted on the EventBus: code 0 = success, a negative code with a
     * message = error, -404 = nothing was run (no connection).
     */
    public static class ConnectionFinishedEvent {

        private int code = 0;
        private String message = "";

        /** The event of a run that could not start because there is no connection. */
        public static ConnectionFinishedEvent create() {
            ConnectionFinishedEvent event = new ConnectionFinishedEvent();
            event.setCode(-404);
            return event;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
