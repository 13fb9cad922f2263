/*
 * Pins down the rules the timetable screens rely on: which stored lessons a date picks up from its
 * week code, how the week loader trims days, how overlapping lessons are grouped into cells, how
 * the slot dialog refuses an end before its start, lesson equality, and whether deleting a subject
 * hides or removes it. Data is seeded through TimetableTestBase helpers and a SchoolDatabase. It
 * is checked through a DatabaseTimetable that is opened and closed around each read.
 */
package de.brimetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.custom.LessonCellView;
import de.brimetia.network.model.Day;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the timetable jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimetableRulesTest extends TimetableTestBase {

    /** Week codes: weekday 0-6 every week, +10 in week A (even weeks), +20 in week B (odd weeks). */
    @Test
    public void weekCodesPickTheLessonsOfEachWeek() {
        long subject = subject("Mathematics", "MA");
        // The room field serves as a label, so rooms() shows which lessons a date picked up.
        lesson(subject, 2, 800, 845, null, "every");
        lesson(subject, 12, 900, 945, null, "A");
        lesson(subject, 22, 1000, 1045, null, "B");
        // Code 3 is Thursday, so this lesson is on neither of the two Wednesdays.
        lesson(subject, 3, 1100, 1145, null, "Thursday");

        // Wednesday 10 January 2024 is in week 2, Wednesday 17 January in week 3
        assertEquals("[every, A]", rooms(20240110L));
        assertEquals("[every, B]", rooms(20240117L));
    }

    /** The week page drops its empty weekend on each load, so a reload shows the same five days. */
    @Test
    public void weekLoaderDropsTheEmptyWeekendOnEachLoad() {
        long subject = subject("Mathematics", "MA");
        for (int weekday = 0; weekday < 5; weekday++) {
            // Weekday codes 0 to 4 fill Monday to Friday every week, leaving Saturday and Sunday
            // empty.
            lesson(subject, weekday, 800, 845, null, "");
        }
        // Monday 8 January 2024, a week of seven days whose empty end is dropped
        TimetableDaySection.TimetableDayLoader loader = new TimetableDaySection.TimetableDayLoader(app, 20240108L, -7);
        // Loading twice on the same loader must give 5 both times: a second load neither trims
        // further nor brings the weekend back.
        assertEquals(5, loader.loadDays().size());
        assertEquals(5, loader.loadDays().size());
    }

    /** Overlapping lessons share one cell: two or three shown, "+n" past three; others stay alone. */
    @Test
    public void overlappingLessonsShareACell() {
        // Art to Drama overlap in one chain from 8:00 to 9:30, four lessons in all; English stands
        // alone; French and German overlap by half an hour.
        lesson(subject("Art", "AR"), 2, 800, 930, null, "");
        lesson(subject("Biology", "BIO"), 2, 815, 900, null, "");
        lesson(subject("Chemistry", "CH"), 2, 830, 915, null, "");
        lesson(subject("Drama", "DR"), 2, 845, 910, null, "");
        lesson(subject("English", "EN"), 2, 1000, 1045, null, "");
        lesson(subject("French", "FR"), 2, 1100, 1145, null, "");
        lesson(subject("German", "DE"), 2, 1130, 1200, null, "");
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class));
        main.selectDrawerItem(R.id.menu_drawer_main_fragments_timetable);
        idle();
        View page = currentTimetablePage(main);
        await(page, LessonCellView.class);

        List<String> cells = new ArrayList<>();
        ViewGroup grid = page.findViewById(R.id.fragment_timetable_section_main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only single lesson cells and LinearLayout groups are collected; other grid children
            // are skipped.
            if (grid.getChildAt(i) instanceof LessonCellView || grid.getChildAt(i) instanceof LinearLayout) {
                cells.add(texts(grid.getChildAt(i)));
            }
        }
        // Four overlapping lessons show two names and "+2", two overlapping lessons show both
        // names, and a lone lesson shows only itself.
        assertEquals("[Art | Biology | +2 | , English | , French | German | ]", cells.toString());
    }

    /** A lesson slot that would end before it starts is refused: message shown, dialog kept, nothing stored. */
    @Test
    public void lessonSlotEndingBeforeItsStartIsRefused() {
        long history = subject("History", "HI");
        ActivitySubject screen = start(ActivitySubject.class, ActivitySubject.newIntent(app, history));
        await(screen, RecyclerView.class);
        idle();
        // The empty week's add button opens the slot dialog; the test does not set the start time.
        screen.findViewById(R.id.adapter_timetable_period_week_empty_add).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.fragment_timetable_period_lesson_endTime).performClick();
        TimePickerDialog endPicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:00 is earlier than the start the dialog keeps, so saving must be refused.
        endPicker.updateTime(7, 0);
        endPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.findViewById(R.id.fragment_timetable_period_save).performClick();
        idle();

        // The refusal shows the error toast, leaves the dialog open and stores no slot.
        assertEquals(app.getString(R.string.toast_error_end_before_start_time), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        DatabaseTimetable db = timetable();
        assertEquals(0, db.getSubjectsByName(history).size());
        db.close();
    }

    /** A lesson without a teacher equals the same lesson read again. */
    @Test
    public void lessonWithoutTeacherEqualsItsCopy() {
        // The teacher is null; both reads below fetch the same stored lesson for this date key.
        lesson(subject("Mathematics", "MA"), 20240110L, 800, 845, null, "R1");
        DatabaseTimetable db = timetable();
        SchoolEntry lesson = db.getDaySubjects(20240110L).getLesson(0);
        SchoolEntry again = db.getDaySubjects(20240110L).getLesson(0);
        db.close();

        // equals must cope with a null teacher on both sides.
        assertTrue(lesson.equals(again));
    }

    /** Deleting a subject: hidden when it has grades, otherwise deleted with its tasks. */
    @Test
    public void subjectWithGradesIsHiddenOthersAreDeleted() {
        long music = subject("Music", "MU");
        long latin = subject("Latin", "LA");
        // Music gets a grade, so deleting it must only hide it.
        taskAndGrade(music, "Sing", "Choir test");
        SchoolDatabase grades = new SchoolDatabase(app);
        grades.openWritable();
        // Latin gets a task due a day later (86400000 ms) with a note but no grade, so deleting it
        // must remove it together with the task.
        long vocabulary = grades.insertTask("Vocabulary", latin, System.currentTimeMillis() + 86400000L, 0, 0, false);
        grades.insertNote("unit 4", System.currentTimeMillis(), -1, 0, vocabulary);
        grades.close();

        // The confirm message tells which way the delete goes: hide for music, delete for latin.
        deleteFromLessonScreen(music, R.string.dialog_message_hide_subject_detail);
        deleteFromLessonScreen(latin, R.string.dialog_message_delete_subject_detail);

        DatabaseTimetable db = timetable();
        assertTrue(db.getSubjectName(music).isHidden());
        assertNull(db.getSubjectName(latin));
        db.close();
        grades.openReadable(true);
        // No task with latin's subject id is left.
        assertEquals(0, grades.queryTasks("task_subject=" + latin, false).size());
        grades.close();
    }

    /**
     * Opens the lesson screen of the given subject, chooses delete from the menu, checks the
     * confirm dialog's text against the given string resource and confirms with the positive
     * button.
     */
    private void deleteFromLessonScreen(long subjectId, int message) {
        ActivitySubject screen = start(ActivitySubject.class, ActivitySubject.newIntent(app, subjectId));
        shadowOf(screen).clickMenuItem(R.id.menu_subject_delete);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns the room names of the lessons the database yields for the date key, in the Day's
     * order, as a list string such as "[every, A]".
     */
    private String rooms(long date) {
        DatabaseTimetable db = timetable();
        Day day = db.getDaySubjects(date);
        db.close();
        List<String> rooms = new ArrayList<>();
        for (SchoolEntry lesson : day.getLessons()) {
            rooms.add(lesson.getRoomName());
        }
        return rooms.toString();
    }
}
