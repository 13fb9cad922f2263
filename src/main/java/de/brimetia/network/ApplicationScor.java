package de.brimetia.network;

import android.app.Application;

/**
 * The phone app's Application (manifest android:name). The services the app uses (analytics, crash
 * reports, EventBus) set themselves up on first use, so it adds no set-up of its own.
 */
public class ApplicationScor extends Application {
}
