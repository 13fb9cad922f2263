/*
 * Drives the grade screens through Robolectric, starting from data written straight into the
 * stores: the grades overview, grade detail, category editing, grading-system choice, the
 * school-term screen with its premium panel, and the single-grade form. Most tests first call
 * grades() or term() to fill a term, then start an activity and wait for a list adapter with
 * awaitIdle. Dialogs are answered through confirm(), which also runs the main looper so their
 * click handlers run. Each test checks what the screen shows, what the stores hold afterwards, and
 * which integer codes appear in posted after a change.
 */
package de.brimetia.network;

import static de.brimetia.network.PlannerTesting.awaitIdle;
import static de.brimetia.network.PlannerTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.LineGraph;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.List;

import de.brimetia.network.adapter.GradeDetailAdapter;
import de.brimetia.network.adapter.GradingSystemAdapter;
import de.brimetia.network.adapter.GradingSystemChooserAdapter;
import de.brimetia.network.model.Category;
import de.brimetia.network.model.Course;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.Mark;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.Preferences;

/** Issue 6: the grades drawer item, grade detail, categories, grading system and school term. */
@RunWith(RobolectricTestRunner.class)
public class GradesJobsTest extends GradesTestBase {

    /**
     * Ids filled in by grades(): two subjects, three grade values, one category and two grades.
     */
    private long maths, art, one, two, three, exams, test, oral;

    /** Maths: "Test" 1 (90 points) in Exams (2-fold) and "Oral" 3 (50) without category; Art: none. */
    private void grades() {
        term();
        maths = subject("Maths", 0xFF3F51B5);
        art = subject("Art", 0xFF4CAF50);
        SchoolDatabase db = db();
        // The values are worth 90, 70 and 50 points. Later tests round an average to the nearest
        // of these, and two is used only for grades added later.
        one = db.insertGradeValue("1", 90);
        two = db.insertGradeValue("2", 70);
        three = db.insertGradeValue("3", 50);
        exams = db.insertGradeCategory("Exams", maths, 2);
        test = db.insertGrade("Test", 2000L, one, 1, exams, maths);
        // Oral has -1 as its category, so it is listed under "Default". Its date of 1000 is
        // earlier than Test's 2000.
        oral = db.insertGrade("Oral", 1000L, three, 1, -1, maths);
        db.close();
    }

    private static Fragment page(ActivityMain activity) {
        // The page is two fragments deep: the main content fragment, then the child in its
        // navigation container.
        Fragment navigation = activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
        return navigation.getChildFragmentManager().findFragmentById(R.id.navigation_container);
    }

    private static RecyclerView loadedList(final ActivityMain activity, final Class<?> type) throws Exception {
        // Waits until the right fragment type is shown and its root view, used as a RecyclerView,
        // has an adapter. A page of another type, or one still loading, keeps the wait going.
        awaitIdle(() -> type.isInstance(page(activity)) && ((RecyclerView) page(activity).getView()).getAdapter() != null);
        return (RecyclerView) page(activity).getView();
    }

