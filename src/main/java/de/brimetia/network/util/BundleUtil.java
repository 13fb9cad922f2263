package de.brimetia.network.util;

import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/**
 * Small helpers for saved state and text fields.
 */
public class BundleUtil {

    /** The string stored under key, or def when there is no bundle or no such value. */
    public static String getString(Bundle bundle, String key, String def) {
        if (bundle == null) return def;
        return bundle.getString(key, def);
    }

    /** Sets the text; an AutoCompleteTextView does not open its suggestions for it. */
    public static void setText(TextView view, String text) {
        if (view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) view).setText(text, false);
        } else {
            view.setText(text);
        }
    }
}
