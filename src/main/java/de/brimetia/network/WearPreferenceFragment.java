/*
 * Shows when the wearable was last synced and with what status, and starts ServiceWearSync when
 * the manual sync entry is clicked.
 */
package de.brimetia.network;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.format.DateUtils;

import de.brimetia.network.util.Preferences;

public class WearPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_wear);

        Preference syncInfo = findPreference("androidWearSyncInfo");

        long time = Preferences.getWearableSyncTime(getActivity());
        // A stored time of -1 is shown as the literal text -1. Any other value is formatted with
        // weekday, date, abbreviated month, year and time.
        String timeString = time != -1L ?
                DateUtils.formatDateTime(getActivity(), time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH) : "-1";
        // The status line is joined to the time with a newline inside the same summary argument.
        syncInfo.setSummary(getString(R.string.preference_wearable_last_successful_sync, timeString + "\n" + getString(R.string.label_wearable_sync_status_colon, Preferences.getWearableSyncStatus(getActivity()))));
        Preference manualSync = findPreference("androidWearManualSync");
        manualSync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The summary is built once in onCreate, so it does not change after a manual sync
                // until the screen is created again.
                getActivity().startService(new Intent(getActivity(), ServiceWearSync.class));
                return false;
            }
        });
    }
}
