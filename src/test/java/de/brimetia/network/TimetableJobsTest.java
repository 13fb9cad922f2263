/*
 * Drives the timetable screens end to end under Robolectric: each test seeds subjects and lessons
 * through TimetableTestBase helpers, starts a real activity, clicks its views and then checks what
 * is shown, which intent was started or what the timetable database holds afterwards. Lessons are
 * given as subject, week code, start and end, teacher and room. Times are hour times a hundred
 * plus minutes, so 930 shows as 9:30 AM. idle() or await() is called after each action before
 * views are read.
 */
package de.brimetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import de.brimetia.network.custom.LessonCellView;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the timetable area, one test each. */
@RunWith(RobolectricTestRunner.class)
public class TimetableJobsTest extends TimetableTestBase {

    /** Job 1: the drawer item shows this week (with today's lesson), the month as subtitle and the lessons; the day mode is kept. */
    @Test
    public void timetablePageShowsTheWeekAndKeepsTheDayMode() {
        notOnAMonday();
        // Week code 2 has no week offset, so the lesson repeats on every week page; the fading
        // checks below read the first cell of last week's and next week's pages.
        lesson(subject("Mathematics", "MA"), 2, 800, 845, "Mr Smith", "R101");
        lesson(subject("Biology", "BI"), CalendarUtils.getDateKey(-1), 1000, 1045, "Mrs Lee", "R7");
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class));
        main.selectDrawerItem(R.id.menu_drawer_main_fragments_timetable);
        idle();

        ViewPager pager = main.findViewById(R.id.fragment_timetable_pager);
        // The pager holds 200 week pages and opens on page 100, so page 99 is last week and page
        // 101 next week, as used below.
        assertEquals(200, pager.getAdapter().getCount());
        assertEquals(100, pager.getCurrentItem());
        Toolbar toolbar = main.findViewById(R.id.fragment_timetable_toolbar);
        // The subtitle is only checked to start with the full month name of the week calendar in
        // the default locale; anything after it is left open.
        String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(CalendarUtils.createWeekCalendar(main).getTime());
        assertTrue(String.valueOf(toolbar.getSubtitle()).startsWith(month));
        List<LessonCellView> cells = await(currentTimetablePage(main), LessonCellView.class);
        // Both lessons must be on the current page, the weekly one by its code and the other by
        // its date key.
        assertEquals("the weekly lesson and today's", 2, cells.size());
        String shown = texts(currentTimetablePage(main));
        // Each cell reads subject, room and teacher in that order, joined by " | ".
        assertTrue(shown, shown.contains("Mathematics | R101 | Mr Smith") && shown.contains("Biology | R7 | Mrs Lee"));
        // past lessons are faded: last week's page against next week's
        pager.setCurrentItem(99);
        idle();
        // The fading rule is 0.6 on last week's page against 0.9 on next week's; the 0.01
        // tolerance absorbs float rounding.
        assertEquals(0.6f, await(currentTimetablePage(main), LessonCellView.class).get(0).getAlpha(), 0.01f);
        pager.setCurrentItem(101);
        idle();
        assertEquals(0.9f, await(currentTimetablePage(main), LessonCellView.class).get(0).getAlpha(), 0.01f);

        // Picking the three-day entry both stores 3 as the day view mode and leaves that menu item
        // checked.
        toolbar.getMenu().performIdentifierAction(R.id.menu_timetable_day_three, 0);
        idle();
        assertEquals(3, Preferences.getTimetableDayViewMode(app));
        assertTrue(toolbar.getMenu().findItem(R.id.menu_timetable_day_three).isChecked());
        toolbar.getMenu().performIdentifierAction(R.id.menu_timetable_advanced, 0);
        // The advanced entry does not change the page; it starts the preference screen with
        // fragment position 4, read back from the extra.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPreference.class.getName(), settings.getComponent().getClassName());
        assertEquals(4, settings.getIntExtra("preference_fragment_position", -1));
    }

    /** Job 2: a tap on a lesson, or on the "+N" cell of a crowded slot in another week, opens the lesson screen with its date; next shows the day's next lesson with its content. */
    @Test
    public void lessonTapOpensTheLessonScreen() {
        long physics = subject("Physics", "PH");
        lesson(physics, 2, 930, 1015, "Mrs Jones", "Lab 2");
        // Each subject gets one task and one grade so the lesson screen has content to list; the
        // chemistry task is what the next button must bring up.
        taskAndGrade(physics, "Lab report", "Optics test");
        long chemistry = subject("Chemistry", "CH");
        // Same weekday code as physics but later, so it is the day's next lesson after the 9:30
        // physics lesson.
        lesson(chemistry, 2, 1030, 1115, "Mr Smith", "R1");
        taskAndGrade(chemistry, "Titration", "Acids test");
        // four lessons at one time on Fridays: two are shown, the rest fold into "+2"
        for (String name : new String[] {"Art", "Music", "Drama", "Dance"}) lesson(subject(name, name), 4, 1100, 1145, null, "");
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class));
        main.selectDrawerItem(R.id.menu_drawer_main_fragments_timetable);
        idle();
        // The first cell of the page is the physics lesson, as the checks below confirm.
        await(currentTimetablePage(main), LessonCellView.class).get(0).performClick();

        // The lesson screen is started for a result with request code 2321, the same code the
        // add-subjects entry uses in job 4; its intent is then handed to start() to build the
        // screen.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2321, next.requestCode);
        ActivitySubject lesson = start(ActivitySubject.class, next.intent);
        String date = ((TextView) lesson.findViewById(R.id.activity_subject_dateTV)).getText().toString();
        // Only the end of the date line is fixed: 930 and 1015 show as "9:30 AM - 10:15 AM", and
        // the day part before it depends on the run date.
        assertTrue(date, date.endsWith("9:30 AM - 10:15 AM"));
        assertEquals("Mrs Jones", ((TextView) lesson.findViewById(R.id.activity_subject_teacherTV)).getText().toString());
        assertEquals("Lab 2", ((TextView) lesson.findViewById(R.id.activity_subject_roomTV)).getText().toString());
        assertEquals("Physics", ((TextView) lesson.findViewById(R.id.activity_subject_title)).getText().toString());
        RecyclerView content = lesson.findViewById(R.id.activity_subject_recycler);
        await(content, TextView.class);
        text(lesson, "Lab report");
        // RecyclerView binds only rows near the visible area, so the list is scrolled to its last
        // item before the grade text can be found.
        content.scrollToPosition(content.getAdapter().getItemCount() - 1);
        idle();
        text(lesson, "Optics test");
        // Next swaps the shown lesson in place, so the same title view and list are read again;
        // the new list content arrives later, hence the wait on "Titration".
        lesson.findViewById(R.id.activity_subject_nextLesson).performClick();
        assertEquals("Chemistry", ((TextView) lesson.findViewById(R.id.activity_subject_title)).getText().toString());
        PlannerTesting.await(() -> texts(content).contains("Titration"));

        ViewPager pager = main.findViewById(R.id.fragment_timetable_pager);
        // On next week's page the Friday slot still holds four lessons, so a "+2" cell exists
        // there.
        pager.setCurrentItem(101);
        idle();
        for (LessonCellView cell : await(currentTimetablePage(main), LessonCellView.class)) {
            if (texts(cell).contains("+2")) cell.performClick();
        }
        Calendar nextFriday = Calendar.getInstance(); // Friday of next week, weeks starting on Monday
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 counts days since Monday.
        // On a Monday, 11 - 0 adds 11 days; on a Sunday, 11 - 6 adds 5. Both land on the Friday of
        // the following Monday-based week.
        nextFriday.add(Calendar.DAY_OF_YEAR, 11 - (nextFriday.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        // The opened screen must carry next Friday's date key in extra_date, not this week's.
        assertEquals(CalendarUtils.getDateKey(nextFriday.getTimeInMillis()),
                shadowOf(main).getNextStartedActivityForResult().intent.getLongExtra("extra_date", -1));
    }

    /** Job 3: edit mode lists the subject's lesson slots, adds one through the dialog and saves the new name. */
    @Test
    public void editModeAddsALessonSlotAndSavesTheName() {
        long chemistry = subject("Chemistry", "CH");
        // Week code 12 is Wednesday of week A, listed below as "Week A / Wed".
        lesson(chemistry, 12, 800, 845, "Mr Smith", "R1");
        ActivitySubject screen = start(ActivitySubject.class, ActivitySubject.newIntent(app, chemistry));
        RecyclerView slots = await(screen, RecyclerView.class).get(0);
        idle();
        String shown = texts(slots);
        assertTrue(shown, shown.contains("Week A / Wed") && shown.contains("Room: R1") && shown.contains("Teacher: Mr Smith"));

        screen.findViewById(R.id.adapter_timetable_period_week_header_add).performClick();
        idle();
        // Week item 2 and the fifth day button picked below give code 24, that is 20 for week B
        // plus 4 for Friday, as asserted after saving.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.fragment_timetable_period_week)).setSelection(2);
        ((RadioGroup) dialog.findViewById(R.id.fragment_timetable_period_day)).check(R.id.fragment_timetable_period_day5);
        android.widget.AutoCompleteTextView teacher = dialog.findViewById(R.id.fragment_timetable_period_teacher);
        assertEquals("Mr Smith", teacher.getAdapter().getItem(0).toString()); // suggested as it is saved
        teacher.setText("Mrs Jones");
        ((TextView) dialog.findViewById(R.id.fragment_timetable_period_room)).setText("R2");
        dialog.findViewById(R.id.fragment_timetable_period_save).performClick();
        idle();

        // The existing slot comes back first and the new one second.
        DatabaseTimetable db = timetable();
        List<SchoolEntry> periods = db.getSubjectsByName(chemistry);
        db.close();
        assertEquals(2, periods.size());
        assertEquals(24, periods.get(1).getDate());
        // The test sets neither time, so 750 and 835 are the times the dialog opens with.
        assertEquals(750, periods.get(1).getStartTime());
        assertEquals(835, periods.get(1).getEndTime());
        assertEquals("Mrs Jones", periods.get(1).getTeacherName());
        assertEquals("R2", periods.get(1).getRoomName());

        ((EditText) screen.findViewById(R.id.activity_subject_subjectEdit)).setText("Organic chemistry");
        // The floating button stores the edited name, which is read back through getShortName.
        screen.findViewById(R.id.activity_subject_fab).performClick();
        db = timetable();
        assertEquals("Organic chemistry", db.getSubjectName(chemistry).getShortName());
        db.close();
    }

    /** Job 4: subjects are added from the samples and as an own name, several at once. */
    @Test
    public void addingSubjectsStoresTheChosenOnes() {
        ActivitySubjectAdd add = start(ActivitySubjectAdd.class, new Intent(app, ActivitySubjectAdd.class));
        RecyclerView list = await(add, RecyclerView.class).get(0);
        // Sample subjects are tapped by their label; English is one of them.
        row(add, "English").performClick();
        // the own-name row that closes the first category (languages)
        list.scrollToPosition(7);
        idle();
        // The own-name row can be found by its label only after the scroll has bound it; tapping
        // it opens its name fields.
        View own = row(add, app.getString(R.string.label_subject_name_add));
        own.performClick();
        ((EditText) own.findViewById(R.id.adapter_add_subject_name_item_editSubject)).setText("Drama");
        ((EditText) own.findViewById(R.id.adapter_add_subject_name_item_editSubjectShort)).setText("DR");
        own.findViewById(R.id.adapter_add_subject_name_item_editOk).performClick();
        idle();
        shadowOf(add).clickMenuItem(R.id.menu_subject_add_save);

        // Saving ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        DatabaseTimetable db = timetable();
        List<Group> subjects = db.getSubjectNames(true);
        db.close();
        assertEquals(2, subjects.size());
        // getName holds the short form DR and getShortName the full name; Drama comes before
        // English in the returned list.
        assertEquals("DR", subjects.get(0).getName());
        assertEquals("Drama", subjects.get(0).getShortName());
        assertEquals("English", subjects.get(1).getShortName());

        // the toolbar chooser of the lesson screen lists them and starts the add screen
        long physics = subject("Physics", "PH");
        ActivitySubject screen = start(ActivitySubject.class, new Intent(app, ActivitySubject.class));
        String chooser = texts(screen.findViewById(R.id.activity_subject_toolbarRecycler));
        assertTrue(chooser, chooser.contains("Drama | English | Physics | " + app.getString(R.string.menu_subject_add_subjects)));
        row(screen, app.getString(R.string.menu_subject_add_subjects)).performClick();
        // The add entry starts the add screen for a result under request code 2321.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2321, next.requestCode);
        assertEquals(ActivitySubjectAdd.class.getName(), next.intent.getComponent().getClassName());
        // Picking a subject in the chooser shows it in the title and hides the chooser list.
        row(screen, "Physics").performClick();
        idle();
        assertEquals("Physics", ((TextView) screen.findViewById(R.id.activity_subject_title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_subject_toolbarRecycler).getVisibility());
    }

    /** Job 5: the main screen opens the timetable manager sheet for a manager entry. */
    @Test
    public void managerSheetOpensFromTheMainScreen() {
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class));
        // The id -1 is passed through unchanged as the sheet's timetable_manager_id argument.
        main.showDialogForEvent(-1L);
        idle();
        TimetableManagerSheet sheet = null;
        // The sheet is found among the fragments by type, and the last match wins; it must exist
        // and be showing its dialog.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TimetableManagerSheet) {
                sheet = (TimetableManagerSheet) fragment;
            }
        }
        assertTrue(sheet != null && sheet.getDialog().isShowing());
        assertEquals(-1L, sheet.getArguments().getLong("timetable_manager_id"));
    }
}