    private static AlertDialog dialog() {
        // The cast only holds when the latest dialog is an AlertDialog. confirm() reads the
        // positive button from it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** OK in the latest dialog; the dialog hands the click on through the main looper. */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gradesItemShowsBarsAndARowPerSubjectWithItsAverages() throws Exception {
        grades();
        ActivityMain activity = start(ActivityMain.class, new Intent());
        activity.selectDrawerItem(R.id.menu_drawer_main_fragments_grades);
        RecyclerView list = loadedList(activity, GradesFragment.class);

        // One header row followed by one row for each subject: 1 + 2 = 3.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(row(list, 0).findViewById(R.id.adapter_grade_dashboard_header_graph));
        assertTrue(row(list, 0).findViewById(R.id.adapter_grade_dashboard_header_graph) instanceof BarGraph);
        // subjects by name: Art, Maths; titles are the subjects' short codes
        assertEquals("ART", text(row(list, 1), R.id.adapter_grade_dashboard_subject_title));
        assertEquals(app.getString(R.string.adapter_grade_subject_no_grades),
                text(row(list, 1), R.id.adapter_grade_dashboard_subject_desc));
        // A subject with no grades shows an empty average rather than a value.
        assertEquals("", text(row(list, 1), R.id.adapter_grade_dashboard_subject_averageGrade));
        View mathsRow = row(list, 2);
        assertEquals("MATHS", text(mathsRow, R.id.adapter_grade_dashboard_subject_title));
        // Each category is listed with the value of its grades, with the uncategorised grade under
        // "Default".
        assertEquals("Default: 3, Exams: 1", text(mathsRow, R.id.adapter_grade_dashboard_subject_desc));
        // (2 * 90 + 1 * 50) / 3 = 76.7 -> nearest value 70 = "2"
        assertEquals("2", text(mathsRow, R.id.adapter_grade_dashboard_subject_averageGrade));

        // a row opens the subject's grades
        mathsRow.performClick();
        // The click hands the page change to the main looper, so it only happens once the looper
        // runs.
        ShadowLooper.idleMainLooper();
        RecyclerView detail = loadedList(activity, GradeDetailFragment.class);
        // The detail page is checked by the subject its adapter holds.
        assertEquals(maths, ((GradeDetailAdapter) detail.getAdapter()).getSubject().getId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the list as drawn
    public void theThemeDividerFillsTheGapKeptBetweenSubjectRows() throws Exception {
        grades();
        ActivityMain activity = start(ActivityMain.class, new Intent());
        activity.selectDrawerItem(R.id.menu_drawer_main_fragments_grades);
        RecyclerView list = loadedList(activity, GradesFragment.class);
        int mathsTop = row(list, 2).getTop();
        // A new bitmap starts with all pixels 0, so a non-zero pixel below means something was
        // drawn there.
        Bitmap picture = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(picture));
        // the line sits in the gap kept above the Maths row, not under the row
        assertNotEquals(0, picture.getPixel(list.getWidth() / 2, mathsTop - 1));
    }

    @Test
    public void lessonResultOpensTheSubjectsGradesWhereAnEditOrDeleteRefreshesThem() throws Exception {
        grades();
        ActivityMain activity = start(ActivityMain.class, new Intent());
        // The result code is RESULT_OK and the extras name a subject and a grade, which leads
        // straight to that subject's detail page.
        activity.onActivityResult(2321, Activity.RESULT_OK, new Intent().putExtra("subject_extra_type", 1)
                .putExtra("subject_extra_subject_id", maths).putExtra("subject_extra_grade_id", test));
        RecyclerView list = loadedList(activity, GradeDetailFragment.class);
        GradeDetailAdapter adapter = (GradeDetailAdapter) list.getAdapter();

        // header, "Default" with Oral, "Exams" with Test
        assertEquals(5, adapter.getItemCount());
        assertTrue(row(list, 0).findViewById(R.id.adapter_grade_detail_header_graph) instanceof LineGraph);
        // The header shows the average, "2", from the same 76.7-point sum as the overview test.
        assertEquals(app.getString(R.string.adapter_grade_average_card_title_colon) + " 2",
                text(row(list, 0), R.id.adapter_grade_detail_header_average));
        assertEquals("Default", text(row(list, 1), R.id.adapter_grade_detail_category_title));
        assertEquals("Oral", text(row(list, 2), R.id.adapter_grade_detail_grade_title));
        assertEquals("3", text(row(list, 2), R.id.adapter_grade_detail_grade_grade));
        assertEquals("Exams", text(row(list, 3), R.id.adapter_grade_detail_category_title));
        assertEquals("2-fold", text(row(list, 3), R.id.adapter_grade_detail_category_weight));
        // the grade chosen in the lesson screen is the row the list scrolls to
        assertEquals(4, adapter.findPositionForGrade(test));
        assertEquals("Test", text(row(list, 4), R.id.adapter_grade_detail_grade_title));
        assertEquals(2, adapter.findPositionForGrade(oral));

        // the toolbar's menu of the page opens the subject's categories
        ToolbarFragment navigation = (ToolbarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
        assertEquals(maths, ((GradeDetailAdapter) list.getAdapter()).getSubject().getId());
        assertEquals("Maths", navigation.getToolbar().getTitle().toString());
        // performIdentifierAction returns true only if the menu item exists and was handled. It
        // should start the categories activity for this subject.
        assertTrue(navigation.getToolbar().getMenu().performIdentifierAction(R.id.menu_grade_detail_edit_categories, 0));
        Intent categories = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEditCategories.class.getName(), categories.getComponent().getClassName());
        assertEquals(maths, categories.getLongExtra("subjectId", -1));

        // a subject with grades that is deleted is hidden; editing its grade keeps it there
        DatabaseTimetable timetable = new DatabaseTimetable(app);
        timetable.openWritableDatabase();
        // The subject is hidden while it still has grades. The edit below must still keep the
        // grade with Maths.
        timetable.setSubjectNameHidden(maths, 1);
        timetable.close();
        GradeDetailFragment fragment = (GradeDetailFragment) page(activity);
        fragment.onGradeEdit(oral);
        // The hidden subject is still offered and selected in the edit dialog, so saving does not
        // move the grade to another subject.
        assertEquals("Maths", ((Spinner) dialog().findViewById(R.id.dialog_edit_grade_subjects)).getSelectedItem().toString());
        ((EditText) dialog().findViewById(R.id.dialog_edit_grade_title)).setText("Oral exam");
        confirm();
        // 238103 is the code posted after a grade change. The list refresh awaited below happens
        // after it.
        assertTrue(posted.contains(238103));
        SchoolDatabase stored = db();
        assertEquals(maths, stored.getGrade(oral).getSubjectId());
        stored.close();
        awaitIdle(() -> "Oral exam".equals(text(row(list, 2), R.id.adapter_grade_detail_grade_title)));

        fragment.onGradeDelete(test);
        confirm();
        // With Test deleted, the Exams category has no grades left and its row disappears: 5 rows
        // become header, Default, Oral.
        awaitIdle(() -> list.getAdapter().getItemCount() == 3);
        SchoolDatabase db = db();
        assertEquals(1, db.getGradesForSubject(maths).size());

        // more grades than categories: Default with Oral, Talk, Quiz, then Exams with Final
        db.insertGrade("Talk", 3000L, two, 1, -1, maths);
        db.insertGrade("Quiz", 4000L, two, 1, -1, maths);
        long last = db.insertGrade("Final", 5000L, one, 1, exams, maths);
        db.close();
        // Grades written straight to the store do not reach the page by themselves. Posting the
        // same code the screens post makes the page reload.
        EventBus.getDefault().post(new IntValue(238103));
        // Seven rows: header, Default, Oral, Talk, Quiz, Exams, Final. Final's position is 6.
        awaitIdle(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(6, ((GradeDetailAdapter) list.getAdapter()).findPositionForGrade(last));
    }

    @Test
    public void categoriesAreAddedEditedCopiedAndDeleted() throws Exception {
        grades();
        SchoolDatabase db = db();
        // Homework belongs to Art, so it shows up on the Maths screen only as something to copy.
        long homework = db.insertGradeCategory("Homework", art, 1);
        db.close();
        ActivityEditCategories activity = start(ActivityEditCategories.class, new Intent().putExtra("subjectId", maths));
        RecyclerView list = activity.findViewById(R.id.activity_edit_categories_recycler);
        awaitIdle(() -> list.getAdapter() != null);
        assertEquals("Maths", activity.getTitle().toString());

        // a title of spaces adds nothing
        ((EditText) activity.findViewById(R.id.activity_edit_categories_gradeTitle)).setText("   ");
        activity.findViewById(R.id.activity_edit_categories_add).performClick();
        // Only Exams is still there: a title of spaces is treated as empty and nothing is stored.
        assertEquals(1, categories(maths).size());

        ((EditText) activity.findViewById(R.id.activity_edit_categories_gradeTitle)).setText("Orals");
        ((SeekBar) activity.findViewById(R.id.activity_edit_categories_percentage)).setProgress(3);
        // Here the seek bar's progress is the weight itself: progress 3 reads "3-fold" and is
        // stored as 3.
        assertEquals("Weight: 3-fold", ((TextView) activity.findViewById(R.id.activity_edit_categories_percentage_display)).getText().toString());
        activity.findViewById(R.id.activity_edit_categories_add).performClick();
        assertTrue(posted.contains(238105));
        // Orals comes second here, after Exams.
        long orals = categories(maths).get(1).getId();
        assertEquals(3, categories(maths).get(1).getWeight());

        // the row menu's edit fills the form, which then updates the category
        activity.onEdit(orals);
        assertEquals("Orals", ((EditText) activity.findViewById(R.id.activity_edit_categories_gradeTitle)).getText().toString());
        ((SeekBar) activity.findViewById(R.id.activity_edit_categories_percentage)).setProgress(5);
        activity.findViewById(R.id.activity_edit_categories_add).performClick();
        // The form, once filled by onEdit, updates the existing category: the count stays at 2 and
        // only the weight changes to 5.
        assertEquals(2, categories(maths).size());
        assertEquals(5, categories(maths).get(1).getWeight());

        // notice, Exams, Orals, header, Art's Homework: a tap copies it
        awaitIdle(() -> list.getAdapter().getItemCount() == 5);
        // Row 4 is Art's Homework. The tap adds a copy to Maths, which sits second among the three
        // (Exams, Homework, Orals).
        row(list, 4).findViewById(R.id.adapter_grade_detail_grade_layout).performClick();
        assertEquals("Homework", categories(maths).get(1).getName());
        assertEquals(1, categories(art).size());
        // Art keeps its own Homework under the same id, so the tap copied it rather than moving
        // it.
        assertEquals(homework, categories(art).get(0).getId());

        posted.clear();
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // onDelete only asks. The category is deleted once confirm() presses OK.
        activity.onDelete(orals);
        confirm();
        assertEquals(2, categories(maths).size());
        assertTrue(posted.contains(238105));
        // every load of the list closed the database it read
        awaitIdle(() -> list.getAdapter() != shown);
        // Reads the private static list of databases from the platform class through reflection.
        // The test fails if any of them is still open on the school database file.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        String school = app.getDatabasePath("networkDataBase").getPath();
        for (Object open : (List<?>) active.invoke(null)) {
            assertFalse(open.toString(), school.equals(((SQLiteDatabase) open).getPath()) && ((SQLiteDatabase) open).isOpen());
        }
    }

    private List<Course> categories(long subjectId) {
        SchoolDatabase db = db();
        List<Course> categories = db.getGradeCategoriesForSubject(subjectId);
        db.close();
        return categories;
    }

    private List<Category> values() {
        SchoolDatabase db = db();
        List<Category> values = db.getGradeValues();
        db.close();
        return values;
    }

    @Test
    public void gradingSystemIsChosenEditedAndSaved() {
        term();
        ActivityGradingSystem activity = start(ActivityGradingSystem.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.activity_grading_system_listView);
        assertTrue(list.getAdapter() instanceof GradingSystemChooserAdapter);
        // custom plus the nine built-in systems
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.adapter_grading_system_1to6_title),
                text(row(list, 1), R.id.adapter_locale_grading_system_title));
        // Row 1 is the 1-to-6 system. Choosing it swaps the chooser for the value editor in the
        // same list.
        row(list, 1).performClick();

        assertTrue(list.getAdapter() instanceof GradingSystemAdapter);
        // The editor shows 17 rows for this system, one more than the 16 values stored after
        // saving.
        assertEquals(17, list.getAdapter().getItemCount());
        // values by points: 6, 5-, 5, 5+, ...; "5" is edited while "5-" is deleted, then saved
        activity.onItemEdit(2);
        // The edit is started on row 2 ("5") before row 1 ("5-") is deleted. The save below still
        // renames "5", so the edit is tied to that value, not its row number.
        activity.onItemDelete(1);
        ((EditText) activity.findViewById(R.id.activity_grading_system_title)).setText("5 (weak)");
        activity.findViewById(R.id.activity_grading_system_add).performClick();
        // The delete takes 17 rows to 16. Saving the edit changes a row in place and does not add
        // one.
        assertEquals(16, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.activity_grading_system_title)).setText("6-");
        ((EditText) activity.findViewById(R.id.activity_grading_system_numeric_value)).setText("1");
        activity.findViewById(R.id.activity_grading_system_add).performClick();
        // "6-", worth 1 point, is added as a new value, bringing the rows back to 17.
        assertEquals(17, list.getAdapter().getItemCount());

