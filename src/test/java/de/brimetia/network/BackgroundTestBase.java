package de.brimetia.network;

import android.app.Application;

import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Shared set-up of the lesson-notification and watch tests: the current term, lessons of today at
 * times counted from now, and a clock near midday (the default time zone is chosen so that the
 * local time lies between 02:00 and 22:00, away from midnight, on a weekday when asked).
 */
public abstract class BackgroundTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;

    @Before
    public void setUpClockAndTerm() {
        savedZone = TimeZone.getDefault();
        useLocalClock(false);
        SchoolDatabase db = new SchoolDatabase(app);
        db.openWritable();
        db.loadCurrentTerm();
        db.close();
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(savedZone);
    }

    /** Sets the zone whose local time is nearest to 12:00 (and, if asked, not on a Sunday). */
    static void useLocalClock(boolean weekday) {
        long now = System.currentTimeMillis();
        String best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int offset = -12; offset <= 14; offset++) {
            String id = offset < 0 ? "GMT" + offset : "GMT+" + offset;
            Calendar local = Calendar.getInstance(TimeZone.getTimeZone(id));
            local.setTimeInMillis(now);
            int distance = Math.abs(local.get(Calendar.HOUR_OF_DAY) - 12);
            if (weekday && local.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) continue;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = id;
            }
        }
        TimeZone.setDefault(TimeZone.getTimeZone(best));
    }

    /** Time of day (HHMM) the given minutes from now. */
    static int at(int minutesFromNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutesFromNow);
        return CalendarUtils.getTimeOfDay(calendar);
    }

    /** Stores a lesson of today in the current term, as the timetable screens do. */
    long lesson(String subject, int start, int end, String teacher, String room, String changeType) {
        DatabaseTimetable timetable = new DatabaseTimetable(app);
        timetable.openWritableDatabase();
        long subjectId = timetable.getOrCreateSubjectName(subject, 0xFF3F51B5);
        long teacherId = timetable.getOrCreateTeacher(teacher);
        timetable.insertSubject(-1, CalendarUtils.getDateKey(-1), start, end, subjectId, teacherId, room, changeType);
        timetable.close();
        return subjectId;
    }

    long termId() {
        return Preferences.getPersonSchoolYearId(app);
    }
}
