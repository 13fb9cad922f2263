/*
 * Robolectric tests of the calendar page, ActivityEvent, event reminders and device-calendar
 * events. DeviceCalendar is registered under the CalendarContract authority in setUp. It answers
 * instance queries from the static INSTANCES list, so device events can be added per test. event()
 * writes the app's own events straight into SchoolDatabase. calendar() then opens the calendar
 * page of ActivityMain and waits until its adapter has rows. Throughout, view type 0 is a month
 * header and view type 1 an event row, whose item id is the event id.
 */
package de.brimetia.network;

import static de.brimetia.network.PlannerTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import de.brimetia.network.adapter.EventAdapter;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.Lesson;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5: the calendar page, ActivityEvent, event reminders and the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    /**
     * Milliseconds: HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private final Application context = RuntimeEnvironment.getApplication();

    /** The device's calendar: instances with id, title, begin, end, all day. */
    public static class DeviceCalendar extends PlannerTesting.QueryOnlyProvider {
        /**
         * Each row is {event id, title, begin ms, end ms, all-day flag}. The list is static, so
         * setUp clears it before every test.
         */
        static final List<Object[]> INSTANCES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as created successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Instances URIs end in /when/<begin>/<end>, so path segments 2 and 3 are the range
            // bounds in milliseconds.
            long from = Long.parseLong(uri.getPathSegments().get(2)), to = Long.parseLong(uri.getPathSegments().get(3));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] instance : INSTANCES) {
                // Filters on the begin time only, with both bounds inclusive; an instance that
                // starts before the range is dropped even if it runs into it.
                if ((long) instance[2] < from || (long) instance[2] > to) continue;
                MatrixCursor.RowBuilder row = cursor.newRow();
                // Values follow the caller's projection order, so any column order the app asks
                // for is answered correctly.
                for (String column : projection) {
                    switch (column) {
                        case CalendarContract.Instances.EVENT_ID: row.add(instance[0]); break;
                        case CalendarContract.Instances.TITLE: row.add(instance[1]); break;
                        case CalendarContract.Instances.BEGIN: row.add(instance[2]); break;
                        case CalendarContract.Instances.END: row.add(instance[3]); break;
                        case CalendarContract.Instances.ALL_DAY: row.add(instance[4]); break;
                        // Every instance gets the same colour and the location "Town hall", which
                        // the month-list test expects after the date.
                        case CalendarContract.Instances.CALENDAR_COLOR: row.add(0xFF2196F3); break;
                        case CalendarContract.Instances.EVENT_LOCATION: row.add("Town hall"); break;
                        // Any other requested column is filled with 0.
                        default: row.add(0);
                    }
                }
            }
            return cursor;
        }

    }

    @Before
    public void setUp() {
        PlannerTesting.timetable(context);
        // Clearing the static list keeps device events added by one test out of the next one.
        DeviceCalendar.INSTANCES.clear();
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    /** An own event as ActivityEvent stores it, with a reminder row when notify != -1. */
    private long event(String title, long subject, long start, long end, boolean allDay, long notify) {
        SchoolDatabase db = new SchoolDatabase(context);
        db.openWritable();
        // Subject -1 and end -1 are the callers' values for no subject and no end; the last
        // argument marks the event as having a reminder.
        long id = db.insertEvent(title, 0xFFE91E63, "Room 12", "Bring a pencil", subject, start, end, allDay, notify != -1);
        // The reminder row stores the reminder time given as notify.
        if (notify != -1) db.insertNotification(id, 1, notify);
        db.close();
        return id;
    }

    private Lesson stored(long id) {
        // Gives null once the event is deleted, which the delete test relies on.
        return PlannerTesting.read(context, db -> db.getEvent(id));
    }

    private RecyclerView calendar(ActivityMain activity) {
        activity.selectDrawerItem(R.id.menu_drawer_main_fragments_calendar);
        RecyclerView list = PlannerTesting.list(activity, R.id.fragment_event_recycler);
        // The list loads asynchronously, so this waits until at least one row is there.
        PlannerTesting.await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Adapter position of an event, -1 when it is not listed. */
    private static int position(RecyclerView list, long eventId) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only event rows are checked, since a header's item id could otherwise match an event
            // id.
            if (list.getAdapter().getItemViewType(i) == 1 && list.getAdapter().getItemId(i) == eventId) return i;
        }
        return -1;
    }

    @Test
    public void calendarListsOwnAndDeviceEventsByMonth() {
        // With the permission granted, the page also lists device events.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR);
        Calendar mid = Calendar.getInstance();
        mid.set(Calendar.DAY_OF_MONTH, 15);
        // The 15th at 10:00 lies mid-month, so the eleven extra events at one-hour steps (11:00 to
        // 21:00) stay in this month.
        mid.set(Calendar.HOUR_OF_DAY, 10);
        long own = event("Exam", -1, mid.getTimeInMillis(), -1, false, -1);
        for (int i = 1; i < 12; i++) event("Lesson " + i, -1, mid.getTimeInMillis() + i * DAY / 24, -1, false, -1);
        // Device event 77 runs from one hour after mid to two hours after it.
        DeviceCalendar.INSTANCES.add(new Object[]{77L, "Concert", mid.getTimeInMillis() + HOUR, mid.getTimeInMillis() + 2 * HOUR, 0});
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = calendar(activity);

        // six months (three back, two ahead) with a header each
        List<Integer> headers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) headers.add(i);
        }
        assertEquals(6, headers.size());
        // Header index 3 is this month, after three earlier months at 0 to 2; the scroll checks
        // below depend on that.
        assertEquals("Exam", text(PlannerTesting.row(list, position(list, own)), R.id.adapter_event_event_title));
        View concert = PlannerTesting.row(list, position(list, 77));
        assertEquals("Concert", text(concert, R.id.adapter_event_event_title));
        assertTrue(text(concert, R.id.adapter_event_event_datePlace).endsWith(", Town hall"));

        // the subtitle names the month at the top; "today" scrolls back to this month
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        Toolbar toolbar = activity.findViewById(R.id.fragment_event_toolbar);
        // The toolbar subtitle is expected to hold the month name in the default locale.
        String thisMonth = new SimpleDateFormat("MMMM", Locale.getDefault()).format(mid.getTime());
        layout.scrollToPositionWithOffset(headers.get(3), 0);
        PlannerTesting.await(() -> toolbar.getSubtitle() != null && thisMonth.equals(toolbar.getSubtitle().toString()));
        // Scrolls to the last row and waits until it is visible, so the "today" action below has
        // to scroll back.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        PlannerTesting.await(() -> layout.findLastVisibleItemPosition() == list.getAdapter().getItemCount() - 1);
        toolbar.getMenu().performIdentifierAction(R.id.menu_calendar_goToToday, 0);
        // This month's section is on screen when the first visible row comes before next month's
        // header and the last visible row after this month's header.
        PlannerTesting.await(() -> layout.findFirstVisibleItemPosition() < headers.get(4) && layout.findLastVisibleItemPosition() > headers.get(3));

        // refresh runs the WebUntis sync of a synced term
        Preferences.setPersonSchoolTermType(context, 1);
        toolbar.getMenu().performIdentifierAction(R.id.menu_calendar_refresh, 0);
        assertEquals(de.brimetia.network.webuntis.ServiceTimetable.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scrollingLoadsEarlierAndLaterMonths() {
        Calendar month = Calendar.getInstance();
        // Five months back lies outside the three months loaded first; adding 10 then gives five
        // months ahead, outside the two loaded ahead.
        month.add(Calendar.MONTH, -5);
        long past = event("Past", -1, month.getTimeInMillis(), -1, false, -1);
        month.add(Calendar.MONTH, 10);
        long future = event("Future", -1, month.getTimeInMillis(), -1, false, -1);
        long today = event("Today", -1, System.currentTimeMillis(), -1, false, -1);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = calendar(activity);
        // Neither event is listed before scrolling.
        assertEquals(-1, position(list, past));
        assertEquals(-1, position(list, future));

        // A large upward scroll reaches the top and makes the page load earlier months, until Past
        // appears.
        list.scrollBy(0, -100000);
        PlannerTesting.await(() -> position(list, past) != -1);
        list.scrollBy(0, 100000);
        PlannerTesting.await(() -> position(list, future) != -1);
        // earlier months were put before, later months after the loaded ones
        assertTrue(position(list, past) < position(list, today));
        assertTrue(position(list, today) < position(list, future));
    }

    @Test
    public void todayIsFoundAgainAfterLaterMonthsWereLoaded() throws Exception {
        event("Today", -1, System.currentTimeMillis(), -1, false, -1);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MONTH, 2);
        later.set(Calendar.DAY_OF_MONTH, 15);
        // Six events on the 15th, two months ahead, at hourly steps, fill the later part of the
        // list.
        for (int i = 0; i < 6; i++) event("Trip " + i, -1, later.getTimeInMillis() + i * HOUR, -1, false, -1);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = calendar(activity);
        // The row count before scrolling; more rows afterwards show that later months were loaded.
        int loaded = list.getAdapter().getItemCount();
        list.scrollBy(0, 100000);
        PlannerTesting.await(() -> list.getAdapter().getItemCount() > loaded);

        // the place "today" scrolls to, looked up aside so that a look-up without end fails the test
        EventAdapter adapter = (EventAdapter) list.getAdapter();
        FutureTask<Integer> lookup = new FutureTask<>(() -> adapter.findPosition(System.currentTimeMillis()));
        // A daemon thread does not keep the JVM alive if the look-up never returns, and get()
        // gives up after 10 seconds with a TimeoutException.
        Thread thread = new Thread(lookup);
        thread.setDaemon(true);
        thread.start();
        int header = lookup.get(10, TimeUnit.SECONDS);
        while (adapter.getItemViewType(header) != 0) header--;
        assertEquals(new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date()), adapter.getHeaderTitle(header));
    }

    @Test
    public void aChangeOrAReturnToThePageListsEachEventOnce() {
        long exam = event("Exam", -1, System.currentTimeMillis(), -1, false, -1);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        RecyclerView list = calendar(controller.get());
        // Stored after the page has loaded, so only the posted event's reload can make it appear.
        long talk = event("Talk", -1, System.currentTimeMillis() + HOUR, -1, false, -1);
        EventBus.getDefault().post(new IntValue(238101));
        PlannerTesting.await(() -> position(list, talk) != -1);
        // Stopping and restarting the page reloads it. Both ids must still be counted exactly
        // twice in total, once each, so no event is listed twice.
        controller.pause().stop().restart().start().resume();
        PlannerTesting.idle();
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            long id = list.getAdapter().getItemId(i);
            if (id == exam || id == talk) count++;
        }
        assertEquals(2, count);
    }

    @Test
    public void tappingAnEventOpensItsScreenOrTheCalendarApp() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR);
        long now = System.currentTimeMillis();
        long own = event("Exam", -1, now + HOUR, -1, false, -1);
        DeviceCalendar.INSTANCES.add(new Object[]{77L, "Concert", now + 2 * HOUR, now + 3 * HOUR, 0});
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = calendar(activity);

        // A click on an own event's colour view opens ActivityEvent with that event's id.
        PlannerTesting.row(list, position(list, own)).findViewById(R.id.adapter_event_event_color).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEvent.class.getName(), started.getComponent().getClassName());
        assertEquals(own, started.getLongExtra("extra_item_id", -1));

        PlannerTesting.row(list, position(list, 77)).findViewById(R.id.adapter_event_event_color).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A device event instead opens the calendar app with ACTION_VIEW on the event's URI, here
        // ending in id 77.
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 77), started.getData());
    }

    private ActivityEvent open(long id) {
        // The event id goes in the extra_item_id extra, the same key the calendar page uses.
        return Robolectric.buildActivity(ActivityEvent.class,
                new Intent(context, ActivityEvent.class).putExtra("extra_item_id", id)).setup().get();
    }

    @Test
    public void eventScreenShowsTheEvent() {
        long subject = PlannerTesting.subject(context, "History");
        long start = System.currentTimeMillis() + 3 * DAY, end = start + 2 * HOUR;
        // Starts in three days and ends two hours later, with the reminder one day before the
        // start.
        long id = event("Exam", subject, start, end, false, start - DAY);
        ActivityEvent activity = open(id);

        assertEquals("Exam", text(activity.getWindow().getDecorView(), R.id.activity_event_toolbar_title));
        // The time row shows the range formatted with these flags: abbreviated month, date, year,
        // weekday and time.
        assertEquals(DateUtils.formatDateRange(activity, start, end, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME),
                text(activity.getWindow().getDecorView(), R.id.activity_event_time));
        assertEquals("Room 12", text(activity.getWindow().getDecorView(), R.id.activity_event_location));
        assertEquals("Bring a pencil", text(activity.getWindow().getDecorView(), R.id.activity_event_description));
        assertEquals("History", text(activity.getWindow().getDecorView(), R.id.activity_event_subject));
        // The alarm row shows the reminder time, formatted as a date.
        assertEquals(CalendarUtils.formatDate(activity, start - DAY), text(activity.getWindow().getDecorView(), R.id.activity_event_alarm));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.activity_event_user).startsWith("Last edited "));
    }

    @Test
    public void allDayAndOpenEndedEventsShowTheirOwnDate() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 10);
        // Midnight (hour and minute set to zero) ten days ahead; the all-day event runs for one
        // full day from there.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        long allDay = event("Trip", -1, day.getTimeInMillis(), day.getTimeInMillis() + DAY, true, -1);
        // An all-day event shows the full date and then "All day" on a second line.
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL, Locale.getDefault()).format(day.getTime())
                + "\nAll day", text(open(allDay).getWindow().getDecorView(), R.id.activity_event_time));

        // With end -1 the event is open-ended: only its start is shown, and -1 is stored as the
        // end.
        long noEnd = event("Talk", -1, day.getTimeInMillis() + 9 * HOUR, -1, false, -1);
        assertEquals(CalendarUtils.formatDate(context, day.getTimeInMillis() + 9 * HOUR),
                text(open(noEnd).getWindow().getDecorView(), R.id.activity_event_time));
        assertEquals(-1, stored(noEnd).getEndTime());
    }

    @Test
    public void eventScreenCreatesAnEventWithItsReminder() {
        // Without extra_item_id the screen opens empty, for a new event.
        ActivityController<ActivityEvent> controller = Robolectric.buildActivity(ActivityEvent.class).setup();
        ActivityEvent activity = controller.get();
        ((EditText) activity.findViewById(R.id.activity_event_edit_title)).setText("Exam");
        ((EditText) activity.findViewById(R.id.activity_event_edit_location)).setText("Hall");
        ((SwitchCompat) activity.findViewById(R.id.activity_event_edit_notifySwitch)).setChecked(true);

        // the edit state survives recreation
        controller.recreate();
        activity = controller.get();
        assertEquals("Exam", ((EditText) activity.findViewById(R.id.activity_event_edit_title)).getText().toString());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.activity_event_edit_notifySwitch)).isChecked());

        // The first click on the edit view saves the new event; getItemId then returns the new
        // row's id.
        activity.findViewById(R.id.activity_event_edit).performClick();
        long id = activity.getItemId();
        Lesson event = stored(id);
        assertEquals("Exam", event.getTitle());
        assertEquals("Hall", event.getLocation());
        // Only the switch was set, so the reminder falls one day before the event's date.
        assertEquals(event.getDate() - DAY, event.getReminderTime());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Saving also sets an alarm for exactly the reminder time.
        assertEquals(event.getReminderTime(), alarm.getTriggerAtMs());
        // saved: the screen shows the event
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_event_view).getVisibility());
        assertEquals("Exam", text(activity.getWindow().getDecorView(), R.id.activity_event_toolbar_title));

        // leaving edit mode with changes asks to save or discard
        activity.findViewById(R.id.activity_event_edit).performClick();
        ((EditText) activity.findViewById(R.id.activity_event_edit_title)).setText("Final exam");
        // Going back with an unsaved title opens a dialog. Its positive button saves the new
        // title, after which the screen finishes.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Final exam", stored(id).getTitle());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextLessonOfTheSubjectGivesTimeAndLocation() {
        // The school name is what fills the location when the next lesson of the subject is
        // chosen.
        Preferences.setSchoolName(context, "Main school");
        long tomorrow = System.currentTimeMillis() + DAY;
        DatabaseTimetable timetable = new DatabaseTimetable(context);
        timetable.openWritableDatabase();
        long subject = timetable.getOrCreateSubjectName("History", 0xFF3F51B5);
        // The History lesson lies tomorrow from 08:00 to 08:45 in room B2.
        timetable.insertSubject(-1, CalendarUtils.getDateKey(tomorrow), 800, 845, subject, timetable.getOrCreateTeacher("Jones"), "B2", "");
        timetable.close();
        ActivityEvent activity = Robolectric.buildActivity(ActivityEvent.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_event_edit_title)).setText("Test");
        ((CheckBox) activity.findViewById(R.id.activity_event_edit_subjectCB)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.activity_event_nextSubjectTuition)).setChecked(true);

        // With next-lesson-of-subject checked, the location shows the school name, not the
        // lesson's room, and cannot be edited.
        EditText location = activity.findViewById(R.id.activity_event_edit_location);
        assertEquals("Main school", location.getText().toString());
        assertFalse(location.isEnabled());
        activity.findViewById(R.id.activity_event_edit).performClick();
        Lesson event = stored(activity.getItemId());
        assertEquals("Main school", event.getLocation());
        // The saved date is tomorrow at 08:00: the date key of tomorrow is combined with the time
        // 800.
        assertEquals(CalendarUtils.getTimeMillis(CalendarUtils.getDateKeyFormat().format(tomorrow), 800), event.getDate());
        assertEquals(subject, event.getSubjectId());
    }

    @Test
    public void deletingAnEventRemovesItsReminder() {
        // The reminder is one day from now and the event three days from now.
        long id = event("Exam", -1, System.currentTimeMillis() + 3 * DAY, -1, false, System.currentTimeMillis() + DAY);
        ActivityEvent activity = open(id);
        shadowOf(activity).clickMenuItem(R.id.menu_view_item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNull(stored(id));
        // Reads the app's database file directly: deleting the event must also leave notifyTable
        // empty.
        android.database.sqlite.SQLiteDatabase raw = context.openOrCreateDatabase("networkDataBase", 0, null);
        Cursor reminders = raw.rawQuery("SELECT * FROM notifyTable", null);
        assertEquals(0, reminders.getCount());
        reminders.close();
        raw.close();
    }

    @Test
    public void eventReminderOpensTheEvent() {
        long id = event("Exam", -1, System.currentTimeMillis() + 3 * DAY, -1, false, System.currentTimeMillis() + DAY);
        // Triggers the reminder by hand: the broadcast carries the receiver's reminder action and
        // a notifyID extra of 1.
        context.sendBroadcast(new Intent(context, BroadcastReceiver.class).setAction("notifyUserAboutTask").putExtra("notifyID", 1L));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is shown, and tapping it opens the event created above.
        assertEquals(1, shown.size());
        assertEquals("Event reminder", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Exam", shadowOf(shown.get(0)).getContentText());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityEvent.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("extra_item_id", -1));
    }

    @Test
    public void lostCalendarPermissionSwitchesTheDeviceCalendarOff() {
        // The device calendar is switched on, but unlike the other tests READ_CALENDAR is not
        // granted.
        Preferences.setDeviceCalendar(context, true);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        calendar(activity);
        assertFalse(Preferences.isDeviceCalendar(context));
        assertEquals(context.getString(R.string.snackbar_message_device_calendar_disabled), PlannerTesting.snackbarText(activity));
        PlannerTesting.snackbarAction(activity).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPreference.class.getName(), started.getComponent().getClassName());
        // The snackbar's action opens the settings at fragment position 3.
        assertEquals(3, started.getIntExtra("preference_fragment_position", -1));
    }
}
