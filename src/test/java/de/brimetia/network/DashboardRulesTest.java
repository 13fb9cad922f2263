/*
 * Robolectric tests of the dashboard's list rules: which section, by day, an item falls into, when
 * single-line tasks or events fold into a summary card, and how the snackbar's Undo reverses a
 * swipe. Each test seeds data, opens the dashboard and compares its row labels with an expected
 * order. done() reads the completion flag straight from SchoolDatabase, so a swipe is checked both
 * on screen and in storage.
 */
package de.brimetia.network;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;

/** Issue 7: the section boundaries, the folding rule and Undo of the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class DashboardRulesTest extends DashboardTestBase {

    /**
     * Opens the database for reading, reports whether the task's first entry is completed, and
     * closes it again.
     */
    private boolean done(long task) {
        SchoolDatabase db = new SchoolDatabase(app).openReadable(true);
        boolean done = db.getTask(task).getTasks().get(0).isCompleted();
        db.close();
        return done;
    }

    @Test
    public void todayTomorrowAndUpcomingEndAtTheirDayBoundaries() throws Exception {
        // Device events are looked up three days ahead.
        Preferences.getPreferences(app).edit().putString("device_calendar_dashboard_ahead", "3").commit();
        // The lesson ends at the current time, so today gets no timetable "day" card.
        lesson("Bio", 0, 0, CalendarUtils.getCurrentTime());
        lesson("Chem", 3, 800, 900);
        // "Old", from yesterday, still lists under Today, and so does "Camp", which spans
        // yesterday to tomorrow.
        task("Old", at(-1, 600), "a", "b");
        task("Late", at(0, 1439), "a", "b");
        event("Camp", at(-1, 600), at(1, 600));
        // Midnight at the start of day 1 belongs to Tomorrow, not Today.
        task("Midnight", at(1, 0), "a", "b");
        event("Eve", at(1, 1439), at(1, 1439));
        event("Start", at(2, 0), at(2, 60));
        event("Last", at(4, 1439), at(4, 1439));
        event("Beyond", at(5, 0), at(5, 60));
        task("Far", at(30, 600), "a", "b");

        // "Start" at 00:00 on day 2 and "Last" at 23:59 on day 4 fold into one summary, while
        // "Beyond" on day 5 does not appear.
        assertEquals(Arrays.asList("#Today", "note:Old", "item:Camp", "note:Late",
                "#Tomorrow", "note:Midnight", "item:Eve",
                "#Upcoming", "summary:Events:2", "day", "note:Far"), rows(dashboard()));
    }

    @Test
    public void twoOrMoreSingleLineTasksOrEventsFoldIntoOneSummaryCardOneStaysACard() throws Exception {
        // Folding is counted per kind. Tomorrow has one single-line task and one event, so both
        // stay cards.
        task("Solo", at(1, 360), "a");
        event("Gig", at(1, 420), at(1, 480));
        task("Multi", at(1, 480), "a", "b");
        task("A", at(2, 360), "a");
        task("M", at(2, 420), "a", "b");
        task("B", at(3, 360), "a");
        task("C", at(4, 360), "a");
        task("D", at(5, 360), "a");
        event("E1", at(3, 600), at(3, 660));
        event("E2", at(4, 600), at(4, 660));

        // In Upcoming, A, B and C fold into Tasks:3 and E1 and E2 into Events:2, while "M", which
        // has two lines, stays a note; "D" on day 5 does not appear.
        assertEquals(Arrays.asList("#Tomorrow", "item:Solo", "item:Gig", "note:Multi",
                "#Upcoming", "summary:Tasks:3", "note:M", "summary:Events:2"), rows(dashboard()));
    }

    @Test
    public void undoPutsTheSwipedTaskOrLineBackAndReopensIt() throws Exception {
        // The ids are kept so done() can check each task's stored state.
        long only = task("Only", at(0, 1439), "a");
        long x = task("X", at(2, 600), "a");
        long y = task("Y", at(3, 600), "a");
        RecyclerView list = dashboard();
        assertEquals(Arrays.asList("#Today", "item:Only", "#Upcoming", "summary:Tasks:2"), rows(list));

        // Swiping the only row of Today removes the section header too.
        swipe(list, holder(list, 1).itemView);
        assertEquals(Arrays.asList("#Upcoming", "summary:Tasks:2"), rows(list));
        RecyclerView lines = holder(list, 1).itemView.findViewById(R.id.adapter_dashboard_summary_recycler);
        // Swiping "X"'s line leaves one task, so the summary becomes an item card for "Y".
        swipe(list, lines.getChildAt(0));
        assertEquals(Arrays.asList("#Upcoming", "item:Y"), rows(list));
        assertEquals(true, done(x));
        // Undo brings back the summary and marks "X" open again.
        undo();
        assertEquals(Arrays.asList("#Upcoming", "summary:Tasks:2"), rows(list));
        assertEquals(false, done(x));

        // the last row goes and comes back: the empty card makes way again
        lines = holder(list, 1).itemView.findViewById(R.id.adapter_dashboard_summary_recycler);
        // The summary's list is fetched again after Undo before its first line is swiped.
        swipe(list, lines.getChildAt(0));
        swipe(list, holder(list, 1).itemView);
        // With every row gone, the empty card returns under "#Now".
        assertEquals(Arrays.asList("#Now", "empty"), rows(list));
        assertEquals(true, done(y));
        // Undo reverses only the last swipe: "Y" comes back, while "X" and "Only" stay done.
        undo();
        assertEquals(Arrays.asList("#Upcoming", "item:Y"), rows(list));
        assertEquals(false, done(y));
        assertEquals(true, done(x));
        assertEquals(true, done(only));
    }

    /**
     * Clicks the snackbar's action and then idles the main looper, so the restore has run before
     * anything is asserted.
     */
    private void undo() {
        controller.get().findViewById(android.support.design.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper();
    }
}
