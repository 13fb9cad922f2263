/*
 * Tests the school-server jobs against a local server held by the base class: login, the weekly
 * timetable sync, refresh from the main screen, school data stored as events, the status-colour
 * sync and the API console. Each test first starts a term and stores an account through the
 * WebUntisTesting helpers, then either calls a service's onHandleIntent on the test thread or
 * drives an activity and idles the main looper. Results are checked in the databases, in
 * Preferences and in EventBus posts caught by a Recorder. The expected subjects, colours and event
 * texts follow the server's fixed replies.
 */
package de.brimetia.network.webuntis;

import static de.brimetia.network.webuntis.WebUntisTesting.account;
import static de.brimetia.network.webuntis.WebUntisTesting.idle;
import static de.brimetia.network.webuntis.WebUntisTesting.insertLesson;
import static de.brimetia.network.webuntis.WebUntisTesting.rows;
import static de.brimetia.network.webuntis.WebUntisTesting.startTerm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import de.brimetia.network.ActivityMain;
import de.brimetia.network.R;
import de.brimetia.network.TimetableSyncService;
import de.brimetia.network.ToolbarNavigationFragment;
import de.brimetia.network.model.Day;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 9's jobs against the stand-in WebUntis server. The JDK's own TLS serves both ends
 * (Conscrypt off), as it does for the server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebUntisJobsTest extends WebUntisTesting {

    /** Runs the timetable sync for the week of 5 January 2026 (a Monday). */
    private void syncWeek() {
        // buildSyncExtras takes the year, a zero-based Calendar month and the day; the service
        // reads the week to fetch from these extras.
        Intent intent = new Intent(app, ServiceTimetable.class)
                .putExtras(TimetableSyncService.buildSyncExtras(2026, Calendar.JANUARY, 5));
        // Called directly on the test thread, so the sync has finished by the time this returns.
        Robolectric.buildIntentService(ServiceTimetable.class, intent).create().get().onHandleIntent(intent);
    }

    private static List<String> subjects(Day day) {
        List<String> names = new ArrayList<>();
        for (SchoolEntry lesson : day.getLessons()) {
            // Subject text with any change type appended, e.g. "Mathematics cancelled", so a
            // single string checks both.
            names.add(lesson.getSubjectText(true) + (lesson.hasChangeType() ? " " + lesson.getChangeType() : ""));
        }
        return names;
    }

    @Test
    public void loginStoresTheFormLogsInClearsTheTimetableAndStartsBothSyncs() {
        startTerm(app);
        insertLesson(app, 20260105);
        // a second term with a subject of the same id; the login clears only this term
        SchoolDatabase term = new SchoolDatabase(app);
        term.openWritable();
        term.startTerm(0);
        term.close();
        insertLesson(app, 20260105);
        account(app, server, "student", 1);

        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        idle();
        AutoCompleteTextView classInput = activity.findViewById(R.id.activity_webuntis_login_classEt);
        // Idling lets the screen load the class suggestions from the server; two classes are
        // expected.
        assertEquals("class suggestions from the server", 2, classInput.getAdapter().getCount());
        assertEquals(server.getAddress(), ((EditText) activity.findViewById(R.id.activity_webuntis_login_webUntisServer)).getText().toString());

        // The surrounding spaces must be trimmed before the class is stored, giving "2b".
        classInput.setText(" 2b ");
        activity.findViewById(R.id.activity_webuntis_login_fab).performClick();
        idle();

        assertEquals("2b", Preferences.getPersonClass(app));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(Preferences.isUserInitialized(app));
        assertEquals(1, Preferences.getPersonSchoolTermType(app));
        // One lesson row and one subject row remain: the login cleared one term's copies and kept
        // the other term's.
        assertEquals(1, rows(app, "timetableDataBase", "subject_Table"));
        assertEquals(1, rows(app, "timetableDataBase", "subject_name_Table"));
        // The school-data service must start before the timetable service; the two calls take them
        // in that order.
        assertEquals(ServiceSchoolData.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceTimetable.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.activity_webuntis_login_demoTeacher).performClick();
        // The demo-teacher button overwrites the server and username fields with the demo
        // account's values.
        assertEquals("demo.webuntis.com", ((EditText) activity.findViewById(R.id.activity_webuntis_login_webUntisServer)).getText().toString());
        assertEquals("Lehrer", ((EditText) activity.findViewById(R.id.activity_webuntis_login_webUntisUsername)).getText().toString());
    }

    @Test
    public void timetableSyncStoresSixDaysWithTheirChangesAndTheSyncTime() {
        startTerm(app);
        account(app, server, "student", 1);
        Preferences.setPersonSchoolTermType(app, 1);
        WebUntisTesting.Recorder recorder = new WebUntisTesting.Recorder();
        // The recorder is registered only around the sync, so it holds only what the sync posted.
        EventBus.getDefault().register(recorder);

        syncWeek();
        EventBus.getDefault().unregister(recorder);

        DatabaseTimetable db = new DatabaseTimetable(app).openCurrentTerm(false);
        // The week runs from Monday 20260105 to Friday 20260109, and each day's lessons are
        // compared in order with their change types.
        assertEquals("[Mathematics, English, Biology]", subjects(db.getDaySubjects(20260105)).toString());
        assertEquals("[History, Mathematics cancelled, Physical Education]", subjects(db.getDaySubjects(20260106)).toString());
        assertEquals("[English, Mathematics changed_room]", subjects(db.getDaySubjects(20260107)).toString());
        assertEquals("[Biology changed_teacher, History]", subjects(db.getDaySubjects(20260108)).toString());
        assertEquals("[Mathematics, Museum visit irregular]", subjects(db.getDaySubjects(20260109)).toString());
        db.close();
        assertTrue(Preferences.getNetworkTimetableRefreshTime(app) > 0);
        // The first posted event is the ConnectionFinishedEvent, and code 0 reports a finished
        // sync.
        assertEquals(0, ((ConnectivityUtil.ConnectionFinishedEvent) recorder.events.get(0)).getCode());
    }

    /** A page that, like the timetable, names the week to sync. */
    public static class WeekPage extends ToolbarNavigationFragment {
        @Override
        public Bundle getChildArguments() {
            // The same week as syncWeek, so the refresh's service intent must carry day 5.
            return TimetableSyncService.buildSyncExtras(2026, Calendar.JANUARY, 5);
        }

        @Override
        public int getTitleResId() {
            return R.string.app_name;
        }

        @Override
        public boolean isShowingSubpage() {
            return false;
        }
    }

    @Test
    public void refreshStartsTheSyncOfTheShownPageAndTurnsItsResultIntoPageCodes() {
        startTerm(app);
        Preferences.setPersonSchoolTermType(app, 1);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        WebUntisTesting.Recorder recorder = new WebUntisTesting.Recorder();
        EventBus.getDefault().register(recorder);

        // commitNow makes the page current at once, before startDataRefresh looks for the shown
        // page.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content, new WeekPage()).commitNow();

        assertTrue(activity.startDataRefresh());
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ServiceTimetable.class.getName(), sync.getComponent().getClassName());
        assertEquals(5, sync.getIntExtra("timetable_sync_date_day", -1));
        EventBus.getDefault().post(new ConnectivityUtil.ConnectionFinishedEvent());
        // One event is built with the plain constructor and one through create(); each must be
        // turned into an IntValue page code.
        EventBus.getDefault().post(ConnectivityUtil.ConnectionFinishedEvent.create());
        idle();
        EventBus.getDefault().unregister(recorder);
        controller.destroy();

        List<Integer> codes = new ArrayList<>();
        for (Object event : recorder.events) {
            // main screens left open by earlier tests in this JVM stay subscribed and repeat each code
            if (event instanceof IntValue && (codes.isEmpty()
                    || codes.get(codes.size() - 1) != ((IntValue) event).getValue())) {
                codes.add(((IntValue) event).getValue());
            }
        }
        // After consecutive repeats are collapsed, exactly these three codes must arrive in this
        // order.
        assertEquals("[237101, 237000, 237100]", codes.toString());
    }

    @Test
    public void schoolDataStoresHolidaysAndExamsOnceAsEvents() {
        startTerm(app);
        account(app, server, "teacher", 2);
        Intent intent = new Intent(app, ServiceSchoolData.class);
        ServiceSchoolData service = Robolectric.buildIntentService(ServiceSchoolData.class, intent).create().get();

        service.onHandleIntent(intent);
        // The service runs twice, yet each holiday and exam must be stored only once.
        service.onHandleIntent(intent);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("networkDataBase").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Source id -301 marks holidays and -302 exams, as the expected texts show; ordering by
        // start time fixes the order of the four rows.
        Cursor cursor = db.rawQuery("SELECT event_source_id, event_title, event_description FROM eventTable"
                + " WHERE event_source_id IN (-301, -302) ORDER BY event_start_time", null);
        List<String> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Newlines in the description become "|", so each event compares as a single line and
            // "||" marks a blank line between sections.
            events.add(cursor.getLong(0) + " " + cursor.getString(1) + ": " + cursor.getString(2).replace("\n", "|"));
        }
        cursor.close();
        db.close();
        assertEquals(4, events.size());
        assertEquals("-302 Exam: Classes|Class 1a||Teachers|Smith||Subjects|Mathematics", events.get(0));
        assertEquals("-302 Exam: Classes|Class 2b||Teachers|Jones||Subjects|English", events.get(1));
        assertEquals("-301 Founders' Day: Holiday", events.get(2));
        Calendar lastDay = Calendar.getInstance();
        lastDay.add(Calendar.DAY_OF_YEAR, 39);
        // The vacation's last day is 39 days from today, formatted with the app's long date format
        // just as the stored description is.
        assertEquals("-301 Autumn break: Vacation until " + DateFormat.getLongDateFormat(app).format(lastDay.getTime()), events.get(3));
    }

    @Test
    public void colourSyncStoresTheServersStatusColours() {
        startTerm(app);
        account(app, server, "teacher", 2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = new boolean[1];

        // The task runs asynchronously; idling lets it finish and its callback sets done[0].
        new ColorTask(activity, () -> done[0] = true).execute();
        idle();

        assertTrue(done[0]);
        assertEquals(0xFFF49F25, Preferences.getTimetableColorStatusNormal(app));
        assertEquals(0xFFB1B3B4, Preferences.getTimetableColorStatusDropped(app));
        assertEquals(0xFFA781B5, Preferences.getTimetableColorStatusIrregular(app));
        // The irregular and changed statuses receive the same colour from the server.
        assertEquals(0xFFA781B5, Preferences.getTimetableColorStatusChanged(app));
    }

    @Test
    public void apiConsoleRunsTheTappedCallAndShowsTheRawReply() {
        startTerm(app);
        account(app, server, "teacher", 2);
        ActivityAdvanced activity = Robolectric.buildActivity(ActivityAdvanced.class).setup().get();

        shadowOf(activity.getListView()).performItemClick(0);
        idle();
        // Item 0 runs the login call, and the dialog shows its raw reply.
        assertEquals("LOGIN: 11", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        shadowOf(activity.getListView()).performItemClick(2);
        idle();
        String reply = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // Item 2's reply is raw JSON that includes a teacher's long name.
        assertTrue(reply, reply.contains("\"longName\":\"Smith\""));
    }
}
