/*
 * Runs as an IntentService on a worker thread. When online, it logs in and copies the school's
 * holidays and exams into SchoolDatabase as events. Holidays are passed with -301L and exams with
 * -302L, each together with its server id, to getOrCreateEvent. An exam's description lists its
 * class, teacher and subject names as looked up through the logged-in client. Its colour comes
 * from the first subject found in the current term's timetable database. The client's error event
 * is posted to EventBus after any login attempt, and when offline a fresh ConnectionFinishedEvent
 * is posted, so listeners receive an event either way.
 */
package de.brimetia.network.webuntis;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;

import com.crashlytics.android.Crashlytics;

import de.brimetia.network.R;
import de.brimetia.network.api.WebUntisApi;
import de.brimetia.network.model.Group;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSchoolData extends IntentService {
    public ServiceSchoolData() {
        super(ServiceSchoolData.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ConnectivityUtil.isOnline(this)) {
            WebUntisApi client = new WebUntisApi(
                    Preferences.getWebuntisUserSchoolUrl(this),
                    Preferences.getWebuntisUserSchoolName(this),
                    Preferences.getWebuntisUserUsername(this),
                    Preferences.getWebuntisUserPassword(this));

            // Only a login result above 0 counts as success. Otherwise nothing is downloaded, but
            // the error event is still posted below.
            if (client.login(Preferences.getWebuntisUserType(this), WebUntisApi.getLoginParams(this)) > 0) {
                JSONArray holidays = client.getHolidays();
                SchoolDatabase database = new SchoolDatabase(this);
                database.openWritable();

                for (int i = 0; i < holidays.length(); i++) {
                    try {
                        JSONObject holiday = holidays.getJSONObject(i);

                        // Both dates are read as numbers and turned into strings for
                        // CalendarUtils. Equal start and end values mark a single-day holiday.
                        String start = String.valueOf(holiday.getLong("startDate"));
                        String end = String.valueOf(holiday.getLong("endDate"));
                        boolean isSingleDay = start.equals(end);
                        Calendar endDate = Calendar.getInstance();
                        // The end is moved one day past the last holiday day, so the stored event
                        // covers that whole day.
                        endDate.setTimeInMillis(CalendarUtils.getTimeMillis(end, 0));
                        endDate.add(Calendar.DAY_OF_YEAR, 1);

                        String message = "";
                        // A single day gets the plain holiday label. A longer break gets "until"
                        // plus the last holiday day in the long date format, not the shifted end.
                        if (isSingleDay)
                            message = getString(R.string.listview_event_holiday);
                        else
                            message = getString(R.string.listview_event_vacation_until) + " " + DateFormat.getLongDateFormat(this).format(new Date(CalendarUtils.getTimeMillis(end, 0)));

                        // The same type value and holiday id are passed on every sync, and the
                        // holiday name becomes the title.
                        database.getOrCreateEvent(-301L,
                                holiday.getLong("id"),
                                -1,
                                ContextCompat.getColor(this, R.color.grey),
                                holiday.getString("longName"),
                                "",
                                message,
                                CalendarUtils.getTimeMillis(start, 0),
                                endDate.getTimeInMillis(),
                                isSingleDay);
                    } catch (JSONException e) {
                        // A malformed holiday is skipped and the remaining holidays are still
                        // stored.
                        e.printStackTrace();
                    }
                }

                JSONArray exams = client.getExams();
                for (int i = 0; i < exams.length(); i++) {
                    // The text and the flag are reset for each exam so that sections don't carry
                    // over.
                    StringBuilder text = new StringBuilder();
                    // listed stays 0 until the first name is added, so each header is written once
                    // and later names are joined with ", ". For example, classes named "5a" and
                    // "5b" give "Classes\n5a, 5b\n\n".
                    int listed = 0;
                    try {
                        JSONObject exam = exams.getJSONObject(i);
                        // getJSONArray throws when the key is missing, which sends the whole exam
                        // to the catch and skips it.
                        JSONArray classes = exam.getJSONArray("classes");
                        for (int k = 0; classes != null && k < classes.length(); k++) {
                            String className = client.getClassName(classes.getInt(k));
                            // Null or blank names are skipped and leave the flag unchanged.
                            if (className != null && className.trim().length() > 0) {
                                if (listed == 0) {
                                    text.append("Classes\n");
                                } else
                                    text.append(", ");
                                listed = 1;
                                text.append(className);
                            }
                        }
                        if (listed != 0)
                            text.append("\n\n");

                        JSONArray teachers = exam.getJSONArray("teachers");
                        listed = 0;
                        for (int k = 0; teachers != null && k < teachers.length(); k++) {
                            String teacherName = client.getTeacherName(teachers.getInt(k));
                            if (teacherName != null && teacherName.trim().length() > 0) {
                                if (listed == 0) {
                                    text.append("Teachers\n");
                                } else
                                    text.append(", ");
                                listed = 1;
                                text.append(teacherName);
                            }
                        }
                        if (listed != 0)
                            text.append("\n\n");

                        // Unlike the other two sections, subjects are only skipped when null, and
                        // no blank line is added after them.
                        JSONArray subjects = exam.getJSONArray("subject");
                        DatabaseTimetable db = new DatabaseTimetable(this);
                        db.openCurrentTerm(false);
                        Group dbSubject = null;
                        listed = 0;
                        for (int k = 0; subjects != null && k < subjects.length(); k++) {
                            // Subjects are looked up in turn until one matches a stored subject
                            // name. That first match gives the event its subject id and colour.
                            if (dbSubject == null)
                                dbSubject = db.getSubjectNameByKey(client.getSubjectName(subjects.getInt(k), false));

                            // The display name is fetched with true, while the database lookup
                            // above uses the name fetched with false.
                            String subject = client.getSubjectName(subjects.getInt(k), true);
                            if (subject != null) {
                                if (listed == 0) {
                                    text.append("Subjects\n");
                                } else
                                    text.append(", ");
                                listed = 1;
                                text.append(subject);
                            }
                        }
                        db.close();

                        // Without a matching subject, the event gets id -1 and the amber colour.
                        // Start and end combine the exam date with its start and end times.
                        database.getOrCreateEvent(-302L,
                                exam.getLong("id"),
                                (dbSubject == null) ? -1 : dbSubject.getId(),
                                (dbSubject == null) ? ContextCompat.getColor(this, R.color.materialAmber500) : dbSubject.getColor(),
                                getString(R.string.label_type_webuntis_event),
                                Preferences.getSchoolName(this),
                                text.toString(),
                                CalendarUtils.getTimeMillis(exam.getString("date"), exam.getInt("startTime")),
                                CalendarUtils.getTimeMillis(exam.getString("date"), exam.getInt("endTime")),
                                false);
                    } catch (JSONException e) {
                        // A failing exam is logged to Crashlytics and skipped, and the loop goes
                        // on with the next one.
                        Crashlytics.logException(e);
                    }
                }

                // Logout and closing the database only happen in the successful-login branch.
                client.logout();
                database.close();
            }

            EventBus.getDefault().post(client.getError());
        } else
            EventBus.getDefault().post(ConnectivityUtil.ConnectionFinishedEvent.create());
    }
}
