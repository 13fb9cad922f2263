/*
 * Checks the grade rules under Robolectric: weighted averages of Mark and Course objects, the
 * order of rows in GradeDetailAdapter, the ranges of the built-in GradingSystems lists, and that
 * the grading system screen keeps a value a grade still uses. Mark and Course objects for the
 * average tests are built in memory by two small helpers. The database is used only to store grade
 * values, which turn an average into its text. Tests that write to the database call term() from
 * GradesTestBase first and close each SchoolDatabase before asserting or starting an activity.
 */
package de.brimetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.brimetia.network.adapter.GradeDetailAdapter;
import de.brimetia.network.model.Category;
import de.brimetia.network.model.Course;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.GroupOverview;
import de.brimetia.network.model.Mark;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.GradingSystems;

/** The rules the grade screens rest on: averages, the built-in grading systems, values in use. */
@RunWith(RobolectricTestRunner.class)
public class GradesRulesTest extends GradesTestBase {

    /**
     * Builds an unsaved Mark (id -1) whose Category carries the points both as its name and as its
     * value. Only the grade weight varies between calls.
     */
    private static Mark grade(int points, int gradeWeight) {
        return new Mark(-1, "g", 0, gradeWeight, new Category(-1, String.valueOf(points), points));
    }

    /**
     * Wraps the marks in a Course with id 1 and the given category weight. The array is copied
     * into an ArrayList, so the Course gets a resizable list rather than the fixed-size view from
     * Arrays.asList.
     */
    private static Course category(int weight, Mark... grades) {
        return new Course(1, "c", weight, new ArrayList<>(Arrays.asList(grades)));
    }

    @Test
    public void averagesWeighGradesAndCategoriesAndSkipCategoriesWithoutGrades() {
        // Makes sure a current term exists before any grade values are stored.
        term();
        SchoolDatabase db = db();
        // These three values are what the average texts are matched against. For example, 45 lies
        // between 30 and 70, and the expected text is "4", the name stored with 30.
        db.insertGradeValue("1", 90);
        db.insertGradeValue("2", 70);
        db.insertGradeValue("4", 30);
        // Closed before the assertions, so the text lookups below open the database on their own.
        db.close();

        // grade weights within a category: (90 * 1 + 30 * 3) / 4 = 45
        Course exams = category(2, grade(90, 1), grade(30, 3));
        // The average comes out as exactly 45, so rounding changes nothing here.
        assertEquals(45, exams.getRoundedAverage());
        assertEquals("4", exams.getAverageText(app));
        // category weights across categories: (2 * 180 + 1 * 70) / (2 * 4 + 1 * 1) = 47.8
        Course orals = category(1, grade(70, 1));
        // Has a weight of 5 but no grades. The expected 430 / 9 leaves that 5 out of the
        // denominator.
        Course empty = category(5);
        GroupOverview subject = new GroupOverview(new Group(1, "MA", "Maths", 0, false),
                Arrays.asList(exams, orals, empty));
        // 430 / 9 is 47.777…, which has no exact double, hence the tolerance of 1e-9.
        assertEquals(430.0 / 9, subject.getAverage(), 1e-9);
        // 47.8 also falls between 30 and 70, so the subject shows "4" as well.
        assertEquals("4", subject.getAverageText(app));
        // a category without grades has no average, and a grade weighted 0 counts for nothing
        assertEquals("", empty.getAverageText(app));
        assertEquals("", category(1, grade(90, 0)).getAverageText(app));
        // A group without any courses gives empty text too.
        assertEquals("", new GroupOverview(new Group(null), Collections.<Course>emptyList()).getAverageText(app));
    }

    @Test
    public void gradesBehindCategoriesWithoutGradesAreFoundInTheirRows() {
        Mark test = new Mark(7, "Test", 0, 1, new Category(-1, "1", 90));
        Mark oral = new Mark(8, "Oral", 0, 1, new Category(-1, "2", 70));
        GroupOverview subject = new GroupOverview(new Group(1, "MA", "Maths", 0, false),
                Arrays.asList(category(1), category(2, test), category(3), category(1, oral)));
        // The adapter is built directly from the overview, with no database or activity involved.
        GradeDetailAdapter adapter = new GradeDetailAdapter(app, subject);

        // rows: graph, empty category, category, Test, empty category, category, Oral
        assertEquals(3, adapter.findPositionForGrade(7));
        // After Test come empty category 4, category 5 and Oral 6.
        assertEquals(6, adapter.findPositionForGrade(8));
    }

    @Test
    public void eachBuiltInSystemMapsItsGradesFromHundredDownToZero() {
        // One row per built-in system, in index order: how many grades it has, the name of its
        // best grade (value 100) and the name of its worst grade (value 0).
        String[][] expected = {
                {"16", "1+", "6"}, {"15", "6", "1"}, {"16", "15", "0"}, {"12", "A+", "F"},
                {"11", "10", "0"}, {"21", "10", "0"}, {"101", "10", "0"}, {"21", "20", "0"},
                {"101", "100%", "0%"}};
        assertEquals(expected.length, GradingSystems.getSystemCount());
        // Every system also needs a sample resource, so all three counts must agree.
        assertEquals(GradingSystems.getSystemCount(), GradingSystems.sampleResIds.length);
        for (int system = 0; system < expected.length; system++) {
            List<Category> grades = GradingSystems.getGradesForSystem(system);
            // The system's title serves as the assertion message, so a failure names the system.
            String name = app.getString(GradingSystems.titleResIds[system]);
            assertEquals(name, Integer.parseInt(expected[system][0]), grades.size());
            assertEquals(name, expected[system][1], grades.get(0).getName());
            assertEquals(name, 100, grades.get(0).getValue());
            assertEquals(name, expected[system][2], grades.get(grades.size() - 1).getName());
            assertEquals(name, 0, grades.get(grades.size() - 1).getValue());
            // Values must fall strictly from grade to grade, and each grade has id -1, meaning it
            // is not stored.
            for (int i = 1; i < grades.size(); i++) {
                assertTrue(name + " " + grades.get(i).getName(), grades.get(i).getValue() < grades.get(i - 1).getValue());
                assertEquals(-1, grades.get(i).getId());
            }
        }
        // the custom entry starts empty
        assertTrue(GradingSystems.getGradesForSystem(-1).isEmpty());
    }

    @Test
    public void aValueInUseIsNotDeleted() {
        term();
        // The grade inserted below needs a subject id.
        long subjectId = subject("Maths", 0xFF3F51B5);
        SchoolDatabase db = db();
        // Both ids are kept to check which value survives the deletions.
        long used = db.insertGradeValue("1", 90);
        long unused = db.insertGradeValue("2", 70);
        // This grade refers to the value "1", which makes that value in use.
        db.insertGrade("Test", 0, used, 1, -1, subjectId);
        db.close();
        // Started through the base class, so the activity is torn down after the test.
        ActivityGradingSystem activity = start(ActivityGradingSystem.class, new Intent());

        // values sorted from the lowest: "2", "1"
        activity.onItemDelete(1);
        assertEquals(app.getString(R.string.toast_error_delete_grade_in_use), ShadowToast.getTextOfLatestToast());
        // Position 0 is "2", which no grade uses, so it is removed.
        activity.onItemDelete(0);
        // A fresh connection, because the earlier one was closed.
        db = db();
        List<Category> values = db.getGradeValues();
        db.close();
        assertEquals(1, values.size());
        assertEquals(used, values.get(0).getId());
    }
}
