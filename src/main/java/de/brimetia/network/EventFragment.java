/*
 * Shows a month-by-month list of events that grows as the user scrolls, loading each date range in
 * the background. The anonymous MonthScrollListener reports the range to fetch, and loadRange
 * restarts loader 13 with it. onLoadFinished prepends or appends the result according to the
 * listener's load state and then clears that state. Event bus values 237000, 238000 and 238101
 * throw the list away and reload from the reset range. EventLoader merges events from
 * SchoolDatabase and, when the preference is on, the device calendar, sorts them and inserts month
 * headers.
 */
package de.brimetia.network;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.brimetia.network.adapter.EventAdapter;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.Lesson;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.AnalyticsHelper;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.MonthScrollListener;
import de.brimetia.network.util.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventFragment
        extends ToolbarNavigationFragment
        implements LoaderManager.LoaderCallbacks<List<Object>>,
        EventAdapter.EventClickListener {
    private ActivityMain activity;
    private EventAdapter adapter;
    private MonthScrollListener endlessScroll;
    private boolean needsReload = true;
    private RecyclerView recycler;

    public static EventFragment newInstance() {
        return new EventFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.drawer_item_calendar;
    }

    @Override
    public boolean isShowingSubpage() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not an ActivityMain; every later call
        // relies on this field.
        this.activity = (ActivityMain) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString("Fragment_Type", "FragmentEvent");
        // Records whether device calendar events are merged in, read at creation time.
        bundle.putBoolean("Device_Calendar", Preferences.isDeviceCalendar(this.activity));
        AnalyticsHelper.logAnalyticsEvent(this.activity, "FragmentView", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        setupToolbar(view.findViewById(R.id.fragment_event_toolbar), R.menu.fragment_calendar);
        this.recycler = (RecyclerView) view.findViewById(R.id.fragment_event_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        this.recycler.setLayoutManager(layoutManager);
        this.adapter = new EventAdapter(this.activity);
        this.adapter.setListener(this);
        this.recycler.setAdapter(this.adapter);
        this.endlessScroll = new MonthScrollListener(layoutManager) {
            @Override
            public void loadMonth(String monthName) {
                EventFragment.this.setToolbarSubtitle(monthName);
            }

            @Override
            public void loadRange(long start, long end) {
                Bundle bundle = new Bundle();
                bundle.putLong("StartTime", start);
                bundle.putLong("EndTime", end);
                EventFragment.this.getLoaderManager().restartLoader(13, bundle, EventFragment.this);
            }
        };
        // Set before initLoader so the first result is prepended into the still-empty adapter.
        this.endlessScroll.setLoadState(MonthScrollListener.STATE_PAST);
        this.recycler.addOnScrollListener(this.endlessScroll);
        // With null args, onCreateLoader falls back to the listener's current range.
        getLoaderManager().initLoader(13, null, this);
        // Registered here and unregistered in onDestroyView, so events are only handled while the
        // view and recycler exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    void tintMenu(Menu menu) {
        super.tintMenu(menu);
        ConnectivityUtil.bindRefreshItem(this.activity, menu.findItem(R.id.menu_calendar_refresh));
        MenuItem todayItem = menu.findItem(R.id.menu_calendar_goToToday);
        if (todayItem != null) {
            // Drawn in the toolbar icon colour; when it returns null the menu keeps its default
            // icon.
            Drawable todayIcon = CalendarUtils.createTodayIcon(this.activity, getToolbarIconColor());
            if (todayIcon != null) {
                todayItem.setIcon(todayIcon);
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_calendar_goToToday:
                goToToday();
                return true;
            case R.id.menu_calendar_refresh:
                this.activity.startDataRefresh();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventItemsChanged(IntValue value) {
        switch (value.getValue()) {
            case 237000:
            case 238000:
            case 238101:
                this.needsReload = true;
                // The adapter only ever prepends or appends, so a fresh adapter and a reset range
                // are needed to drop stale items instead of adding duplicates.
                this.endlessScroll.resetRange();
                this.endlessScroll.setLoadState(MonthScrollListener.STATE_PAST);
                this.adapter = new EventAdapter(this.activity);
                this.adapter.setListener(this);
                this.recycler.setAdapter(this.adapter);
                // Null args make the new loader use the range just reset above.
                getLoaderManager().restartLoader(13, null, this);
                return;
            default:
                return;
        }
    }

    @Override
    public void onEventClickAt(View view, long eventId) {
        Intent intent = new Intent(this.activity, ActivityEvent.class);
        intent.putExtra("extra_item_id", eventId);
        // Animates the view with id adapter_event_event_color into ActivityEvent through the
        // shared transition name.
        ActivityCompat.startActivity(this.activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this.activity, view.findViewById(R.id.adapter_event_event_color), getString(R.string.fab_transition_event)).toBundle());
    }

    @Override
    public void onEventClick(long eventId) {
        // CalendarContract exists only from API 14, so on older devices the click does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Uri calendarUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            startActivity(new Intent(Intent.ACTION_VIEW).setData(calendarUri));
        }
    }

    private void goToToday() {
        scrollToTime(System.currentTimeMillis());
    }

    private void scrollToTime(long time) {
        if (this.recycler != null && this.adapter != null) {
            // The adapter maps the time to a list position.
            this.recycler.scrollToPosition(this.adapter.findPosition(time));
        }
    }

    @Override
    public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
        // If device events are enabled but READ_CALENDAR is not granted, the preference is
        // switched off before loading, so buildEvents only reads the app's own database, and a
        // persistent snackbar links to preference page 3.
        if (Preferences.isDeviceCalendar(this.activity) && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Preferences.setDeviceCalendar(this.activity.getApplicationContext(), false);
            this.activity.showSnackbar(R.string.snackbar_message_device_calendar_disabled, Snackbar.LENGTH_INDEFINITE, R.string.snackbar_action_visit_preferences, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EventFragment.this.activity, ActivityPreference.class);
                    intent.putExtra(ActivityPreference.EXTRA_POSITION, 3);
                    EventFragment.this.activity.startActivity(intent);
                }
            });
        }
        if (args == null) {
            args = new Bundle();
        }
        // Missing StartTime or EndTime keys default to the listener's range.
        return new EventLoader(this.activity, args.getLong("StartTime", this.endlessScroll.getRangeStart()), args.getLong("EndTime", this.endlessScroll.getRangeEnd()));
    }

    @Override
    public void onLoadFinished(Loader<List<Object>> loader, List<Object> result) {
        // STATE_PAST means the range lies before the shown items, so it goes on top.
        if (this.endlessScroll.getLoadState() == MonthScrollListener.STATE_PAST) {
            this.adapter.prependItems(result);
        } else {
            this.adapter.appendItems(result);
        }
        // needsReload starts true and is set again by onEventItemsChanged, so only the first load
        // after a reset jumps to today.
        if (this.needsReload) {
            this.needsReload = false;
            goToToday();
        }
        // Clearing the state lets the scroll listener ask for the next range.
        this.endlessScroll.resetLoadState();
    }

    @Override
    public void onLoaderReset(Loader<List<Object>> loader) {
    }

    /**
     * Loads one fixed time range; a new range needs a new loader through restartLoader.
     */
    private static class EventLoader extends AsyncTaskLoader<List<Object>> {
        private List<Object> cachedEvents;
        private Context context;
        private long endTime;
        private long startTime;

        EventLoader(Context context, long start, long end) {
            super(context);
            this.context = context;
            this.startTime = start;
            this.endTime = end;
        }

        @Override
        protected void onStartLoading() {
            // The list adds every delivery to what it shows, so cached events are not delivered again
            if (takeContentChanged() || this.cachedEvents == null) {
                forceLoad();
            }
        }

        @Override
        public List<Object> loadInBackground() {
            return buildEvents();
        }

        /**
         * The result mixes Lesson events, Long month-start timestamps and nulls, in display order.
         */
        public List<Object> buildEvents() {
            List<Object> items = new ArrayList();
            SchoolDatabase database = new SchoolDatabase(getContext());
            database.openReadable(true);
            items.addAll(database.getEventsBetween(this.startTime, this.endTime));
            database.close();
            if (Preferences.isDeviceCalendar(this.context)) {
                items.addAll(CalendarUtils.getCalendarEvents(this.context, this.startTime, this.endTime));
            }
            Collections.sort(items, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Orders by the date difference in whole seconds: 1000 ms against 5000 ms
                    // gives -4, so the earlier one comes first; under one second apart gives 0 and
                    // Collections.sort keeps their merge order.
                    return (int) ((((Lesson) o1).getDate() - ((Lesson) o2).getDate()) / 1000);
                }
            });
            // Interleave a month header (Long timestamp) before each month's events;
            // a null marks a month without events
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(this.endTime);
            // Months are counted as year*12+month so a range crossing a year boundary subtracts
            // correctly.
            int endMonth = startDate.get(Calendar.MONTH) + (startDate.get(Calendar.YEAR) * 12);
            startDate.setTimeInMillis(this.startTime);
            // Example: a start in January and an end in March give monthCount 2, so the loop adds
            // 3 headers.
            int monthCount = endMonth - (startDate.get(Calendar.MONTH) + (startDate.get(Calendar.YEAR) * 12));
            int eventIndex = 0;
            int lastMonth = 0;
            // Headers are start time plus k months, not the first of each month.
            Lesson event = null;
            while (lastMonth <= monthCount) {
                if (eventIndex < items.size()) {
                    event = (Lesson) items.get(eventIndex);
                }
                // Skips past every event earlier than the current header so it stays under the
                // previous header.
                while (eventIndex < items.size() && event.getDate() < startDate.getTimeInMillis()) {
                    eventIndex++;
                    if (eventIndex < items.size()) {
                        event = (Lesson) items.get(eventIndex);
                    } else {
                        event = null;
                    }
                }
                // A header directly before the insertion point has no events under it.
                if (eventIndex > 0 && (items.get(eventIndex - 1) instanceof Long)) {
                    items.add(eventIndex, null);
                    eventIndex++;
                }
                items.add(eventIndex, Long.valueOf(startDate.getTimeInMillis()));
                eventIndex++;
                startDate.add(Calendar.MONTH, 1);
                lastMonth++;
            }
            // Covers the last header when no events follow it.
            if (eventIndex > 0 && eventIndex == items.size() && (items.get(eventIndex - 1) instanceof Long)) {
                items.add(eventIndex, null);
            }
            return items;
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels any running background load rather than keeping it.
            cancelLoad();
        }

        public void deliverEvents(List<Object> items) {
            // After reset the result is dropped and not cached.
            if (!isReset()) {
                this.cachedEvents = items;
                super.deliverResult(this.cachedEvents);
            }
        }

        @Override
        protected void onReset() {
            onStopLoading();
            // A cleared cache makes onStartLoading load again on the next start.
            this.cachedEvents = null;
        }

        @Override
        public void deliverResult(List<Object> data) {
            deliverEvents(data);
        }
    }
}
