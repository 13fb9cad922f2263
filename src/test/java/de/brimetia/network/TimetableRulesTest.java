package de.brimetia.network;

import static org.junit.Assert.assertEquals;

import de.brimetia.network.model.Day;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the timetable jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimetableRulesTest extends TimetableTestBase {

    /** Week codes: weekday 0-6 every week, +10 in week A (even weeks), +20 in week B (odd weeks). */
    @Test
    public void weekCodesPickTheLessonsOfEachWeek() {
        long subject = subject("Mathematics", "MA");
        lesson(subject, 2, 800, 845, null, "every");
        lesson(subject, 12, 900, 945, null, "A");
        lesson(subject, 22, 1000, 1045, null, "B");
        lesson(subject, 3, 1100, 1145, null, "Thursday");

        // Wednesday 10 January 2024 is in week 2, Wednesday 17 January in week 3
        assertEquals("[every, A]", rooms(20240110L));
        assertEquals("[every, B]", rooms(20240117L));
    }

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
