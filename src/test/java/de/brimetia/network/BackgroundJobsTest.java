/*
 * Robolectric tests for the background work. They cover the boot receiver scheduling the lesson
 * job, the lesson service's foreground notification at different times around lessons, the changes
 * notification, the day widget and the content provider. Lessons are stored relative to the
 * current time through BackgroundTestBase. startLessonJob then creates ServiceTimetableV21, starts
 * its job with reflected JobParameters and drains the main looper before the tests read
 * notifications, alarms and started services through shadows. Every service created is collected
 * in started and destroyed after each test.
 */
package de.brimetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.widget.TimetableDayWidgetProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** Lesson notification, boot start, changes notification, widget and content provider (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends BackgroundTestBase {

    /** The job JobScheduler hands the lesson service (its constructor is hidden). */
    private static JobParameters jobParameters() throws Exception {
        // Keeps the last declared constructor with more than one parameter; the one-parameter
        // Parcel constructor is skipped.
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
            if (candidate.getParameterCount() > 1) constructor = candidate; // not the Parcel one
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Every int parameter gets 45, the job id the boot test finds pending, so the job id
            // matches. Booleans get false, longs 0, and all other parameter types are left null.
            if (types[i] == int.class) args[i] = 45;
            else if (types[i] == boolean.class) args[i] = false;
            else if (types[i] == long.class) args[i] = 0L;
        }
        // The constructor is hidden, so it must be made accessible before newInstance.
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    /**
     * Every controller that startLessonJob or a test creates is kept here, so the service does not
     * outlive its test.
     */
    private final List<ServiceController<?>> started = new ArrayList<>();

    @After
    public void destroyServices() {
        for (ServiceController<?> controller : started) {
            controller.destroy();
        }
        started.clear();
    }

    private ServiceTimetableV21 startLessonJob() throws Exception {
        // Only create() runs. onStartJob is then called directly instead of through the
        // JobScheduler, so the job starts right away.
        ServiceController<ServiceTimetableV21> controller = Robolectric.buildService(ServiceTimetableV21.class).create();
        started.add(controller);
        ServiceTimetableV21 service = controller.get();
        service.onStartJob(jobParameters());
        // Runs the work the service posted to the main looper, so its notification exists before
        // the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * getNextStartedService removes each intent it returns, so intents for other services are used
     * up while searching. The result is null once the queue is empty.
     */
    private Intent nextStartedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }

    @Test
    public void bootStartsTheLessonJobWhichShowsTheRunningLesson() throws Exception {
        // The lesson began 10 minutes ago and ends in 35, so it is running when the job starts.
        lesson("Mathematics", at(-10), at(35), "Smith", "R101", "");

        new BroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(45);
        assertEquals(ServiceTimetableV21.class.getName(), job.getService().getClassName());

        ServiceTimetableV21 service = startLessonJob();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground id the lesson service is expected to use.
        assertEquals(118889829, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(title(notification), title(notification).startsWith("Mathematics: ") && title(notification).contains("minutes remaining"));
        assertEquals("Smith, R101", text(notification));
        assertEquals(1, notification.actions.length);
        assertEquals(app.getString(R.string.notification_action_add), notification.actions[0].title.toString());
        assertEquals(ActivityMain.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The broadcast that the notification's add action sends; it must open ActivityTask.
        app.sendBroadcast(new Intent("service_add"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityTask.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beforeApi21ThePlainLessonServiceShowsTheSameNotification() {
        lesson("Mathematics", at(-10), at(35), "Smith", "R101", "");
        // startCommand(0, 1) delivers one start with no flags and start id 1, the way the system
        // starts this service below API 21.
        ServiceController<ServiceTimetable> controller = Robolectric.buildService(ServiceTimetable.class).create().startCommand(0, 1);
        started.add(controller);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertTrue(title(notification), title(notification).startsWith("Mathematics: ") && title(notification).contains("minutes remaining"));
        assertEquals("Smith, R101", text(notification));
    }

    @Test
    public void aWebUntisTermAsksTheTimetableSyncFirstAtMostEveryFifteenMinutes() throws Exception {
        // Term type 1 is the synced term of this test's name; it makes the service start the sync
        // before it shows anything.
        Preferences.setPersonSchoolTermType(app, 1);
        lesson("Mathematics", at(-10), at(35), "Smith", "R101", "");

        ServiceTimetableV21 service = startLessonJob();
        assertNotNull(nextStartedService(de.brimetia.network.webuntis.ServiceTimetable.class));
        // Until the sync ends, no foreground notification is shown.
        assertNull(shadowOf(service).getLastForegroundNotification());

        // the sync ends: the timetable is reloaded, and no second sync is asked within 15 minutes
        EventBus.getDefault().post(new ConnectivityUtil.ConnectionFinishedEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedService(de.brimetia.network.webuntis.ServiceTimetable.class));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue(title(notification), title(notification).startsWith("Mathematics: "));
        // After the sync, a second action appears: add comes first, refresh second.
        assertEquals(2, notification.actions.length);
        assertEquals(app.getString(R.string.notification_action_refresh), notification.actions[1].title.toString());
    }

    @Test
    public void changesOfTodayAreListedInOneNotification() throws Exception {
        // Uses a zone that is not on a Sunday, so the changes of "today" fall on a school day.
        useLocalClock(true);
        lesson("Mathematics", at(-100), at(-60), "Smith", "R101", "cancelled");
        lesson("Physics", at(-55), at(-10), "Jones", "R2", "changed_room");
        // Two of these three lessons carry a change type; History has none and must not be
        // counted.
        lesson("History", at(-55), at(-10), "Brown", "R3", "");

        ServiceTimetableV21 service = startLessonJob();
        // The changes summary is a separate notification, read by its own id from the
        // NotificationManager.
        Notification changes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(63896751);
        assertTrue(title(changes), title(changes).endsWith(": 2 changes"));
        CharSequence[] lines = changes.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        assertTrue(lines[0].toString(), lines[0].toString().startsWith("Cancelled Mathematics at "));
        // The cancelled line does not mention a room, while the room-change line ends with the new
        // room, R2.
        assertFalse(lines[0].toString().contains("in room"));
        assertTrue(lines[1].toString(), lines[1].toString().startsWith("Other room Physics at ") && lines[1].toString().endsWith(" in room R2"));
        // All three lessons ended at least 10 minutes ago, so there is no running lesson and no
        // foreground notification.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void widgetShowsTodaysLessonsAndFollowsTheServicesUpdate() throws Exception {
        // Fixed times in HHMM form (08:00 to 08:45), since the widget lists the whole day
        // regardless of the clock.
        lesson("Mathematics", 800, 845, "Smith", "R101", "");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget inflates the layout and runs the provider's onUpdate for the new id.
        int id = shadowOf(widgets).createWidget(TimetableDayWidgetProvider.class, R.layout.widget_timetable_day);
        TextView lessons = shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_timetable_day_lessons);
        assertTrue(lessons.getText().toString(), lessons.getText().toString().endsWith("Mathematics, R101"));

        // Stored after the widget was drawn, so the widget shows it only once the lesson job and
        // the posted event trigger another update.
        lesson("Physics", 900, 945, "Jones", "Lab", "cancelled");
        startLessonJob();
        EventBus.getDefault().post(new IntValue(238100));
        shadowOf(Looper.getMainLooper()).idle();
        lessons = shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_timetable_day_lessons);
        // The provider joins lessons with '\n', so splitting on it gives one row per lesson:
        // Mathematics, then Physics.
        String[] rows = lessons.getText().toString().split("\n");
        assertEquals(2, rows.length);
        assertTrue(rows[1], rows[1].endsWith("Physics, Lab (Cancelled)"));
    }

    @Test
    public void providerAnswersWithTheCurrentTermsRowsOnly() {
        lesson("Mathematics", 800, 845, "Smith", "R101", "");
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        // startTerm(0) begins a new term, so Mathematics belongs to the old term and Physics,
        // stored next, to the new one.
        db.startTerm(0);
        db.close();
        lesson("Physics", 900, 945, "Jones", "Lab", "");

        Cursor lessons = app.getContentResolver().query(Uri.parse("content://de.brimetia.network.provider/timetable"), null, null, null, null);
        Cursor subjects = app.getContentResolver().query(Uri.parse("content://de.brimetia.network.provider/subject"), null, null, null, null);
        // Only Physics is returned, both as lesson and as subject, so rows of the earlier term are
        // not served.
        assertEquals(1, lessons.getCount());
        assertEquals(1, subjects.getCount());
        subjects.moveToFirst();
        assertEquals("Physics", subjects.getString(subjects.getColumnIndex("subject_name_name")));
        lessons.close();
        subjects.close();
    }

    // the updater's states, from the lesson service's notification

    private Notification notificationFor(int start, int end) throws Exception {
        // Stores a single Mathematics lesson between the given HHMM times and returns the
        // notification of a fresh lesson job.
        lesson("Mathematics", start, end, "Smith", "R101", "");
        return shadowOf(startLessonJob()).getLastForegroundNotification();
    }

    @Test
    public void moreThanTwoHoursBeforeTheFirstLessonNothingShowsAndTheServiceWaits() throws Exception {
        // The lesson starts in 150 minutes, more than two hours away.
        lesson("Mathematics", at(150), at(195), "Smith", "R101", "");
        ServiceTimetableV21 service = startLessonJob();
        assertNull(shadowOf(service).getLastForegroundNotification());
        // The service does not stop itself; it stays alive and waits for the lesson to come
        // closer.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void moreThanHalfAnHourBeforeALessonTheTitleGivesItsStartTime() throws Exception {
        Notification notification = notificationFor(at(60), at(105));
        assertTrue(title(notification), title(notification).startsWith("Mathematics: at "));
    }

    @Test
    public void withinHalfAnHourTheTitleCountsTheMinutes() throws Exception {
        Notification notification = notificationFor(at(20), at(65));
        // Either 19 or 20 is accepted, because the clock moves on between at(20) and the service
        // reading the time.
        assertTrue(title(notification), title(notification).matches("Mathematics: next lesson in (19|20) minutes"));
    }

    @Test
    public void nearTheEndOfALessonTheTextNamesTheNextOne() throws Exception {
        lesson("Mathematics", at(-40), at(10), "Smith", "R101", "");
        // Physics starts 5 minutes after Mathematics ends and has a room change, which shows in
        // the text as "(Other room)".
        lesson("Physics", at(15), at(60), "Jones", "Lab", "changed_room");
        Notification during = shadowOf(startLessonJob()).getLastForegroundNotification();
        assertTrue(title(during), title(during).startsWith("Mathematics: "));
        assertEquals("Next: Physics in room Lab (Other room)", text(during));
    }

    @Test
    public void betweenLessonsTheNextLessonIsAnnounced() throws Exception {
        lesson("Mathematics", at(-60), at(-15), "Smith", "R101", "");
        lesson("Physics", at(10), at(55), "Jones", "Lab", "");
        Notification between = shadowOf(startLessonJob()).getLastForegroundNotification();
        // Accepts 9 or 10 minutes for the same reason as in the half-hour test.
        assertTrue(title(between), title(between).matches("Physics: next lesson in (9|10) minutes"));
        assertEquals("Jones, Lab", text(between));
    }

    @Test
    public void afterTheLastLessonTheJobEndsAndTheAlarmStartsItAgain() throws Exception {
        // The only lesson ended 45 minutes ago, so nothing is left today.
        lesson("Mathematics", at(-90), at(-45), "Smith", "R101", "");
        ServiceTimetableV21 service = startLessonJob();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());

        // Also clears started, so the @After call finds nothing left to destroy.
        destroyServices();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long inTwoHours = System.currentTimeMillis() + 2 * 3600 * 1000L;
        // The restart alarm must lie within one minute of now plus 7,200,000 ms, that is two
        // hours.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inTwoHours) < 60 * 1000L);
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("broadcastLaunchService", launch.getAction());

        // Handing the alarm's intent to the receiver must schedule job 45 again, as a boot does.
        new BroadcastReceiver().onReceive(app, launch);
        assertNotNull(shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(45));
    }
}
