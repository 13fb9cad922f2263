/*
 * Tests the stores by writing rows through SchoolDatabase and DatabaseTimetable and reading them
 * back with the same query calls the screens use, or through the content provider. Each test first
 * starts a term as a fresh install would, because rows are written under the current term and
 * reads are filtered by it. The helpers open a store, write or query, and close it. The last test
 * checks that an analytics event is logged once the Play services package is present.
 */
package de.brimetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import de.brimetia.network.model.Course;
import de.brimetia.network.model.Day;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.Lesson;
import de.brimetia.network.model.Mark;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.model.Semester;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.ProviderScOr;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.AnalyticsHelper;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Terms, tasks with notes, events, grades and lessons stored and read back as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the first term the way a fresh install does; returns its id. */
    private long startFirstTerm() {
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        // On an empty store loadCurrentTerm returns false. The test fails here if a term already
        // existed.
        assertFalse(db.loadCurrentTerm());
        db.close();
        // The new term's id is read from preferences, where the databases and the provider look
        // for it.
        return Preferences.getPersonSchoolYearId(app);
    }

    private long insertLesson(String subject, long date, String teacher, String room) {
        DatabaseTimetable timetable = new DatabaseTimetable(app);
        timetable.openWritableDatabase();
        long subjectId = timetable.getOrCreateSubjectName(subject, 0xFF3F51B5);
        long teacherId = timetable.getOrCreateTeacher(teacher);
        // Every lesson from this helper runs from 800 to 845 on the given date key. The subject id
        // is returned rather than the lesson id, because grade tests attach categories to the
        // subject.
        timetable.insertSubject(-1, date, 800, 845, subjectId, teacherId, room, "");
        timetable.close();
        return subjectId;
    }

    private int providerRows(String path, String selection, String... args) {
        // A fresh provider is built for each query under its authority, so it reads the store as
        // it stands at that moment.
        ProviderScOr provider = Robolectric.buildContentProvider(ProviderScOr.class)
                .create("de.brimetia.network.provider").get();
        Cursor cursor = provider.query(Uri.parse("content://de.brimetia.network.provider/" + path),
                null, selection, args, null);
        // Only the row count is kept; the cursor is closed before returning.
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void termsAreStoredAndOneTermIdIsSharedByBothDatabasesAndTheProvider() {
        long first = startFirstTerm();

        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        // Poster is stored in the first term, before startTerm runs.
        db.insertTask("Poster", -1, System.currentTimeMillis(), 0, 1, false);
        // Starting a term makes it current, so the rows after this line belong to the second term.
        long second = db.startTerm(0);
        // The open database writes under the term it has just started.
        db.insertTask("Essay", -1, System.currentTimeMillis(), 0, 1, false);
        Semester firstTerm = db.getTerm(first);
        Semester secondTerm = db.getTerm(second);
        int count = db.countTerms();
        db.close();
        insertLesson("History", 1, "Jones", "B2");

        assertEquals(2, count);
        // The first term is no longer open-ended once a later term starts; only the newest one is.
        assertFalse(firstTerm.isOpenEnded());
        assertTrue(secondTerm.isOpenEnded());
        assertEquals(second, Preferences.getPersonSchoolYearId(app));
        // The provider filters by the same stored term id the databases write under.
        assertEquals(1, providerRows("task", null));
        // Both titles match the selection but only Essay comes back, so the provider adds the
        // current term's filter to a caller's own selection.
        assertEquals(1, providerRows("task", "task_title=? OR task_title=?", "Essay", "Poster"));
        // The History lesson, written through the timetable database after the switch, is also
        // found under the same term.
        assertEquals(1, providerRows("timetable", null));
    }

    @Test
    public void taskWithNotesIsReadBack() {
        startFirstTerm();
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        long taskId = db.insertTask("Maths homework", -1, System.currentTimeMillis() + DAY, 0xFF00FF00, 1, false);
        // The fourth argument is the note's position, 0 and then 1. getTasks() below returns the
        // notes in that order.
        db.insertNote("Page 12", System.currentTimeMillis(), -1, 0, taskId);
        db.insertNote("Page 13", System.currentTimeMillis(), -1, 1, taskId);
        db.close();

        db.openReadable(true);
        Homework task = db.getTask(taskId);
        // The task is due tomorrow, so this ordered query still counts it among the results.
        List<Homework> open = db.queryTasksOrdered(null, "task_title ASC", false);
        db.close();

        assertEquals("Maths homework", task.getTitle());
        assertEquals(2, task.getTasks().size());
        assertEquals("Page 12", task.getTasks().get(0).getTitle());
        assertEquals("Page 13", task.getTasks().get(1).getTitle());
        assertEquals(1, open.size());
        assertEquals(taskId, open.get(0).getId());
    }

    @Test
    public void eventIsReadBackWithItsReminder() {
        startFirstTerm();
        long start = System.currentTimeMillis() + DAY;
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        long eventId = db.insertEvent("Exam", 0xFFFF0000, "Hall", "Chapters 1-3", -1, start,
                start + 3600000, false, true);
        // The reminder is stored for one hour before the start and comes back through
        // getReminderTime.
        db.insertNotification(eventId, 1, start - 3600000);
        db.close();

        db.openReadable(true);
        Lesson event = db.getEvent(eventId);
        // The range runs from a day before the start to a day after it, so the event lies inside
        // it.
        List<Lesson> inRange = db.getEventsInRange(start - DAY, start + DAY, true);
        db.close();

        assertEquals("Exam", event.getTitle());
        assertEquals("Hall", event.getLocation());
        assertEquals(start, event.getDate());
        assertEquals(start - 3600000, event.getReminderTime());
        assertEquals(1, inRange.size());
        assertEquals(eventId, inRange.get(0).getId());
    }

    @Test
    public void allDayRangeLeavesOutEventsOfOtherTerms() {
        startFirstTerm();
        long rangeStart = System.currentTimeMillis();
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        // Runs over the range start, in the first term.
        db.insertEvent("Trip", 0, "", "", -1, rangeStart - DAY, rangeStart + DAY, true, false);
        db.startTerm(0);
        db.close();

        db.openReadable(true);
        // The query runs after the term switch. The Trip event overlaps the range by time but is
        // still left out, because it belongs to the first term.
        List<Lesson> inRange = db.getEventsInRange(rangeStart, rangeStart + DAY, true);
        db.close();

        assertTrue(inRange.isEmpty());
    }

    @Test
    public void gradeIsReadBackWithCategoryAndValue() {
        startFirstTerm();
        long subjectId = insertLesson("Biology", 2, "Miller", "Lab");
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        // The value "2+" is worth 80 points, and the category "Exams" gives its grades a weight of
        // 2.
        long valueId = db.insertGradeValue("2+", 80);
        long categoryId = db.insertGradeCategory("Exams", subjectId, 2);
        db.insertGrade("First exam", System.currentTimeMillis(), valueId, 1, categoryId, subjectId);
        db.close();

        db.openReadable(false);
        List<Mark> grades = db.getGradesForSubject(subjectId);
        List<Course> categories = db.getGradeCategoriesWithGrades(subjectId);
        db.close();

        assertEquals(1, grades.size());
        assertEquals("First exam", grades.get(0).getTitle());
        // As the asserts show, getCourse carries the category and getCategory carries the grade
        // value.
        assertEquals("Exams", grades.get(0).getCourse().getName());
        assertEquals("2+", grades.get(0).getCategory().getName());
        assertEquals(1, categories.size());
        assertEquals(2, categories.get(0).getWeight());
        // A category's grade count covers only grades stored in that category, here the single
        // "First exam".
        assertEquals(1, categories.get(0).getMarkCount());
    }

    @Test
    public void lessonIsReadBackWithRoomAndTeacherInTheirPlaces() {
        startFirstTerm();
        // The date key of today is used both to store the lesson and to read the day back.
        long date = CalendarUtils.getDateKey(System.currentTimeMillis());
        insertLesson("Mathematics", date, "Smith", "R101");

        DatabaseTimetable timetable = new DatabaseTimetable(app);
        timetable.openCurrentTerm(true);
        // The room and teacher are checked separately below, so a lesson that swapped the two
        // fields would fail.
        Day day = timetable.getDaySubjects(date);
        timetable.close();

        assertEquals(1, day.size());
        SchoolEntry lesson = day.getLesson(0);
        assertEquals("Mathematics", lesson.getSubjectLongName());
        assertEquals(800, lesson.getStartTime());
        assertEquals(845, lesson.getEndTime());
        assertEquals("R101", lesson.getRoomName());
        assertEquals("Smith", lesson.getTeacherName());
    }

    @Test
    public void analyticsAreLoggedWhenPlayServicesAreInstalled() throws Exception {
        // The private static field is set through reflection to -1 before the call, so the helper
        // checks the package manager again instead of keeping an earlier result.
        Field status = AnalyticsHelper.class.getDeclaredField("playServicesStatus");
        status.setAccessible(true);
        status.setInt(null, -1);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installs a package under the Play services name in Robolectric's package manager, so the
        // availability check finds it.
        shadowOf(app.getPackageManager()).installPackage(playServices);

        AnalyticsHelper.logAnalyticsEvent(app, "FragmentView", new Bundle());
        // The field is set back to -1 afterwards, because a static value left by this call would
        // reach later tests in the same JVM.
        status.setInt(null, -1);

        // Exactly one line logged under the FirebaseAnalytics tag shows the event went out once.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }
}
