/*
 * Robolectric tests that drive the main activity's dashboard list through its user jobs: cards per
 * section, the tutorial, refreshing, swiping, tapping, and the profile screen. Each test seeds
 * lessons, tasks, events or preferences, opens the dashboard and compares the list, read back as
 * row labels, against an expected order. It then clicks or swipes rows found by adapter position
 * and checks what the shadows recorded as started, along with preferences and both databases. A
 * nested query-only provider under the calendar authority supplies a device event to the tests
 * that grant calendar permission. The last test builds the profile activity on its own and follows
 * it through pause, resume and the creation of a new school term.
 */
package de.brimetia.network;

import static de.brimetia.network.PlannerTesting.awaitIdle;
import static de.brimetia.network.PlannerTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.view.PeriodView;
import de.brimetia.network.view.fab.FloatingActionMenu;

/** Issue 7, jobs 1-5: the dashboard with its cards, refresh, swipes and taps, and the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class DashboardJobsTest extends DashboardTestBase {

    /** The device calendar: one event instance in whatever range is asked for, a minute after its start. */
    public static class DeviceCalendar extends PlannerTesting.QueryOnlyProvider {
        /**
         * Returning true marks the provider as loaded, so Robolectric can serve queries from it.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Path segment 2 of the instances URI is the start of the queried range. The event
            // begins 60000 ms after it, so a range starting at 1000 gives an event from 61000 to
            // 3661000.
            long begin = Long.parseLong(uri.getPathSegments().get(2)) + 60000L;
            MatrixCursor cursor = new MatrixCursor(columns);
            // Values are placed by position in whatever projection the caller passes. Id 77 is the
            // one the calendar tap test expects in the view URI, and the end is one hour (3600000
            // ms) after the begin.
            cursor.addRow(new Object[]{77L, 1L, "Dentist", 0, 0xFF9C27B0, "", "Town", begin, begin + 3600000L, 0});
            // A row is returned for every query, so every range the dashboard asks about contains
            // "Dentist".
            return cursor;
        }
    }

    @Test
    public void showsTodayTomorrowAndUpcomingWithTheirCards() throws Exception {
        // Day 0 with times 0 to 2359 gives today's timetable card, the "day" row.
        lesson("Maths", 0, 0, 2359);
        task("Essay", at(1, 600), "Write", "Check");
        event("Trip", at(5, 480), at(5, 960));
        // The dashboard reads device events only with READ_CALENDAR granted and a provider
        // registered under CalendarContract.AUTHORITY.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        // The value is stored as a string, which is the form this key is written in.
        Preferences.getPreferences(app).edit().putString("device_calendar_dashboard_ahead", "7").commit();

        RecyclerView list = dashboard();
        // the device calendar answers every range, so each section also shows its "Dentist"
        assertEquals(Arrays.asList("#Today", "day", "item:Dentist", "#Tomorrow", "item:Dentist", "note:Essay",
                "#Upcoming", "summary:Events:2"), rows(list));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // labels take their real width, as on a device
    public void tutorialStepsLeadToSettingsAndProfileThenTheEmptyCardOpensTheAddMenu() throws Exception {
        // Step 0 makes today's section hold only the tutorial card, at position 1.
        Preferences.setDashboardTutorial(app, 0);
        RecyclerView list = dashboard();
        ShadowActivity main = shadowOf(controller.get());
        assertEquals(Arrays.asList("#Today", "tutorial"), rows(list));

        // Expected start for each of the first three presses, indexed by the current step: step 0
        // starts nothing, step 1 opens settings and step 2 opens the profile.
        Class<?>[] opened = {null, ActivityPreference.class, ActivityProfile.class};
        for (int step = 0; step < 3; step++) {
            holder(list, 1).itemView.findViewById(R.id.adapter_dashboard_tutorial_button).performClick();
            Intent next = main.getNextStartedActivity();
            // Class names are compared, and null stands for no started activity, so a press that
            // starts nothing still passes.
            assertEquals(opened[step] == null ? null : opened[step].getName(), next == null ? null : next.getComponent().getClassName());
            assertEquals(step + 1, Preferences.getDashboardTutorial(app));
        }
        // The fourth press moves the step to 4. With no data the list then reloads to "#Now" and
        // the empty card, and awaitIdle waits until that holds.
        holder(list, 1).itemView.findViewById(R.id.adapter_dashboard_tutorial_button).performClick();
        assertEquals(4, Preferences.getDashboardTutorial(app));
        awaitIdle(() -> rows(list).equals(Arrays.asList("#Now", "empty")));

        // The empty card's button expands the floating action menu rather than starting an
        // activity itself.
        holder(list, 1).itemView.findViewById(R.id.adapter_dashboard_empty_button).performClick();
        FloatingActionMenu fab = controller.get().findViewById(R.id.activity_main_fab_menu);
        assertTrue(fab.isExpanded());
        // its first item adds a task, through the row's small button, which is shown with a size
        settle(controller.get());
        // Child 1 of the menu's first row is its small button.
        View button = ((LinearLayout) fab.getChildAt(0)).getChildAt(1);
        // The message carries the measured size, e.g. "0x0", if the button has not been laid out.
        assertTrue(button.getWidth() + "x" + button.getHeight(), button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        button.performClick();
        assertEquals(ActivityTask.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshesFromTheMenuAndByPullingForAWebUntisTerm() throws Exception {
        // Term type 1 is the WebUntis case this test names, and it turns on both the pull layout
        // and the toolbar refresh item.
        Preferences.setPersonSchoolTermType(app, 1);
        RecyclerView list = dashboard();
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.fragment_dashboard_refreshLayout);
        Toolbar toolbar = controller.get().findViewById(R.id.fragment_dashboard_toolbar);
        assertTrue(refresh.isEnabled());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_dashboard_refresh).isVisible());

        // The toolbar refresh starts the WebUntis timetable service and shows the spinner at once.
        toolbar.getMenu().performIdentifierAction(R.id.menu_dashboard_refresh, 0);
        assertEquals(de.brimetia.network.webuntis.ServiceTimetable.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(refresh.isRefreshing());
        // Posting this IntValue on the default EventBus is what ends the refresh here.
        EventBus.getDefault().post(new IntValue(237100));
        assertFalse(refresh.isRefreshing());

        ((SwipeRefreshLayout.OnRefreshListener) page()).onRefresh();
        // Calling the page's onRefresh directly does what a pull does and turns the spinner on
        // again.
        assertTrue(refresh.isRefreshing());
        // The task is added while refreshing. It only appears once the list reloads after the
        // second post, so awaitIdle waits for its row.
        task("Late news", at(0, 1439), "Read");
        EventBus.getDefault().post(new IntValue(237000));
        assertFalse(refresh.isRefreshing());
        awaitIdle(() -> rows(list).contains("item:Late news"));
    }

    @Test
    public void swipingTicksTheTaskTheSummaryLineEndsTheTutorialAndPausesTheDay() throws Exception {
        // Step 3 is one step before the end, so swiping the tutorial card away finishes it at 4.
        Preferences.setDashboardTutorial(app, 3);
        lesson("Maths", 1, 800, 900);
        task("Read", at(1, 600), "Chapter 1", "Chapter 2");
        task("Sum", at(3, 600), "Add");
        task("Draw", at(4, 600), "Tree");
        RecyclerView list = dashboard();
        // The single-line tasks on days 3 and 4 fold into one summary. The two-line task "Read"
        // stays a note card.
        assertEquals(Arrays.asList("#Today", "tutorial", "#Tomorrow", "day", "note:Read", "#Upcoming", "summary:Tasks:2"), rows(list));

        // Once the tutorial card goes, today's section is empty and drops out, which moves
        // tomorrow's timetable card to position 1.
        swipe(list, holder(list, 1).itemView);
        assertEquals(4, Preferences.getDashboardTutorial(app));

        // swiping tomorrow's timetable card pauses that day
        swipe(list, holder(list, 1).itemView);
        // The snackbar text is looked up in the whole window's decor view.
        assertTrue(text(controller.get().getWindow().getDecorView(), android.support.design.R.id.snackbar_text).startsWith("Timetable paused"));
        DatabaseTimetable timetable = new DatabaseTimetable(app);
        timetable.openWritableDatabase();
        // A freshly opened DatabaseTimetable shows the pause was stored, not just displayed.
        assertTrue(timetable.hasTimetableManagerRef(-1L));
        timetable.close();

        // a multi-line card stays; the summary card's line is swiped inside it
        RecyclerView lines = holder(list, 3).itemView.findViewById(R.id.adapter_dashboard_summary_recycler);
        // With the day card gone, the summary sits at position 3. Swiping its first line ("Sum",
        // day 3) leaves one line, so the summary turns into a plain item card for "Draw".
        swipe(list, lines.getChildAt(0));
        assertEquals(Arrays.asList("#Tomorrow", "note:Read", "#Upcoming", "item:Draw"), rows(list));
        SchoolDatabase db = new SchoolDatabase(app).openReadable(true);
        // The day-3 range query comes back empty after the swipe.
        assertTrue(db.getTasksInRange(at(3, 0), at(3, 1439)).isEmpty());
        db.close();
    }

    @Test
    public void tapsOpenTheLessonTaskEventAndCalendarAppAndToggleTheTimetableCard() throws Exception {
        // The returned ids are kept so the intent extras below can be matched against them.
        long lesson = lesson("Maths", 0, 0, 2359);
        long task = task("Essay", at(0, 1439), "Write");
        long event = event("Trip", at(1, 480), at(1, 960));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        RecyclerView list = dashboard();
        ShadowActivity main = shadowOf(controller.get());
        // Only the first six rows are compared; the order of the rest is not checked.
        assertEquals(Arrays.asList("#Today", "day", "item:Dentist", "item:Essay", "#Tomorrow", "summary:Events:2"),
                rows(list).subList(0, 6));

        // Position 1 is today's timetable card, and a click on it toggles the expanded lesson
        // list.
        View card = holder(list, 1).itemView;
        LinearLayout expanded = card.findViewById(R.id.adapter_dashboard_timetable_expanded_lessons);
        // settle after each click lets the toggle take effect before the visibility is read.
        card.performClick();
        settle(controller.get());
        assertEquals(View.VISIBLE, expanded.getVisibility());
        card.performClick();
        settle(controller.get());
        assertEquals(View.GONE, expanded.getVisibility());

        // The first PeriodView found in the card is the Maths lesson.
        PeriodView period = findPeriod(card);
        period.performClick();
        ShadowActivity.IntentForResult subject = main.getNextStartedActivityForResult();
        // The lesson opens for a result with request code 2321 and carries its period id.
        assertEquals(2321, subject.requestCode);
        assertEquals(lesson, subject.intent.getLongExtra("extra_periodId", -1));

        // Position 3 is "Essay", after the day card and "Dentist".
        holder(list, 3).itemView.performClick();
        Intent taskIntent = main.getNextStartedActivity();
        assertEquals(ActivityTask.class.getName(), taskIntent.getComponent().getClassName());
        assertEquals(task, taskIntent.getLongExtra("extra_item_id", -1));

        // Position 2 is the device event. It opens the calendar app with ACTION_VIEW on the events
        // URI ending in the provider's id 77.
        holder(list, 2).itemView.performClick();
        Intent calendar = main.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI + "/77", calendar.getData().toString());

        RecyclerView lines = holder(list, 5).itemView.findViewById(R.id.adapter_dashboard_summary_recycler);
        lines.getChildAt(1).performClick();
        Intent eventIntent = main.getNextStartedActivity();
        assertEquals(ActivityEvent.class.getName(), eventIntent.getComponent().getClassName());
        assertEquals(event, eventIntent.getLongExtra("extra_item_id", -1));

        // The summary's events link switches the main screen to the calendar fragment. Idling the
        // main looper lets the drawer's checked item update before it is read.
        holder(list, 5).itemView.findViewById(R.id.adapter_dashboard_summary_events).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.menu_drawer_main_fragments_calendar,
                ((NavigationView) controller.get().findViewById(R.id.activity_main_navigation)).getCheckedItem().getItemId());
    }

    @Test
    public void todaysCardShowsThreeRowsFromTheLessonJustPastAndTheRestWhenOpened() throws Exception {
        // two lessons have begun, three are still to come (from 00:02 to 23:56): the rows start
        // at the second one
        lesson("Art", 0, 0, 1);
        lesson("Bio", 0, 1, 2);
        lesson("Chem", 0, 2356, 2357);
        lesson("Drama", 0, 2357, 2358);
        lesson("Music", 0, 2358, 2359);
        // Of five lessons, the collapsed list holds "Bio", "Chem" and "Drama", and the expanded
        // part holds only "Music"; "Art" is not shown.
        View card = holder(dashboard(), 1).itemView;
        assertEquals(3, lessonRows(card.findViewById(R.id.adapter_dashboard_timetable_collapsed_lessons)));
        assertEquals(1, lessonRows(card.findViewById(R.id.adapter_dashboard_timetable_expanded_lessons)));
    }

    /** The lesson rows of a card's list, without the lines between them. */
    private static int lessonRows(LinearLayout lessons) {
        // Only direct LinearLayout children count as rows, and any other child view is taken as a
        // divider.
        int rows = 0;
        for (int i = 0; i < lessons.getChildCount(); i++) {
            if (lessons.getChildAt(i) instanceof LinearLayout) rows++;
        }
        return rows;
    }

    /**
     * Depth-first search that checks the view itself, then each child in order, and returns the
     * first PeriodView found, or null when there is none.
     */
    private static PeriodView findPeriod(View view) {
        if (view instanceof PeriodView) {
            return (PeriodView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                PeriodView found = findPeriod(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void profileSavesThePersonAndOpensSubjectsGradingSystemTermsAndWebUntis() throws Exception {
        // Seeds one subject, one grade value and WebUntis login details so every profile card has
        // something to show and open.
        DatabaseTimetable timetable = new DatabaseTimetable(app);
        timetable.openWritableDatabase();
        long subject = timetable.getOrCreateSubjectName("Art", 0xFF009688);
        timetable.close();
        SchoolDatabase db = new SchoolDatabase(app).openWritable();
        db.insertGradeValue("A", 100);
        db.close();
        // The current term id is kept to check the info link, and to see it change once a new term
        // is made.
        long term = Preferences.getPersonSchoolYearId(app);
        Preferences.setWebuntisUserSchoolName(app, "school");
        Preferences.getPreferences(app).edit().putString("webuntis_user_schoolUrl", "example.org").commit();

        // setup runs the profile activity through create, start and resume, so its list is bound
        // before holders are read.
        ActivityController<ActivityProfile> profile = Robolectric.buildActivity(ActivityProfile.class).setup();
        RecyclerView list = profile.get().findViewById(R.id.activity_profile_recycler);
        ShadowActivity screen = shadowOf(profile.get());
        ((EditText) holder(list, 1).itemView.findViewById(R.id.adapter_profile_user_first_name_edit)).setText(" Ann ");
        ((EditText) holder(list, 1).itemView.findViewById(R.id.adapter_profile_user_school_edit)).setText("High School");
        // Pausing is what saves the edited fields; the first name is trimmed, so " Ann " is stored
        // as "Ann".
        profile.pause();
        assertEquals("Ann", Preferences.getPersonFirst(app));
        assertEquals("High School", Preferences.getSchoolName(app));
        profile.resume();

        // The card at position 0 opens the WebUntis login.
        holder(list, 0).itemView.performClick();
        assertEquals(de.brimetia.network.webuntis.ActivityLogin.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        View timetableCard = holder(list, 2).itemView;
        // The grading system label shows the seeded value "A".
        assertEquals("A", text(timetableCard, R.id.adapter_profile_timetable_grading_system));
        ((LinearLayout) timetableCard.findViewById(R.id.adapter_profile_timetable_subjects_layout)).getChildAt(0).performClick();
        // The first subject row carries the seeded subject's id.
        assertEquals(subject, screen.getNextStartedActivity().getLongExtra("extra_subjectId", -1));
        timetableCard.findViewById(R.id.adapter_profile_timetable_grading_system_edit).performClick();
        assertEquals(ActivityGradingSystem.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        View terms = holder(list, 3).itemView;
        terms.findViewById(R.id.adapter_profile_school_term_items_info).performClick();
        // The term info link carries the current term id.
        assertEquals(term, screen.getNextStartedActivity().getLongExtra("school_term_id", -1));

        // a new term: values and subjects are copied, and a WebUntis user logs in again
        terms.findViewById(R.id.adapter_profile_school_term_new).performClick();
        // Making the new term finishes later, so awaitIdle waits for both a changed term id and a
        // queued activity. peek leaves the activity in place for the next line.
        awaitIdle(() -> Preferences.getPersonSchoolYearId(app) != term && screen.peekNextStartedActivity() != null);
        assertEquals(de.brimetia.network.webuntis.ActivityLogin.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        // The new term keeps the WebUntis type 1.
        assertEquals(1, Preferences.getPersonSchoolTermType(app));
        SchoolDatabase newTerm = new SchoolDatabase(app).openReadable(false);
        assertEquals("A", newTerm.getGradeValues().get(0).toString());
        // The old and the new term now both exist.
        assertEquals(2, newTerm.getAllTerms().size());
        newTerm.close();
        DatabaseTimetable subjects = new DatabaseTimetable(app);
        subjects.openWritableDatabase();
        assertEquals("Art", subjects.getSubjectNameOptions(true).get(0).getLongName());
        subjects.close();
        // Runs the rest of the lifecycle so the activity is torn down.
        profile.pause().stop().destroy();
    }
}
