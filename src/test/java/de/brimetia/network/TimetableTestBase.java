package de.brimetia.network;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up of the timetable tests: a term, subjects and lessons, started screens, waiting for loaders. */
public abstract class TimetableTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startTerm() {
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        db.loadCurrentTerm();
        db.close();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        TimeZone.setDefault(zone);
    }

    /**
     * Moves the default time zone so that today is not a Monday, on which a week that starts on
     * Sunday (the default locale's) and one that starts on Monday begin on the same day.
     */
    static void notOnAMonday() {
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) return;
        boolean mondayAhead = Calendar.getInstance(TimeZone.getTimeZone("GMT+14:00")).get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        TimeZone.setDefault(TimeZone.getTimeZone(mondayAhead ? "GMT-12:00" : "GMT+14:00"));
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    DatabaseTimetable timetable() {
        DatabaseTimetable db = new DatabaseTimetable(app);
        db.openWritableDatabase();
        return db;
    }

    /** Stores a subject (full name, acronym) and returns its id. */
    long subject(String name, String acronym) {
        DatabaseTimetable db = timetable();
        long id = db.saveSubjectName(acronym, name, 0xFF3F51B5);
        db.close();
        return id;
    }

    /** Stores a lesson slot: date is a yyyyMMdd date or a week code (weekday 0-6, +10 week A, +20 week B). */
    long lesson(long subjectId, long date, int start, int end, String teacher, String room) {
        DatabaseTimetable db = timetable();
        long teacherId = teacher == null ? -1 : db.getOrCreateTeacher(teacher);
        long id = db.insertSubject(-1, date, start, end, subjectId, teacherId, room, "");
        db.close();
        return id;
    }

    /** Stores a task (with one open note) and a graded test of the subject, as the task and grade screens do. */
    void taskAndGrade(long subjectId, String task, String grade) {
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        long taskId = db.insertTask(task, subjectId, System.currentTimeMillis() + 86400000L, 0xFF3F51B5, 0, false);
        db.insertNote("read chapter 3", System.currentTimeMillis(), -1, 0, taskId);
        db.insertGrade(grade, System.currentTimeMillis(), db.insertGradeValue("1", 1), 1, -1, subjectId);
        db.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (background loaders) until the activity shows at least one view of the type. */
    static <V extends View> List<V> await(Activity activity, Class<V> type) {
        return await(activity.getWindow().getDecorView(), type);
    }

    static <V extends View> List<V> await(View root, Class<V> type) {
        for (int i = 0; i < 250; i++) {
            idle();
            List<V> found = find(root, type, new ArrayList<V>());
            if (!found.isEmpty()) {
                return found;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no " + type.getSimpleName() + " shown");
        return null;
    }

    static <V extends View> List<V> find(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** All texts shown below the view, joined by " | ". */
    static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        for (TextView text : find(view, TextView.class, new ArrayList<TextView>())) {
            builder.append(text.getText()).append(" | ");
        }
        return builder.toString();
    }

    /** The page of the timetable shown (the pager keeps its neighbours too). */
    static View currentTimetablePage(Activity activity) {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.fragment_timetable_pager);
        return ((android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** The list row (child of a RecyclerView) that shows the text. */
    static View row(Activity activity, String text) {
        View view = text(activity, text);
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown view whose text is the given one. */
    static TextView text(Activity activity, String text) {
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        fail("\"" + text + "\" not shown");
        return null;
    }
}
