/*
 * Syncs timetable entries for one requested date from the server into DatabaseTimetable. It only
 * runs when the current term belongs to this source and the device is online. The date defaults to
 * the calendar from createWeekCalendar(null) and can be replaced by year, month and day extras.
 * After login, entries are fetched, sorted by date and written one day at a time. Each day's
 * existing rows are deleted before its first new entry is inserted, and the teacher and subject
 * are saved first so their ids can be linked. The client's error event is then posted to EventBus
 * and the refresh time recorded.
 */
package de.brimetia.network.webuntis;

import android.content.Intent;
import android.os.Bundle;

import de.brimetia.network.TimetableSyncService;
import de.brimetia.network.api.WebUntisApi;
import de.brimetia.network.model.NamedItem;
import de.brimetia.network.model.TimetableEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Logger;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.util.ThemeColors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ServiceTimetable extends TimetableSyncService {
    public ServiceTimetable() {
        super(ServiceTimetable.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Preferences.isWebuntisTerm(this) && ConnectivityUtil.isOnline(this)) {
            WebUntisApi client = new WebUntisApi(
                    Preferences.getWebuntisUserSchoolUrl(this),
                    Preferences.getWebuntisUserSchoolName(this),
                    Preferences.getWebuntisUserUsername(this),
                    Preferences.getWebuntisUserPassword(this));

            Bundle bundle = intent.getExtras();
            Calendar c = CalendarUtils.createWeekCalendar(null);
            // Each missing extra falls back to the matching field of the default calendar. The
            // month is zero-based, as in Calendar.
            if (bundle != null)
                c = new GregorianCalendar(bundle.getInt("timetable_sync_date_year", c.get(Calendar.YEAR)), bundle.getInt("timetable_sync_date_month", c.get(Calendar.MONTH)), bundle.getInt("timetable_sync_date_day", c.get(Calendar.DAY_OF_MONTH)));

            if (client.login(Preferences.getWebuntisUserType(this), WebUntisApi.getLoginParams(this)) > 0) {
                Logger.log(this, "ServiceTimetable.onHandleIntent", "Login success");
                DatabaseTimetable databaseTimetable = new DatabaseTimetable(this);
                databaseTimetable.openWritableDatabase();

                // The list starts empty, so if fetching throws, nothing is deleted or inserted for
                // any day.
                List<TimetableEntry> timetable = new ArrayList<>();
                try {
                    timetable = client.getTimetable(this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                } catch (Exception e) {
                    Logger.log(ServiceTimetable.class.getSimpleName(), e.getMessage());
                }

                // Sort entries by date. Otherwise we might delete lessons from another date
                Collections.sort(timetable, new Comparator<TimetableEntry>() {
                    @Override
                    public int compare(TimetableEntry lhs, TimetableEntry rhs) {
                        return (int) (lhs.getDate() - rhs.getDate());
                    }
                });

                // -1 means no day has been handled yet. Because the entries are sorted, each
                // date's rows are deleted once, just before its first entry. If one date came back
                // after another, its earlier inserts would be deleted.
                long date = -1;
                for (TimetableEntry entry : timetable) {
                    // Delete all elements from this day, if this is the first entry
                    if (date != entry.getDate()) {
                        databaseTimetable.deleteDay(entry.getDate());
                        date = entry.getDate();
                    }

                    NamedItem teacher = entry.getTeacher();
                    // -1 is stored when the entry has no teacher, and the same holds for a missing
                    // subject below.
                    long teacherId = -1;
                    if (teacher != null)
                        teacherId = databaseTimetable.saveTeacher(teacher.getShortName(), teacher.getLongName());

                    NamedItem subject = entry.getSubject();
                    long subjectId = -1;
                    // Subjects are saved with a random theme colour passed in on each call.
                    if (subject != null)
                        subjectId = databaseTimetable.saveSubjectName(subject.getShortName(),
                                subject.getLongName(), ThemeColors.getRandomColor(this));

                    // The class name is stored in the lesson-type column, or an empty string when
                    // it is null.
                    String lessonType = "";
                    if (entry.getClassName() != null)
                        lessonType = entry.getClassName();

                    Logger.log(this, "ServiceTimetable.onHandleIntent", "Timetable Item: " + entry.describe());
                    databaseTimetable.insertSubject(entry.getId(),
                            entry.getDate(),
                            entry.getStartTime(),
                            entry.getEndTime(),
                            subjectId,
                            teacherId,
                            entry.getRoom(),
                            lessonType);
                }

                // The database is closed before logout. Both only happen after a successful login.
                databaseTimetable.close();
                client.logout();
                Logger.log(this, "ServiceTimetable.onHandleIntent", "Logout completed");
            } else
                Logger.log(this, "ServiceTimetable.onHandleIntent", "Error occured");
            EventBus.getDefault().post(client.getError());
            // The refresh time is recorded after any online attempt, whether or not login
            // succeeded.
            Preferences.setNetworkTimetableRefreshTime(this);
        } else
            EventBus.getDefault().post(ConnectivityUtil.ConnectionFinishedEvent.create());
    }
}
