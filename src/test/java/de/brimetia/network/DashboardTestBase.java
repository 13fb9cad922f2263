/*
 * Shared Robolectric set-up for dashboard tests, with helpers that store rows, open the main
 * screen, read its list back and drive it. Before each test a current term is loaded and two
 * preferences are stored. The helpers task, event and lesson each open their own store, write one
 * record and close it again. The helpers should run before dashboard(), which builds ActivityMain
 * and keeps its controller so that closeScreen can end it. Each of rows, swipe and settle lays out
 * or drives the list that dashboard() returned.
 */
package de.brimetia.network;

import static de.brimetia.network.PlannerTesting.awaitIdle;
import static de.brimetia.network.PlannerTesting.text;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;

/** Shared set-up of the dashboard tests: a term, rows in the stores, the dashboard as shown. */
public abstract class DashboardTestBase {
    /**
     * One application instance serves every store and preference call, so rows written by the
     * helpers are the ones the activity reads.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until dashboard() runs; closeScreen checks for that.
     */
    ActivityController<ActivityMain> controller;

    @Before
    public void openTerm() {
        // Loads the current term before any helper writes a row. DataStoreTest shows rows are
        // stored under the current term and read back only from it.
        SchoolDatabase db = new SchoolDatabase(app).openWritable();
        db.loadCurrentTerm();
        db.close();
        // Stored before the activity is built, so the first screen reads these values and not the
        // defaults.
        Preferences.setDashboardTutorial(app, 4);
        Preferences.setUserInitialized(app, true);
    }

    @After
    public void closeScreen() {
        // Tests that never open the dashboard have no controller to tear down.
        if (controller != null) {
            // Walks the activity back down its lifecycle in order, so the next test builds a fresh
            // screen.
            controller.pause().stop().destroy();
        }
    }

    /** Midnight of today plus the given days, plus minutes. */
    static long at(int days, int minutes) {
        Calendar calendar = Calendar.getInstance();
        // Clears every field below the day first, so the result does not depend on the time the
        // test runs. For example, at(1, 90) gives tomorrow at 01:30 and at(0, 0) gives today's
        // midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Days are added before minutes. A minute count over 1440 still rolls into later days
        // through Calendar.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTimeInMillis();
    }

    /** A task with one open line per note text; returns the task id. */
    long task(String title, long due, String... notes) {
        SchoolDatabase db = new SchoolDatabase(app).openWritable();
        // Every task gets the same colour and the same fixed arguments; only the title and due
        // time vary.
        long id = db.insertTask(title, -1, due, 0xFF2196F3, 2, false);
        for (int i = 0; i < notes.length; i++) {
            // The loop index becomes each note's position, so the notes keep their argument order:
            // the first is 0, the second 1.
            db.insertNote(notes[i], System.currentTimeMillis(), -1, i, id);
        }
        db.close();
        return id;
    }

    long event(String title, long start, long end) {
        SchoolDatabase db = new SchoolDatabase(app).openWritable();
        // Every event gets the same colour and location "Hall", with both trailing flags false.
        long id = db.insertEvent(title, 0xFF4CAF50, "Hall", "", -1, start, end, false, false);
        db.close();
        return id;
    }

    /** A lesson of the given subject on the day `days` from today, times as hhmm. */
    long lesson(String subject, int days, int start, int end) {
        DatabaseTimetable timetable = new DatabaseTimetable(app);
        timetable.openWritableDatabase();
        // The day is stored as a date key taken from that day's midnight. start and end are passed
        // as given in hhmm form, for example 800 and 845.
        long id = timetable.insertSubject(-1, CalendarUtils.getDateKey(at(days, 0)), start, end,
                timetable.getOrCreateSubjectName(subject, 0xFFF44336), timetable.getOrCreateTeacher("Mrs X"), "R1", "");
        timetable.close();
        return id;
    }

    /** ActivityMain on its start page, the dashboard, with the list loaded. */
    RecyclerView dashboard() throws Exception {
        // setup() takes the activity through creation to a visible, resumed state. The controller
        // is kept so closeScreen can tear it down.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        final RecyclerView list = controller.get().findViewById(R.id.fragment_dashboard_recycler);
        // The list exists before its adapter does, so this waits until the adapter is set rather
        // than reading an empty list.
        awaitIdle(() -> list.getAdapter() != null);
        return list;
    }

    Fragment page() {
        // Returns whatever fragment sits in the main content container; it is null if that
        // container is empty.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
    }

    /** Lays the list out on a tall screen so that every row has a view. */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Measures the list at exactly 480 by 8000 pixels. The height is large enough that the
        // rows the tests read all get laid out and have a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        // The position is taken as an adapter position, so the result matches
        // getItemViewType(position) in rows().
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The rows as shown: "#header", "day", "item:title", "note:title", "summary:title:rows", ... */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Lays the list out again for every row, so each row's holder exists when its text is
            // read.
            View row = holder(list, i).itemView;
            // Each row is labelled by its view type. A type outside -2..5 adds no entry, so the
            // result would be shorter than the item count.
            switch (list.getAdapter().getItemViewType(i)) {
                case -2: rows.add("tutorial"); break;
                case -1: rows.add("empty"); break;
                case 0: rows.add("#" + text(row, R.id.adapter_dashboard_title_text)); break;
                case 1: rows.add("day"); break;
                case 2:
                case 3: rows.add("item:" + text(row, R.id.adapter_dashboard_basic_item_title)); break;
                case 4: rows.add("note:" + text(row, R.id.adapter_dashboard_note_item_title)); break;
                // A summary row also reports how many items its nested list holds, for example
                // "summary:Week:3".
                case 5: rows.add("summary:" + text(row, R.id.adapter_dashboard_summary_title) + ":"
                        + ((RecyclerView) row.findViewById(R.id.adapter_dashboard_summary_recycler)).getAdapter().getItemCount());
                    break;
            }
        }
        return rows;
    }

    /** Runs the screen's animations: view animations move on while the screen is drawn. */
    static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is only a target for drawing; its pixels are never read.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Ten rounds of 100 ms each move the main looper on by one second, with a draw after each
        // step so view animations advance as well.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
        }
    }

    /** Drags the view sideways by more than half the list's width, the way a finger swipes. */
    static void swipe(RecyclerView list, View view) {
        // Lays the list out at 480 pixels wide first, so the window positions below are final.
        holder(list, 0);
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        view.getLocationInWindow(at);
        // Coordinates are made relative to the list, since the events are sent to the list. The
        // touch starts 10 px inside the view's left edge, at half its height.
        float x = at[0] - origin[0] + 10;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px, 20 ms apart, carry the finger 400 px in 200 ms. That is well past
        // half of the 480-pixel width set by holder.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * 40, y, 0));
        }
        // The finger lifts 20 ms after the last move, at the same 400 px offset.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + 400, y, 0));
        // Twenty idle steps of 50 ms give the swipe's animation and any removal a second to finish
        // before the test checks the list.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
