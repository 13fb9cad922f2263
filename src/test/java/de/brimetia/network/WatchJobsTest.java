/*
 * Checks that tasks, events and lessons stored on the phone reach the watch database, and that the
 * watch's screens and notifications built from that database show them. Most tests seed phone rows
 * through SchoolDatabase or the inherited lesson helper, call AppUtils.startWearSync, then run the
 * captured ServiceWearSync intent by hand and read the watch side through DatabaseMain.
 * Robolectric only records a started service, so syncNow pairs the start with runSync, which
 * consumes that recorded intent. One test writes the data item itself to check how the watch
 * parses the JSON payload. Others build each activity or service from the intent the previous step
 * recorded, following the path a tap would take.
 */
package de.brimetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import de.brimetia.network.list.DaySubjects;
import de.brimetia.network.list.EventItem;
import de.brimetia.network.list.NoteItem;
import de.brimetia.network.list.PeriodItem;
import de.brimetia.network.list.SubjectItem;
import de.brimetia.network.list.TaskItem;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.AppUtils;
import de.brimetia.network.util.NotificationHelper;
import de.brimetia.network.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The watch app and the phone-to-watch sync over the data-layer stand-in (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest extends BackgroundTestBase {

    /**
     * One hour in milliseconds, used to place due dates and event times relative to the current
     * time.
     */
    private static final long HOUR = 3600 * 1000L;

    /** A task with its notes (text, checked time or -1) on the phone; returns its id. */
    private long phoneTask(String title, long due, int color, long... checked) {
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        // The task gets no subject (-1), priority 1 and is not done, so it shows as an open task
        // (status 0) after the sync.
        long id = db.insertTask(title, -1, due, color, 1, false);
        for (int i = 0; i < checked.length; i++) {
            // Each checked value adds one note, with order position i and edited time 1000 + i, so
            // note order follows argument order; for example phoneTask("Essay", due, c, 5000L, -1)
            // stores "Essay note 0" checked at 5000 and "Essay note 1" open.
            db.insertNote(title + " note " + i, 1000 + i, checked[i], i, id);
        }
        db.close();
        return id;
    }

    /** A sync started through AppUtils.startWearSync, then the service runs. */
    private void syncNow() {
        // Under Robolectric this start is only recorded, not run, so runSync must follow to do the
        // actual work.
        AppUtils.startWearSync(app);
        runSync();
    }

    private void runSync() {
        // Takes the oldest recorded start that has not been consumed; with none it is null and the
        // next line fails, and a leftover start of another service fails the class check.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceWearSync.class.getName(), started.getComponent().getClassName());
        // Built through the controller so onCreate runs, then onHandleIntent is called directly on
        // the test thread, which makes the whole sync finish before the next line.
        ServiceWearSync service = Robolectric.buildService(ServiceWearSync.class, started).create().get();
        service.onHandleIntent(started);
        // the service ends when its work returns: the sync is recorded by then
        assertTrue(Preferences.getWearableSyncTime(app) > 0);
        service.onDestroy();
        // Drains anything posted to the main looper during the sync before the test goes on to
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DatabaseMain watchDb() {
        // Opens the watch-side database; every caller closes it as soon as it has read its lists.
        return new DatabaseMain(app).open();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates its rows only during measure and layout, so an exact 480x800 pass
        // is needed before findViewByPosition can return anything; a position outside that area
        // still gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void watchAppOpensTheSyncedTasksAndATasksDetail() {
        long due = System.currentTimeMillis() + 24 * HOUR;
        phoneTask("Essay", due, 0xFF3F51B5, -1);
        syncNow();

        // The first row of the watch's main list is the "Tasks" choice, checked before it is
        // tapped.
        WearMain main = Robolectric.buildActivity(WearMain.class).setup().get();
        View tasksRow = row((RecyclerView) main.findViewById(R.id.activity_main_list), 0);
        assertEquals("Tasks", ((TextView) tasksRow.findViewById(R.id.adapter_type_choice_title)).getText().toString());
        tasksRow.performClick();
        // The tap only records the intent, so the next screen is built from it and receives its
        // extras.
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(WearTaskEvent.class.getName(), listIntent.getComponent().getClassName());

        WearTaskEvent list = Robolectric.buildActivity(WearTaskEvent.class, listIntent).setup().get();
        View taskRow = row((RecyclerView) list.findViewById(R.id.activity_task_event_list), 0);
        assertEquals("Essay", ((TextView) taskRow.findViewById(R.id.adapter_task_title)).getText().toString());
        taskRow.performClick();

        // The detail is opened with the intent the list recorded when the task row was tapped.
        WearDetail detail = Robolectric.buildActivity(WearDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Essay", ((TextView) detail.findViewById(R.id.activity_detail_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.activity_detail_date)).getText().length() > 0);
        // Still running means the id carried in the intent resolved to the synced task, unlike the
        // missing-item case below.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void emptyListSaysNoneAddedAndAMissingItemClosesTheDetail() {
        // With nothing synced, the events list must hide the list and show the "no events added"
        // text.
        Intent events = new Intent(app, WearTaskEvent.class).putExtra(WearTaskEvent.EXTRA_ITEM_TYPE, WearTaskEvent.EXTRA_ITEM_TYPE_EVENT);
        WearTaskEvent list = Robolectric.buildActivity(WearTaskEvent.class, events).setup().get();
        TextView error = list.findViewById(R.id.activity_task_event_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.error_no_events_added), error.getText().toString());

        // Start type 0 with id 42 asks for a task that was never stored, so the detail finishes at
        // once and shows the not-found toast.
        Intent missing = new Intent(app, WearDetail.class).putExtra(WearDetail.EXTRA_START_TYPE, 0).putExtra(WearDetail.EXTRA_START_ID, 42L);
        WearDetail detail = Robolectric.buildActivity(WearDetail.class, missing).setup().get();
        assertTrue(detail.isFinishing());
        assertEquals(app.getString(R.string.toast_error_task_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualSyncCarriesTasksEventsLessonsAndSubjectsToTheWatch() {
        long due = System.currentTimeMillis() + 24 * HOUR;
        // The task carries one note checked at 5000 and one open note; both must reach the watch.
        phoneTask("Essay", due, 0xFFE91E63, 5000L, -1);
        long start = System.currentTimeMillis() + 2 * HOUR;
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        db.insertEvent("Trip", 0xFF4CAF50, "Museum", "Bring lunch", -1, start, start + HOUR, false, false);
        db.close();
        // A subject with no lesson, which must not add a period to the watch's timetable for
        // today.
        PlannerTesting.subject(app, "Art");
        // The returned id is compared below with the lesson's subject-name id on the watch.
        long subjectId = lesson("Mathematics", at(-10), at(35), "Smith", "R101", "");

        // Position 2 opens the settings page that holds the watch preferences looked up below.
        Intent wearSettings = new Intent(app, ActivityPreference.class).putExtra(ActivityPreference.EXTRA_POSITION, 2);
        ActivityPreference settings = Robolectric.buildActivity(ActivityPreference.class, wearSettings).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.activity_preference_container);
        Preference manualSync = screen.findPreference("androidWearManualSync");
        // Calls the preference's click listener as a tap would; it must start the sync service,
        // which runSync then checks and runs.
        manualSync.getOnPreferenceClickListener().onPreferenceClick(manualSync);
        runSync();

        DatabaseMain watch = watchDb();
        List<TaskItem> tasks = watch.getTasks();
        List<EventItem> events = watch.getEvents();
        List<PeriodItem> today = watch.getTimetableForToday();
        watch.close();

        assertEquals(1, tasks.size());
        TaskItem task = tasks.get(0);
        assertEquals("Essay", task.getTitle());
        assertEquals(0xFFE91E63, task.getColor());
        // The task's due time arrives on the watch as its start time.
        assertEquals(due, task.getStartTime());
        assertEquals(0, task.getStatus());
        assertEquals(2, task.getNoteItems().size());

        assertEquals(1, events.size());
        EventItem event = events.get(0);
        assertEquals("Trip", event.getTitle());
        assertEquals("Museum", event.getLocation());
        assertEquals("Bring lunch", event.getDescription());
        assertEquals(start, event.getStartTime());
        assertEquals(start + HOUR, event.getEndTime());
        assertFalse(event.isAllDay());

        assertEquals(1, today.size());
        SubjectItem lesson = today.get(0).getSubjectItems().get(0);
        assertEquals("Mathematics", lesson.getSubject());
        // the first lesson row and its subject's own id
        assertEquals(1, lesson.getSubjectPeriodId());
        assertEquals(subjectId, lesson.getSubjectNameId());
        assertEquals(0xFF3F51B5, lesson.getSubjectColor());
        assertEquals("Smith", lesson.getTeacher());
        assertEquals("R101", lesson.getRoom());
        assertFalse(lesson.isChanged());

        // The settings screen is built again so the summary is read after the sync time has been
        // stored.
        assertTrue(Preferences.getWearableSyncTime(app) > 0);
        settings = Robolectric.buildActivity(ActivityPreference.class, wearSettings).setup().get();
        screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.activity_preference_container);
        String info = screen.findPreference("androidWearSyncInfo").getSummary().toString();
        // The summary is passed as the message, so a failure prints what the screen actually
        // showed.
        assertFalse(info, info.contains("-1"));
        assertTrue(info, info.contains("SUCCESS"));
    }

    @Test
    public void secondSyncReplacesTheFirst() {
        // The first task is due now and has one open note.
        long first = phoneTask("Essay", System.currentTimeMillis(), 0xFF3F51B5, -1);
        lesson("Mathematics", at(-10), at(35), "Smith", "R101", "");
        syncNow();

        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        // The task's notes are deleted before the task row itself.
        db.deleteNotesForTask(first);
        db.deleteById(first, "taskTable");
        db.close();
        phoneTask("Poster", System.currentTimeMillis(), 0xFF3F51B5, -1, -1);
        // The second sync must replace the watch's tasks and lessons: only "Poster" with its two
        // notes remains, and the single lesson is not doubled.
        syncNow();

        DatabaseMain watch = watchDb();
        List<TaskItem> tasks = watch.getTasks();
        List<PeriodItem> today = watch.getTimetableForToday();
        watch.close();
        assertEquals(1, tasks.size());
        assertEquals("Poster", tasks.get(0).getTitle());
        assertEquals(2, tasks.get(0).getNoteItems().size());
        assertEquals(1, today.size());
        assertEquals(1, today.get(0).getSubjectItems().size());
    }

    @Test
    public void notesStayWithTheirOwnTasksAndATaskWithoutNotesHasNone() {
        // A payload in the shape the phone sends: tasks A and B with one note each (A's unchecked,
        // B's checked at 700), and task C with no notes key at all.
        String tasks = "{\"dataArray\":["
                + "{\"scOr_task_id\":1,\"scOr_task_title\":\"A\",\"scOr_task_color\":1,\"scOr_task_timestamp\":10,"
                + "\"scOr_task_priority\":1,\"scOr_task_status\":0,\"scOr_task_notes\":["
                + "{\"scOr_task_note_id\":11,\"scOr_task_note_title\":\"a1\",\"scOr_task_note_order_position\":0,"
                + "\"scOr_task_note_checked\":-1,\"scOr_task_note_edited\":500}]},"
                + "{\"scOr_task_id\":2,\"scOr_task_title\":\"B\",\"scOr_task_color\":1,\"scOr_task_timestamp\":20,"
                + "\"scOr_task_priority\":1,\"scOr_task_status\":0,\"scOr_task_notes\":["
                + "{\"scOr_task_note_id\":21,\"scOr_task_note_title\":\"b1\",\"scOr_task_note_order_position\":0,"
                + "\"scOr_task_note_checked\":700,\"scOr_task_note_edited\":600}]},"
                + "{\"scOr_task_id\":3,\"scOr_task_title\":\"C\",\"scOr_task_color\":1,\"scOr_task_timestamp\":30,"
                + "\"scOr_task_priority\":1,\"scOr_task_status\":0}]}";
        // Connects a client in this JVM and writes the data item; the watch database is read right
        // after putDataItem, so the test relies on the item being stored by then.
        GoogleApiClient phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        assertTrue(phone.blockingConnect(30, TimeUnit.SECONDS).isSuccess());
        PutDataMapRequest request = PutDataMapRequest.create("/scor/data");
        request.getDataMap().putString("scOr_tasks", tasks);
        // The events and both timetable keys carry empty arrays, so only the tasks are stored.
        request.getDataMap().putString("scOr_events", "{\"dataArray\":[]}");
        request.getDataMap().putString("scOr_timetable", "{\"dataArray\":[]}");
        request.getDataMap().putString("scOr_timetable_subjects", "{\"dataArray\":[]}");
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());

        DatabaseMain watch = watchDb();
        List<TaskItem> items = watch.getTasks();
        watch.close();
        // Items are read by index, so they are expected in the order A, B, C.
        assertEquals(3, items.size());
        NoteItem a1 = items.get(0).getNoteItems().get(0);
        assertEquals("a1", a1.getTitle());
        // A checked value of -1 reads as not checked, while B's 700 is kept as its checked time.
        assertFalse(a1.isChecked());
        assertEquals(500, a1.getEditedTime());
        NoteItem b1 = items.get(1).getNoteItems().get(0);
        assertEquals("b1", b1.getTitle());
        assertEquals(700, b1.getCheckedTime());
        assertEquals(600, b1.getEditedTime());
        // C's missing notes key must leave it without notes rather than taking B's.
        assertFalse(items.get(2).hasNoteItems());
    }

    @Test
    public void watchLessonsWithoutTeacherOrRoomMatchTheirCopiesAndAreFoundPastAnEmptyPeriod() {
        // A lesson with an empty teacher and room, followed by a second lesson with both set.
        lesson("Mathematics", at(-10), at(35), "", "", "");
        lesson("Physics", at(40), at(85), "Jones", "Lab", "");
        syncNow();

        DatabaseMain watch = watchDb();
        List<PeriodItem> periods = new ArrayList<>(watch.getTimetableForToday());
        // Loads today's timetable a second time, so equals is tested on two separately built
        // copies whose teacher and room are empty.
        SubjectItem again = watch.getTimetableForToday().get(0).getSubjectItems().get(0);
        watch.close();
        assertTrue(periods.get(0).getSubjectItems().get(0).equals(again));

        // the notification page's lesson carries no room when none was sent
        Bundle page = new Bundle();
        page.putString("data_subject", "Mathematics");
        page.putString("data_teacher", "Smith");
        // The bundle has no room key; two items built from the same bundle must still be equal.
        SubjectItem shown = NotificationHelper.getPeriodItem(page).getSubjectItems().get(0);
        assertTrue(shown.equals(NotificationHelper.getPeriodItem(page).getSubjectItems().get(0)));

        // Inserts an empty period between the two lessons, so index 1 holds no subject and Physics
        // moves to index 2; relative step 1 from the summary must skip the empty period and return
        // that same PeriodItem object.
        periods.add(1, new PeriodItem(at(36), at(39)));
        DaySubjects day = DaySubjects.summaryInstance(periods);
        assertEquals("Physics", day.getRelativeSubjectItem(1).getSubject());
        assertSame(periods.get(2), day.getRelativePeriodItem(1));
    }

    @Test
    public void phoneStatusMessageStartsTheWatchLessonNotificationWithItsPages() throws Exception {
        lesson("Mathematics", at(-10), at(35), "Smith", "R101", "");
        // The second lesson is marked changed_room, which the next-lesson page must show as a
        // change.
        lesson("Physics", at(40), at(85), "Jones", "Lab", "changed_room");
        syncNow();

        // the phone's lesson service connects to the watch and sends STATUS ON
        ServiceController<ServiceTimetableV21> lessonService = Robolectric.buildService(ServiceTimetableV21.class).create();
        // Waits because the status message is sent on another thread.
        Intent started = awaitStartedService();
        // Destroying the lesson service triggers the status-off message, awaited next.
        lessonService.destroy();
        assertNotNull("the message did not reach the watch", started);
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // the lesson service ends: its STATUS OFF reaches the watch as well
        Intent stopped = awaitStartedService();
        assertNotNull("the status-off message did not reach the watch", stopped);
        assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());

        // The watch service is built from the status-on intent and must go to the foreground with
        // a lesson notification.
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's channel has to exist in the notification manager.
        assertNotNull(((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()));
        assertEquals(118889829, shadowOf(service).getLastForegroundNotificationId());
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title, title.startsWith("Mathematics: ") && title.contains("minutes remaining"));
        // The notification text shows room first, then teacher.
        assertEquals("R101, Smith", notification.extras.getString(Notification.EXTRA_TEXT));

        Notification.WearableExtender wear = new Notification.WearableExtender(notification);
        // The notification's own display intent shows the current lesson, and its single extra
        // page carries the next one.
        assertEquals(1, wear.getPages().size());
        Intent current = shadowOf(wear.getDisplayIntent()).getSavedIntent();
        WearNotificationCurrent page = Robolectric.buildActivity(WearNotificationCurrent.class, current).setup().get();
        assertEquals("Mathematics", ((TextView) page.findViewById(R.id.activity_notification_current_subject)).getText().toString());
        assertEquals("Smith", ((TextView) page.findViewById(R.id.activity_notification_current_teacher)).getText().toString());
        // The subject colour is passed as the decimal string of the colour int.
        assertEquals(String.valueOf(0xFF3F51B5), current.getStringExtra("data_subject_color"));

        // The page is itself a notification, so its own WearableExtender yields the next lesson's
        // display intent.
        Intent next = shadowOf(new Notification.WearableExtender(wear.getPages().get(0)).getDisplayIntent()).getSavedIntent();
        WearNotificationNext nextPage = Robolectric.buildActivity(WearNotificationNext.class, next).setup().get();
        assertEquals("Physics", ((TextView) nextPage.findViewById(R.id.activity_notification_next_subject)).getText().toString());
        // The change marker is visible because the Physics lesson was stored as changed_room.
        assertEquals(View.VISIBLE, nextPage.findViewById(R.id.activity_notification_next_change).getVisibility());
    }

    @Test
    public void watchNotificationStopsAfterTheLastLesson() {
        // Only a lesson that has already ended, so no lesson remains for the notification.
        lesson("Mathematics", at(-90), at(-45), "Smith", "R101", "");
        syncNow();

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // With no remaining lesson the service stops itself and never posts a foreground
        // notification.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(null, shadowOf(service).getLastForegroundNotification());
    }

    /** The next service started on this machine, waiting up to five seconds for the sending thread. */
    private Intent awaitStartedService() throws InterruptedException {
        // Up to 100 tries of 50 ms each; null comes back if nothing was started, which callers
        // turn into an assertNotNull failure.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }
}