        // Saving closes the screen and posts 238104. The stored values, ordered from "1+" down,
        // then end with 5+, 5 (weak), 6- and 6.
        shadowOf(activity).clickMenuItem(R.id.menu_grading_system_save);
        assertTrue(activity.isFinishing());
        assertTrue(posted.contains(238104));
        List<Category> values = values();
        assertEquals(16, values.size());
        assertEquals("1+", values.get(0).getName());
        assertEquals("5+", values.get(12).getName());
        assertEquals("5 (weak)", values.get(13).getName());
        assertEquals("6-", values.get(14).getName());
        assertEquals("6", values.get(15).getName());
    }

    @Test
    public void aGradingSystemWithoutGradesIsOfferedForReplacement() {
        term();
        SchoolDatabase db = db();
        db.insertGradeValue("A", 100);
        db.insertGradeValue("B", 50);
        db.close();
        ActivityGradingSystem activity = start(ActivityGradingSystem.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.activity_grading_system_listView);
        // Two stored values give three rows, the same one-row surplus the 1-to-6 editor showed.
        assertEquals(3, list.getAdapter().getItemCount());

        // The system has no grades yet, so the dialog shown at start offers to replace it. OK
        // clears the values and returns to the chooser.
        confirm();
        assertEquals(0, values().size());
        assertTrue(list.getAdapter() instanceof GradingSystemChooserAdapter);
    }

    @Test
    public void schoolTermShowsItsSubjectsAndDeletingTheActiveOneReopensTheLastEnded() throws Exception {
        long first = term();
        subject("Maths", 0xFF3F51B5);
        SchoolDatabase db = db();
        // Art and Music are written after this line, so they belong to the second term and Maths
        // to the first.
        long second = db.startTerm(0);
        db.close();
        subject("Art", 0xFF4CAF50);
        subject("Music", 0xFF009688);

        ActivitySchoolTerm past = start(ActivitySchoolTerm.class, new Intent().putExtra("school_term_id", first));
        RecyclerView cards = past.findViewById(R.id.activity_school_term_recycler);
        awaitIdle(() -> cards.getAdapter() != null);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("Maths", text(row(cards, 0), R.id.adapter_school_term_base_title));
        // The button is visible on the past term and hidden on the current one.
        assertEquals(View.VISIBLE, past.findViewById(R.id.activity_school_term_fab).getVisibility());

        ActivitySchoolTerm current = start(ActivitySchoolTerm.class, new Intent().putExtra("school_term_id", second));
        RecyclerView currentCards = current.findViewById(R.id.activity_school_term_recycler);
        awaitIdle(() -> currentCards.getAdapter() != null);
        assertEquals(2, currentCards.getAdapter().getItemCount());
        assertEquals(View.GONE, current.findViewById(R.id.activity_school_term_fab).getVisibility());

        shadowOf(current).clickMenuItem(R.id.menu_school_term_delete);
        // The delete dialog shows its active-term notice because the term being deleted is the
        // current one.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.dialog_school_term_delete_active_term).getVisibility());
        confirm();
        assertTrue(current.isFinishing());
        assertTrue(posted.contains(238000));
        // Once the active term is gone, the preferences point back at the first term, which is
        // open-ended again.
        assertEquals(first, Preferences.getPersonSchoolYearId(app));
        db = new SchoolDatabase(app);
        db.openReadable(false);
        assertEquals(1, db.countTerms());
        assertTrue(db.getTerm(first).isOpenEnded());
        db.close();
    }

    @Test
    public void unpaidStoreKeepsThePremiumPanelAndAPurchaseEndsNotBought() throws Exception {
        long first = term();
        ActivitySchoolTerm activity = start(ActivitySchoolTerm.class, new Intent().putExtra("school_term_id", first));
        View panel = activity.findViewById(R.id.activity_school_term_non_premium);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The test store has nothing paid, so the purchase fails: a toast appears, the panel stays
        // and the pro flag stays false.
        activity.findViewById(R.id.activity_school_term_buy_premium).performClick();
        assertEquals(app.getString(R.string.toast_purchase_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(Preferences.isRemoveAdsProVersion(app));
    }

    @Test
    public void anOwnedProVersionHidesThePanel() {
        long first = term();
        // Marks pro_version as owned before the screen starts, so the screen hides the panel and
        // sets the pro flag as it opens.
        com.android.vending.billing.BillingTestAccount.own(app.getPackageName(), "pro_version");
        ActivitySchoolTerm activity = start(ActivitySchoolTerm.class, new Intent().putExtra("school_term_id", first));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_school_term_non_premium).getVisibility());
        assertTrue(Preferences.isRemoveAdsProVersion(app));
    }

    @Test
    public void aGradeIsAddedAndShownAtOnceWithoutDuplicatesWhenEdited() {
        grades();
        ActivityGrade activity = start(ActivityGrade.class, new Intent().putExtra("extra_subject_id", art));
        // Art has no grades and grading values exist, so the form opens at once with no error
        // notice.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_grade_view_edit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_grade_error_view).getVisibility());
        // without a title the form stays open and nothing is stored
        activity.findViewById(R.id.activity_grade_edit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_grade_view_edit).getVisibility());
        assertFalse(posted.contains(238103));
        ((EditText) activity.findViewById(R.id.activity_grade_edit_title)).setText("Drawing");
        ((Spinner) activity.findViewById(R.id.activity_grade_value)).setSelection(1);
        ((SeekBar) activity.findViewById(R.id.activity_grade_percentage)).setProgress(2);
        // Progress 2 shows "2-fold" and is stored as weight 2. Value index 1 is the "2" of the
        // values one, two and three.
        assertEquals("Weight: 2-fold", ((TextView) activity.findViewById(R.id.activity_grade_percentage_display)).getText().toString());
        activity.findViewById(R.id.activity_grade_edit).performClick();

        assertTrue(posted.contains(238103));
        assertEquals("Drawing", ((TextView) activity.findViewById(R.id.activity_grade_title)).getText().toString());
        SchoolDatabase db = db();
        List<Mark> stored = db.getGradesForSubject(art);
        db.close();
        assertEquals(1, stored.size());
        assertEquals("2", stored.get(0).getCategory().getName());
        assertEquals(2, stored.get(0).getWeight());

        // editing it again changes the same grade
        activity.findViewById(R.id.activity_grade_edit).performClick();
        EditText title = activity.findViewById(R.id.activity_grade_edit_title);
        assertEquals("Drawing", title.getText().toString());
        title.setText("Painting");
        activity.findViewById(R.id.activity_grade_edit).performClick();
        db = db();
        stored = db.getGradesForSubject(art);
        db.close();
        assertEquals(1, stored.size());
        assertEquals("Painting", stored.get(0).getTitle());

        // a blank title keeps the form with its input, and the grade as it was
        activity.findViewById(R.id.activity_grade_edit).performClick();
        // A title of only a space counts as blank. The form stays open and keeps the space, and
        // the stored title stays "Painting".
        title.setText(" ");
        activity.findViewById(R.id.activity_grade_edit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_grade_view_edit).getVisibility());
        assertEquals(" ", title.getText().toString());
        db = db();
        assertEquals("Painting", db.getGradesForSubject(art).get(0).getTitle());
        db.close();
    }

    @Test
    public void anExistingGradeFillsTheFormWithItsCategory() {
        grades();
        ActivityGrade activity = start(ActivityGrade.class, new Intent().putExtra("launch_grade_id", test));
        assertEquals("Test", ((TextView) activity.findViewById(R.id.activity_grade_title)).getText().toString());
        activity.findViewById(R.id.activity_grade_edit).performClick();
        // The form's spinners are filled through the main looper, so it is run before they are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Maths", ((Spinner) activity.findViewById(R.id.activity_grade_subjects)).getSelectedItem().toString());
        assertEquals("Exams (2-fold)", ((Spinner) activity.findViewById(R.id.activity_grade_category)).getSelectedItem().toString());
        assertEquals("1", ((Spinner) activity.findViewById(R.id.activity_grade_value)).getSelectedItem().toString());
        // The seek bar shows 1, matching the 1 passed to insertGrade for Test.
        assertEquals(1, ((SeekBar) activity.findViewById(R.id.activity_grade_percentage)).getProgress());
    }

    @Test
    public void withoutAGradingSystemTheErrorViewLeadsToIt() {
        term();
        subject("Maths", 0xFF3F51B5);
        ActivityGrade activity = start(ActivityGrade.class, new Intent());
        // No grade values are stored, so the error view shows. The subject part of it stays hidden
        // because Maths exists.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_grade_error_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_grade_error_view_subjectB).getVisibility());
        // the notice lies above the form that is shown with it, not over it
        View notice = activity.findViewById(R.id.activity_grade_error_view), form = activity.findViewById(R.id.activity_grade_view_edit);
        int[] noticeAt = new int[2], formAt = new int[2];
        notice.getLocationInWindow(noticeAt);
        form.getLocationInWindow(formAt);
        // The notice's bottom edge must sit at or above the form's top, and both must be visible
        // with the notice taking up space.
        assertTrue(form.isShown() && notice.getHeight() > 0 && noticeAt[1] + notice.getHeight() <= formAt[1]);
        // The grading-system button inside the notice starts ActivityGradingSystem.
        activity.findViewById(R.id.activity_grade_error_view_gradingB).performClick();
        assertEquals(ActivityGradingSystem.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
