/*
 * Base for intent services that synchronize a timetable, with a helper that packs the target date
 * into Intent extras.
 */
package de.brimetia.network;

import android.app.IntentService;
import android.os.Bundle;

/**
 * Base class for services which synchronize timetables
 */
public abstract class TimetableSyncService extends IntentService {

    public TimetableSyncService(String name) {
        super(name);
    }

    /**
     * @return Bundle holding the sync date, to be passed as extras in an Intent
     */
    public static Bundle buildSyncExtras(int year, int month, int day) {
        // The values are stored as given and the month is not adjusted, so callers and services
        // must agree on its base.
        Bundle bundle = new Bundle();
        bundle.putInt("timetable_sync_date_year", year);
        bundle.putInt("timetable_sync_date_month", month);
        bundle.putInt("timetable_sync_date_day", day);
        return bundle;
    }
}
