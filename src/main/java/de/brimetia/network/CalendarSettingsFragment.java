/*
 * Lets the user turn device-calendar use on or off and choose which device calendars are used. The
 * checkbox shows as checked only when the stored setting is on and READ_CALENDAR is granted. On
 * Android 6 and later, checking the box without the grant requests the permission, and
 * onRequestPermissionsResult unchecks the box if the grant fails. The calendar-list entry queries
 * the calendar provider and builds one CalendarEntry per row, preselecting those whose id is
 * stored. It shows a multi-choice dialog that flips the entries in place, and on OK stores the
 * selected ids. Leaving the screen posts an IntValue on the EventBus.
 */
package de.brimetia.network;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import de.brimetia.network.model.IntValue;
import de.brimetia.network.util.Preferences;

public class CalendarSettingsFragment extends PreferenceFragment {
    /**
     * The same code is passed to requestPermissions and matched in onRequestPermissionsResult.
     * Being a final int initialised with a constant lets it serve as a switch case label.
     */
    private final int permissionRequestCode = 9832;

    private CheckBoxPreference calendarCheckBox;
    /**
     * Rebuilt each time the picker opens. The dialog's item arrays are filled from it in the same
     * order, so a click position indexes straight into this list.
     */
    private List<CalendarEntry> calendarEntries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_calendar);

        calendarCheckBox = (CheckBoxPreference) findPreference("device_calendar");
        // A stored "on" is not enough: without the grant the provider cannot be read, so the box
        // starts unchecked in that case.
        calendarCheckBox.setChecked(Preferences.isDeviceCalendar(getActivity())
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED);

        // Runtime permission requests exist only from API 23. Below that the permission is granted
        // at install, so no listener is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            calendarCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The request is made only when the box is checked and the permission is still
                    // missing, so a granted device never sees the system prompt.
                    if (calendarCheckBox.isChecked() &&
                            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR)
                                    != PackageManager.PERMISSION_GRANTED) {
                        // Ask for permission
                        requestPermissions(new String[]{Manifest.permission.READ_CALENDAR},
                                permissionRequestCode);
                    }
                    // Returning false keeps the preference's normal click handling, so the checked
                    // state is still toggled and saved.
                    return false;
                }
            });
        }

        findPreference("device_calendar_ids").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without the grant no dialog is shown; the main checkbox is unchecked
                    // instead, because the provider query would fail.
                    calendarCheckBox.setChecked(false);
                } else {
                    final String[] projection = new String[]{CalendarContract.Calendars._ID,
                            CalendarContract.Calendars.NAME};

                    Cursor cursor = getActivity().getContentResolver().query(
                            CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);

                    // May be null when nothing has been stored yet; containsId then preselects
                    // every calendar.
                    long[] ids = Preferences.getDeviceCalendarCalendars(getActivity());
                    calendarEntries = new ArrayList<CalendarEntry>();

                    if (cursor != null) {
                        // On an empty cursor moveToFirst leaves it after the last row, so the loop
                        // body never runs and the dialog lists no calendars.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));

                            CalendarEntry entry = new CalendarEntry(id, cursor.getString(
                                    cursor.getColumnIndex(CalendarContract.Calendars.NAME)),
                                    containsId(ids, id));

                            calendarEntries.add(entry);
                            cursor.moveToNext();
                        }

                        // Closed only inside the null check, since a null cursor has nothing to
                        // release.
                        cursor.close();
                    }

                    // Two parallel arrays, as setMultiChoiceItems expects labels and initial
                    // checks at matching positions.
                    String[] selectorValues = new String[calendarEntries.size()];
                    boolean[] isChecked = new boolean[calendarEntries.size()];

                    for (int i = 0; i < calendarEntries.size(); i++) {
                        selectorValues[i] = calendarEntries.get(i).getName();
                        isChecked[i] = calendarEntries.get(i).isSelected();
                    }

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_title_device_calendars)
                            .setMultiChoiceItems(selectorValues, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                    // Only the in-memory entry changes here; nothing is stored
                                    // until OK is pressed, so Cancel discards every toggle.
                                    calendarEntries.get(i).selected = b;
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Grows by one slot for each selected entry. For example,
                                    // entries with ids 4, 7 and 9, where 4 and 9 are selected,
                                    // give [4, 9]; with none selected an empty array is stored.
                                    long[] newCalendarIds = new long[0];
                                    for (CalendarEntry entry : calendarEntries) {
                                        if (entry.isSelected()) {
                                            newCalendarIds = Arrays.copyOf(newCalendarIds, newCalendarIds.length+1);
                                            newCalendarIds[newCalendarIds.length-1] = entry.getId();
                                        }
                                    }

                                    Preferences.setDeviceCalendarCalendars(getActivity(), newCalendarIds);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create().show();
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().post(new IntValue(238101));
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // The box is unchecked only for a single-permission result that was denied or
                // names another permission. Empty arrays, as delivered when the request is
                // interrupted, leave the box as it is.
                if (permissions.length == 1 && grantResults.length == 1 &&
                        (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                                !permissions[0].equals(Manifest.permission.READ_CALENDAR))) {
                    calendarCheckBox.setChecked(false);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Linear search that stops at the first match. A null array counts as containing every id, so
     * every calendar starts selected.
     */
    private boolean containsId(long[] ids, long id) {
        if (ids != null) {
            boolean containsId = false;

            for (int i = 0; !containsId && i < ids.length; i++) {
                if (ids[i] == id) {
                    containsId = true;
                }
            }

            return containsId;
        }

        return true;
    }

    /**
     * Mutable row model for the picker dialog. selected is written directly by the dialog's click
     * listener.
     */
    private class CalendarEntry {
        long id;
        String name;
        boolean selected;

        CalendarEntry(long id, String name, boolean selected) {
            this.id = id;
            this.name = name;
            this.selected = selected;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            // Calendars without a NAME value are shown under a fixed fallback label rather than a
            // blank row.
            return name != null ? name : "Unknown";
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
