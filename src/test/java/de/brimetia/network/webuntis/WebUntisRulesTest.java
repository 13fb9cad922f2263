/*
 * Robolectric tests of the WebUntis login screen, the timetable sync and the refresh menu item,
 * run against the stub server that the WebUntisTesting base starts once per class. Each test
 * prepares the term through startTerm, which makes AsyncTasks run inline, and most store an
 * account pointing at the stub with account. Login checks fill ActivityLogin's fields, click its
 * button and then idle the main looper so the posted result reaches the screen. Sync checks call
 * the service's handler directly on the test thread. The results are read back from Preferences,
 * the term's database, snackbars, toasts or EventBus.
 */
package de.brimetia.network.webuntis;

import static de.brimetia.network.webuntis.WebUntisTesting.account;
import static de.brimetia.network.webuntis.WebUntisTesting.idle;
import static de.brimetia.network.webuntis.WebUntisTesting.insertLesson;
import static de.brimetia.network.webuntis.WebUntisTesting.offline;
import static de.brimetia.network.webuntis.WebUntisTesting.startTerm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.TimetableSyncService;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import webuntis.server.WebUntisStubServer;

/** The login's error codes, the sync's day replacement and the offline path (issue 9). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebUntisRulesTest extends WebUntisTesting {

    /**
     * Replaces the whole text of the EditText with the given id, so a case row never inherits text
     * from the row before it.
     */
    private static void type(ActivityLogin activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Walks the view tree depth first and collects the text of every view whose id is the
     * snackbar's text id, so snackbars still shown from earlier rows are also found.
     */
    private static void snackbarTexts(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) snackbarTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Syncs the week of 5 January 2026 (Calendar.JANUARY is 0). Calling onHandleIntent directly
     * runs the sync synchronously, so the database holds the result when this returns.
     */
    private void syncWeek() {
        Intent intent = new Intent(app, ServiceTimetable.class)
                .putExtras(TimetableSyncService.buildSyncExtras(2026, Calendar.JANUARY, 5));
        Robolectric.buildIntentService(ServiceTimetable.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void aFailedLoginShowsTheLocalisedTextOfTheServersErrorCode() {
        startTerm(app);
        insertLesson(app, 20260105);
        account(app, server, "student", 1);
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        idle();
        // user, password, school, type (spinner position), class, given name; the code; the text
        Object[][] cases = {
                {"student", "wrong", WebUntisStubServer.SCHOOL, 0, "1a", "", -8504, "Wrong username or password"},
                {"student", "secret", "other-school", 0, "1a", "", -8500, "This school is unknown on the server"},
                {"locked", "secret", WebUntisStubServer.SCHOOL, 0, "1a", "", -8998, "This user is blocked. Please try again later."},
                {"student", "secret", WebUntisStubServer.SCHOOL, 0, "9z", "", -11, "This class was not found"},
                {"student", "secret", WebUntisStubServer.SCHOOL, 1, "", "Nobody", -10, "No student with this name was found"},
                // a school name under 3 characters is refused without a request (code -1, which is not stored)
                {"student", "secret", "ab", 0, "1a", "", 0, ""},
        };
        // One activity serves all rows. The stored error code must change with each row; otherwise
        // a leftover code could pass a later check.
        for (Object[] row : cases) {
            type(activity, R.id.activity_webuntis_login_webUntisUsername, (String) row[0]);
            type(activity, R.id.activity_webuntis_login_webUntisPassword, (String) row[1]);
            type(activity, R.id.activity_webuntis_login_webUntisSchool, (String) row[2]);
            ((Spinner) activity.findViewById(R.id.activity_webuntis_login_webUntisType)).setSelection((Integer) row[3]);
            type(activity, R.id.activity_webuntis_login_classEt, (String) row[4]);
            type(activity, R.id.activity_webuntis_login_givenName, (String) row[5]);
            // The same name goes into both name fields; only the name-search row sets it.
            type(activity, R.id.activity_webuntis_login_familyName, (String) row[5]);
            activity.findViewById(R.id.activity_webuntis_login_fab).performClick();
            // Advances the looper's clock by two seconds, not just idling, so any delayed posts
            // from the login also run before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            // The message names user, school and class so that a failing row can be identified.
            assertEquals(row[0] + "/" + row[2] + "/" + row[4], row[6], Preferences.getWebuntisErrorCode(app));
            List<String> texts = new ArrayList<>();
            snackbarTexts(activity.getWindow().getDecorView(), texts);
            // The expected text is "Error: " followed by the row's text, which is just "Error: "
            // for the short-school row.
            assertTrue(texts.toString(), texts.contains("Error: " + row[7]));
            assertFalse(activity.isFinishing());
        }
        // After a failed login the user stays uninitialised, and the lesson inserted before the
        // loop is still the only row.
        assertFalse(Preferences.isUserInitialized(app));
        assertEquals("the term's timetable is kept", 1, WebUntisTesting.rows(app, "timetableDataBase", "subject_Table"));
    }

    @Test
    public void aSyncReplacesTheDaysTheServerSentAndKeepsTheOthers() {
        startTerm(app);
        account(app, server, "student", 1);
        Preferences.setPersonSchoolTermType(app, 1);
        insertLesson(app, 20260105);
        insertLesson(app, 20260110);

        // Syncing twice checks that a repeat sync replaces the day instead of adding to it: 5
        // January ends with 3 lessons, not the old one plus 3 or 6.
        syncWeek();
        syncWeek();

        DatabaseTimetable db = new DatabaseTimetable(app).openCurrentTerm(false);
        assertEquals(3, db.getDaySubjects(20260105).size());
        // The lesson on 10 January comes from insertLesson and must survive both syncs untouched.
        assertEquals(1, db.getDaySubjects(20260110).size());
        assertEquals("Old subject", db.getDaySubjects(20260110).getLesson(0).getSubjectText(true));
        db.close();
    }

    @Test
    public void offlineTheLoginIsRefusedAndTheSyncOnlyReportsIt() {
        startTerm(app);
        account(app, server, "student", 1);
        Preferences.setPersonSchoolTermType(app, 1);
        offline(app);
        assertFalse(ConnectivityUtil.isOnline(app));

        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        idle();
        // While offline no class list adapter is set on the class field.
        assertNull(((AutoCompleteTextView) activity.findViewById(R.id.activity_webuntis_login_classEt)).getAdapter());
        activity.findViewById(R.id.activity_webuntis_login_fab).performClick();
        idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        WebUntisTesting.Recorder recorder = new WebUntisTesting.Recorder();
        // The default EventBus is shared by the whole process, so the recorder is unregistered
        // right after the sync to keep it from hearing later tests.
        EventBus.getDefault().register(recorder);
        syncWeek();
        EventBus.getDefault().unregister(recorder);
        // The first event posted is expected to be a ConnectionFinishedEvent with code -404, and
        // the refresh time must stay -1.
        assertEquals(-404, ((ConnectivityUtil.ConnectionFinishedEvent) recorder.events.get(0)).getCode());
        assertEquals(-1L, Preferences.getNetworkTimetableRefreshTime(app));
    }

    @Test
    public void theRefreshItemShowsOnlyForAWebUntisTerm() {
        // A RoboMenuItem with any id is enough here, because only the visibility that
        // bindRefreshItem sets is checked.
        RoboMenuItem item = new RoboMenuItem(R.id.menu_help);
        Preferences.setPersonSchoolTermType(app, 0);
        ConnectivityUtil.bindRefreshItem(app, item);
        assertFalse(item.isVisible());
        Preferences.setPersonSchoolTermType(app, 1);
        ConnectivityUtil.bindRefreshItem(app, item);
        assertTrue(item.isVisible());
    }
}
