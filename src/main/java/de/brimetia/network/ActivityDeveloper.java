/*
 * Shows a developer menu as a single list whose adapter is swapped to move between levels: the
 * main menu, the table list, stored data and debug activities. Each StringArrayAdapter reports its
 * level as the id of every row and sets the outer atRootLevel in its constructor. That lets
 * onItemClick dispatch on the pair of level and position, and lets onBackPressed decide whether to
 * leave the screen or return to the main menu. The timetable entry replaces the list with an
 * EntryListAdapter over all stored entries, and the wear entry hands the GoogleApiClient built in
 * onCreate to WearableUtil.
 */
package de.brimetia.network;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import de.brimetia.network.model.Day;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.util.WearableUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ActivityDeveloper extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * Row order is fixed: the level-0 switch in onItemClick maps positions 0 to 3 onto these
     * entries, so inserting or reordering items also requires changing those cases.
     */
    private String[] mainMenuItems = {
            "Tables",
            "Stored Data / Preferences",
            "Activities",
            "Test Android Wear"
    };
    /**
     * Shown as level 1; only position 0 is handled, and it replaces the list with the entry table.
     */
    private String[] timetableItems = {
            "Timetable"
    };
    /**
     * Shown as level 3; onItemClick reacts only to positions 1 and 2 of this list.
     */
    private String[] debugActivityItems = {
            "Subject",
            "Welcome",
            "Notify User"
    };
    /**
     * Built once in onCreate, later passed to WearableUtil.sendStatusOn by the wear test entry and
     * disconnected in onDestroy.
     */
    private GoogleApiClient client;
    /**
     * Written only by StringArrayAdapter's constructor: true while a level-0 adapter is shown,
     * false after any other menu level. The entry table does not change it, so it stays false from
     * level 1 and Back returns to the main menu.
     */
    private boolean atRootLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        // The first adapter is level 0, which also sets atRootLevel to true through the
        // constructor.
        getListView().setAdapter(new StringArrayAdapter(this, mainMenuItems, 0));
        getListView().setOnItemClickListener(this);
        getListView().setFastScrollEnabled(true);
        client = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        client.connect();
    }

    @Override
    protected void onDestroy() {
        client.disconnect();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // rows of the entry table carry the entry's own id and have no action
        if (parent.getAdapter() instanceof EntryListAdapter) {
            return;
        }
        // the item id is the menu level of the current adapter
        switch ((int) id) {
            case 0:
                // main menu
                switch (position) {
                    case 0:
                        // list tables
                        getListView().setAdapter(new StringArrayAdapter(this, timetableItems, 1));
                        break;
                    case 1:
                        // show stored data / preferences
                        getListView().setAdapter(new StringArrayAdapter(this, listStoredData(), 2));
                        break;
                    case 2:
                        // activities
                        getListView().setAdapter(new StringArrayAdapter(this, debugActivityItems, 3));
                        break;
                    case 3:
                        WearableUtil.sendStatusOn(client);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                // table list
                switch (position) {
                    case 0:
                        // timetable
                        showTables();
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // activity list
                switch (position) {
                    case 1:
                        startActivity(new Intent(this, ActivityWelcome.class));
                        break;
                    case 2:
                        // Sends an explicit broadcast to the same-package BroadcastReceiver class,
                        // carrying the action string and a notifyID extra of 0L.
                        Intent intent = new Intent(this, BroadcastReceiver.class);
                        intent.putExtra("notifyID", 0L);
                        intent.setAction("notifyUserAboutTask");
                        sendBroadcast(intent);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the timetable database, reads all entries, builds the entry table adapter from the
     * returned Day, and closes the database only after the adapter has been created.
     */
    private void showTables() {
        DatabaseTimetable db = new DatabaseTimetable(this);
        db.openCurrentTerm(false);
        getListView().setAdapter(new EntryListAdapter(this, db.getAllSubjects()));
        db.close();
    }

    /**
     * Builds one label per item: the names of the files directly inside the cache dir, the files
     * dir and, when present, the external cache dir, followed by one "key:\nvalue" label per
     * preference. For 2 files and 3 preferences the array has 5 slots; names fill 0 and 1 and
     * preferences fill 2 to 4.
     */
    private String[] listStoredData() {

        List<File> files = new ArrayList<>();

        files.addAll(Arrays.asList(this.getCacheDir().listFiles()));
        files.addAll(Arrays.asList(this.getFilesDir().listFiles()));
        // getExternalCacheDir can return null when external storage is not available, so that
        // directory is listed only when it exists.
        if (this.getExternalCacheDir() != null) {
            files.addAll(Arrays.asList(this.getExternalCacheDir().listFiles()));
        }

        SharedPreferences pref = Preferences.getPreferences(this);
        Object[] preferences = pref.getAll().keySet().toArray();
        String[] data = new String[files.size() + preferences.length];

        for (int i = 0; i < files.size(); i++) {
            data[i] = files.get(i).getName();
        }
        for (int i = 0; i < preferences.length; i++) {
            // The files.size() offset places every preference label after all the file names.
            data[files.size() + i] = preferences[i] + ":\n" + pref.getAll().get(preferences[i]);
        }
        return data;
    }

    @Override
    public void onBackPressed() {
        // At the main menu Back behaves as usual. At any other level it rebuilds the main menu
        // adapter, whose constructor sets atRootLevel back to true.
        if (atRootLevel) {
            super.onBackPressed();
        } else {
            getListView().setAdapter(new StringArrayAdapter(this, mainMenuItems, 0));
        }
    }

    /**
     * Adapter for the timetable level; its rows come from the Day passed in, and each row's id is
     * that entry's own id.
     */
    private class EntryListAdapter extends BaseAdapter {

        private Context context;
        private Day entries;

        public EntryListAdapter(Context context, Day entries) {
            this.context = context;
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        public SchoolEntry getEntry(int position) {
            return entries.getLesson(position);
        }

        @Override
        public long getItemId(int position) {
            return entries.getLesson(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when none is offered for reuse. Either way every column is
            // rewritten below, and numbers are joined to an empty string so they reach setText as
            // text and not through the overload that takes a resource id.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.activity_developer_list, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.activity_developer1))
                    .setText("" + entries.getLesson(position).getId());
            ((TextView) convertView.findViewById(R.id.activity_developer3))
                    .setText("" + entries.getLesson(position).getGroupId());
            ((TextView) convertView.findViewById(R.id.activity_developer4))
                    .setText("" + entries.getLesson(position).getStartTime());
            ((TextView) convertView.findViewById(R.id.activity_developer5))
                    .setText("" + entries.getLesson(position).getDate());
            ((TextView) convertView.findViewById(R.id.activity_developer6))
                    .setText(entries.getLesson(position).getDisplayRoom());
            ((TextView) convertView.findViewById(R.id.activity_developer7))
                    .setText(entries.getLesson(position).getTeacherName());
            ((TextView) convertView.findViewById(R.id.activity_developer8))
                    .setText("" + CalendarUtils.toCalendar(entries.getLesson(position).getDate()).get(Calendar.WEEK_OF_YEAR));

            return convertView;
        }
    }

    /**
     * Menu adapter whose mode is the menu level; creating one also updates the activity's
     * atRootLevel flag.
     */
    private class StringArrayAdapter extends BaseAdapter {

        Context context;
        int mode;
        String[] items;

        public StringArrayAdapter(Context context, String[] items, int mode) {
            this.context = context;
            this.items = items;
            this.mode = mode;
            // Only a level-0 adapter marks the root level, and onBackPressed reads this flag.
            atRootLevel = mode == 0;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row of one adapter reports the same id, for example 1 for all rows of the
            // table list, so the id identifies the level and not the row.
            return mode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // With a non-null root, inflate attaches the layout to the new LinearLayout and
                // returns that wrapper, so convertView is the wrapper and the label is looked up
                // inside it.
                convertView = inflater.inflate(R.layout.adapter_developer, new LinearLayout(context));
            }
            TextView label = (TextView) convertView.findViewById(R.id.adapter_developer_tv);
            // The text is set only when the inflated layout contains the label.
            if (label != null) {
                label.setText(items[position]);
            }
            return convertView;
        }
    }
}
