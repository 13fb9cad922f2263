package de.brimetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import de.brimetia.network.model.Group;
import de.brimetia.network.provider.DatabaseTimetable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the timetable area, one test each. */
@RunWith(RobolectricTestRunner.class)
public class TimetableJobsTest extends TimetableTestBase {

    /** Job 4: subjects are added from the samples and as an own name, several at once. */
    @Test
    public void addingSubjectsStoresTheChosenOnes() {
        ActivitySubjectAdd add = start(ActivitySubjectAdd.class, new Intent(app, ActivitySubjectAdd.class));
        RecyclerView list = await(add, RecyclerView.class).get(0);
        row(add, "English").performClick();
        // the own-name row that closes the first category (languages)
        list.scrollToPosition(7);
        idle();
        View own = row(add, app.getString(R.string.label_subject_name_add));
        own.performClick();
        ((EditText) own.findViewById(R.id.adapter_add_subject_name_item_editSubject)).setText("Drama");
        ((EditText) own.findViewById(R.id.adapter_add_subject_name_item_editSubjectShort)).setText("DR");
        own.findViewById(R.id.adapter_add_subject_name_item_editOk).performClick();
        idle();
        shadowOf(add).clickMenuItem(R.id.menu_subject_add_save);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        DatabaseTimetable db = timetable();
        List<Group> subjects = db.getSubjectNames(true);
        db.close();
        assertEquals(2, subjects.size());
        assertEquals("DR", subjects.get(0).getName());
        assertEquals("Drama", subjects.get(0).getShortName());
        assertEquals("English", subjects.get(1).getShortName());
    }

    /** Job 5: the main screen opens the timetable manager sheet for a manager entry. */
    @Test
    public void managerSheetOpensFromTheMainScreen() {
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class));
        main.showDialogForEvent(-1L);
        idle();
        TimetableManagerSheet sheet = null;
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TimetableManagerSheet) {
                sheet = (TimetableManagerSheet) fragment;
            }
        }
        assertTrue(sheet != null && sheet.getDialog().isShowing());
        assertEquals(-1L, sheet.getArguments().getLong("timetable_manager_id"));
    }
}
