/*
 * Stores and queries a school timetable in a local SQLite database: teachers, subject names,
 * single lessons (subject rows) and timetable manager entries, each tagged with a term id. One of
 * the open methods must run first, because it sets the shared database handle and the term id that
 * most queries filter by and most inserts store. The close method releases the handle through the
 * inner open helper, which also creates and migrates the schema. Lesson reads join subject rows to
 * their name and teacher rows by row key and turn each result into a SchoolEntry, and day queries
 * group these into a Day. Names and teachers created on demand get short upper-case ids derived
 * from their text.
 */
package de.brimetia.network.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.brimetia.network.model.Attachment;
import de.brimetia.network.model.Day;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.NamedItem;
import de.brimetia.network.model.Note;
import de.brimetia.network.model.NoteList;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.model.TimeRange;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Logger;
import de.brimetia.network.util.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each instance holds one connection. Every query method dereferences database, so calling any of
 * them before openWritableDatabase, openCurrentTerm or openTerm throws a NullPointerException.
 */
public class DatabaseTimetable {
    /**
     * Creates, upgrades and caches the connection, and close goes through it.
     */
    private TimetableOpenHelper helper;
    /**
     * Null until an open method runs. The field is not cleared by close, so an instance must be
     * reopened before further use.
     */
    private SQLiteDatabase database;
    /**
     * Stays -1 until an open method runs. Rows written while it is -1 carry school_termID -1, and
     * assignOrphanedRows later moves those rows to a real term.
     */
    private long termId = -1;
    /**
     * Used for preferences, logging, the path of the attached database and the SchoolDatabase
     * instances opened here.
     */
    private Context context;

    /**
     * Projection for teacher rows: teacherID is the short textual id, and _id is the row key that
     * lesson rows store.
     */
    public static final String[] TEACHER_COLUMNS = new String[]{
            "_id", "teacherID", "school_termID", "teacherName", "last_edit_time"};

    /**
     * Projection for subject name rows: subject_name_hidden holds 0 or 1, and subject_name_color
     * is read back with getString.
     */
    public static final String[] SUBJECT_NAME_COLUMNS = new String[]{
            "_id", "subject_name_id", "school_termID", "subject_name_name", "subject_name_hidden", "subject_name_color", "last_edit_time"};

    /**
     * In lesson rows, subject_name_id and teacherID hold row keys of the name and teacher tables,
     * not their short text ids. subjectDate holds either a date key or one of the weekday codes
     * matched by buildDayClause.
     */
    public static final String[] SUBJECT_COLUMNS = new String[]{
            "_id", "school_termID", "subjectSyncId", "subjectDate", "subjectStart", "subjectEnd", "subject_name_id", "teacherID", "subjectRoom", "subjectChangeType", "last_edit_time"};

    /**
     * insertTimetableManager, deleteTimetableManager and hasTimetableManagerRef address these
     * columns by position, so reordering the array silently changes which column they write or
     * filter.
     */
    public static final String[] TIMETABLE_MANAGER_COLUMNS = new String[]{
            "_id", "school_termID", "tManager_start", "tManager_end", "tManager_ref", "tManager_refId", "tManager_status", "last_edit_time"};

    /**
     * Only builds the helper; no database is opened until one of the open methods is called.
     */
    public DatabaseTimetable(Context context) {
        helper = new TimetableOpenHelper(context);
        this.context = context;
    }

    /**
     * Returns a handle without storing it in database or setting termId, so the instance methods
     * still need one of the open calls.
     */
    SQLiteDatabase openReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * Binds this instance to the term stored in preferences and returns this, so calls can be
     * chained.
     */
    public DatabaseTimetable openWritableDatabase() {
        database = helper.getWritableDatabase();
        termId = Preferences.getPersonSchoolYearId(context);
        return this;
    }

    /**
     * Same as openTerm, using the term id stored in preferences.
     */
    public DatabaseTimetable openCurrentTerm(boolean boolAttach) {
        return openTerm(Preferences.getPersonSchoolYearId(context), boolAttach);
    }

    /**
     * Lets one instance work on any term, not only the one in preferences; the handle comes from
     * getReadableDatabase.
     */
    public DatabaseTimetable openTerm(long termId, boolean boolAttach) {
        database = helper.getReadableDatabase();
        this.termId = termId;
        // Attaches the networkDataBase file to this connection under the alias foreignDatabase, so
        // SQL run here can name its tables as foreignDatabase.table. SQLite rejects a second
        // ATTACH under an alias already in use on the same connection.
        if (boolAttach) {
            database.execSQL("ATTACH database ? AS foreignDatabase", new String[]{context.getDatabasePath("networkDataBase").getPath()});
        }
        return this;
    }

    /**
     * Closes the connection cached by the helper; the instance can be reopened with one of the
     * open methods.
     */
    public void close() {
        helper.close();
    }

    /**
     * True when the current term has a subject name whose full name matches exactly. Quotes are
     * doubled before the name goes into the SQL literal, and a null name throws inside
     * escapeQuotes.
     */
    public boolean hasSubjectName(String subject_name_name) {
        Cursor cursor = database.query("subject_name_Table", new String[]{"subject_name_name"},
                termId + "=school_termID" + " AND '" + escapeQuotes(subject_name_name) + "'=subject_name_name", null, null, null, null);
        boolean boolReturn = cursor.getCount() > 0;
        cursor.close();
        return boolReturn;
    }

    /**
     * Returns the row key of the current term's subject name with this full name. When there is
     * none, it inserts a visible row with the given colour and a derived short id, and returns the
     * new key, or -1 if SQLite reports an insert error.
     */
    public long getOrCreateSubjectName(String subjectName, int defaultColor) {
        long dbSubjectNameId;
        String where = termId + "=school_termID" + " AND '" + escapeQuotes(subjectName) + "'=subject_name_name";
        Cursor cursor = database.query(
                "subject_name_Table",
                SUBJECT_NAME_COLUMNS,
                where,
                null, null, null, null);
        cursor.moveToFirst();
        // On an empty cursor, moveToFirst leaves the position after the last row, so isAfterLast
        // also serves as the emptiness check here and in the other lookups.
        if (!cursor.isAfterLast()) {
            dbSubjectNameId = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
        } else {
            cursor.close();
            // Short id: up to five upper-case characters of the last word, numbered if already taken
            int index = subjectName.lastIndexOf(" ");
            // The prefix starts at the character after the last space, or at the start when there
            // is no space: for Advanced Mathematics the last space is at 8, so index becomes 9.
            index = (index == -1) ? 0 : index + 1;
            // At most five characters are taken. Mathematics has eleven characters after index 9,
            // so 5 is used and the prefix is MATHE; for Art, length 3 is not above 5, so all three
            // characters give ART.
            int subjectIndex = (subjectName.length() > index + 5) ? 5 : subjectName.length() - index;
            final String subjectIndexId = subjectName.substring(index, subjectIndex + index).toUpperCase();
            final String subjectIdSearch = "school_termID=" + termId + " AND subject_name_id LIKE '" +
                    escapeQuotes(subjectIndexId) + "%'";
            cursor = database.query("subject_name_Table", SUBJECT_NAME_COLUMNS,
                    subjectIdSearch, null, null, null, null);
            // The suffix is the number of ids in the term that start with the prefix: with MATHE
            // and MATHE1 present the new id is MATHE2, and with none present the bare prefix is
            // used.
            String dbSubjectNameNewId = (cursor.getCount() > 0)
                    ? subjectIndexId + cursor.getCount()
                    : subjectIndexId;
            cursor.close();
            ContentValues subject = new ContentValues();
            subject.put("school_termID", termId);
            subject.put("subject_name_id", dbSubjectNameNewId);
            subject.put("subject_name_name", subjectName);
            subject.put("subject_name_color", defaultColor);
            subject.put("subject_name_hidden", 0);
            subject.put("last_edit_time", System.currentTimeMillis());
            dbSubjectNameId = database.insert("subject_name_Table", null, subject);
        }
        return dbSubjectNameId;
    }

    /**
     * Same lookup-or-create scheme as getOrCreateSubjectName, matched on the full teacher name
     * within the current term. It returns the teacher row key, or -1 if the insert fails.
     */
    public long getOrCreateTeacher(String teacherName) {
        long teacherId;
        String where = termId + "=school_termID" + " AND '" + escapeQuotes(teacherName) + "' =teacherName";
        Cursor cursor = database.query(
                "teacher_table",
                TEACHER_COLUMNS,
                where,
                null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            teacherId = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
        } else {
            cursor.close();
            // Short id: up to five upper-case characters of the last word, numbered if already taken
            int index = teacherName.lastIndexOf(" ");
            index = (index == -1) ? 0 : index + 1;
            // The prefix is taken from the last word of the name: a name ending in Gardener gives
            // GARDE, and a second teacher with that prefix becomes GARDE1.
            int firstFive = (teacherName.length() > index + 5) ? 5 : teacherName.length() - index;
            String teacherIdString = teacherName.substring(index, index + firstFive).toUpperCase();
            final String teacherIdStringSearch = "school_termID=" + termId + " AND teacherID LIKE '" + escapeQuotes(teacherIdString) + "%'";
            cursor = database.query("teacher_table", TEACHER_COLUMNS, teacherIdStringSearch, null, null, null, null);
            String teacherIdNewString = (cursor.getCount() > 0)
                    ? teacherIdString + cursor.getCount()
                    : teacherIdString;
            cursor.close();
            ContentValues teacher = new ContentValues();
            teacher.put("school_termID", termId);
            teacher.put("teacherID", teacherIdNewString);
            teacher.put("teacherName", teacherName);
            teacher.put("last_edit_time", System.currentTimeMillis());
            teacherId = database.insert("teacher_table", null, teacher);
        }
        return teacherId;
    }

    /**
     * Returns the teacher key of the first lesson of that subject name in the current term, in
     * whatever order the query yields rows, or -1 when the subject has no lessons in that term.
     */
    public long getTeacherIdOfSubject(long subjectNameId) {
        long resultId = -1;
        String where = "school_termID=" + termId + " AND subject_name_id=" + subjectNameId;
        Cursor cursor = database.query(
                "subject_Table",
                new String[]{"subject_name_id", "teacherID"},
                where,
                null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            resultId = cursor.getLong(cursor.getColumnIndex("teacherID"));
        }
        cursor.close();
        return resultId;
    }

    /**
     * Inserts a lesson for the current term. subjectNameId and teacherId must be row keys of the
     * name and teacher tables, or the joins in querySubjectRows find no match. date must be a date
     * key or a weekday code as matched by buildDayClause. Returns the new row key, or -1 when
     * SQLite reports an error.
     */
    public long insertSubject(long subjectSyncId, long date, int start, int end, long subjectNameId, long teacherId, String roomId, String changeType) {
        ContentValues subject = new ContentValues();
        subject.put("school_termID", termId);
        subject.put("subjectDate", date);
        subject.put("subjectSyncId", subjectSyncId);
        subject.put("subjectStart", start);
        subject.put("subjectEnd", end);
        subject.put("subject_name_id", subjectNameId);
        subject.put("teacherID", teacherId);
        subject.put("subjectRoom", roomId);
        subject.put("subjectChangeType", changeType);
        subject.put("last_edit_time", System.currentTimeMillis());
        return database.insert("subject_Table", null, subject);
    }

    /**
     * Rewrites the date, times, teacher and room of one lesson, found by row key, in any term. Its
     * subject name, sync id and change type stay as they are. Returns true when a row was changed.
     */
    public boolean updateSubject(long id, long date, int start, int end, long teacherId, String roomId) {
        ContentValues subject = new ContentValues();
        subject.put("subjectDate", date);
        subject.put("subjectStart", start);
        subject.put("subjectEnd", end);
        subject.put("teacherID", teacherId);
        subject.put("subjectRoom", roomId);
        subject.put("last_edit_time", System.currentTimeMillis());
        return database.update("subject_Table", subject, "_id=" + id, null) != 0;
    }

    /**
     * Distinct room strings across all terms, sorted ascending. The query groups by subjectRoom
     * and has no term filter.
     */
    public List<String> getRooms() {
        List<String> roomNames = new ArrayList<>();
        Cursor cursor = database.query("subject_Table",
                new String[]{"subjectRoom"},
                null, null, "subjectRoom", null,
                "subjectRoom ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String subjectRoomName = cursor.getString(cursor.getColumnIndex("subjectRoom"));
            roomNames.add(subjectRoomName);
            cursor.moveToNext();
        }
        cursor.close();
        return roomNames;
    }

    /**
     * Stores a teacher by short id within the current term and returns its row key. A row that
     * matches both id and name is returned unchanged, a row with the id but another name is
     * renamed, and otherwise a new row is inserted. Returns -1 when either argument is null.
     */
    public long saveTeacher(String teacherId, String teacherName) {
        long teacherReturn;
        if (teacherName != null && teacherId != null) {
            String where = "teacherID=" + "'" + escapeQuotes(teacherId) + "'"
                    + " AND " + "teacherName" + "=" + "'" + escapeQuotes(teacherName) + "'"
                    + " AND school_termID" + " = " + termId;
            Cursor cursor = database.query(
                    "teacher_table",
                    TEACHER_COLUMNS,
                    where,
                    null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                teacherReturn = cursor.getLong(cursor.getColumnIndex("_id"));
                cursor.close();
                return teacherReturn;
            }
            // No row matches both id and name, so the search uses the short id alone.
            String whereTList = "teacherID=" + "'" + escapeQuotes(teacherId) + "'"
                    + " AND school_termID" + " = " + termId;
            cursor = database.query(
                    "teacher_table",
                    TEACHER_COLUMNS,
                    whereTList,
                    null, null, null, null);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                ContentValues teacher = new ContentValues();
                teacher.put("teacherName", teacherName);
                teacher.put("teacherID", teacherId);
                teacher.put("school_termID", termId);
                teacher.put("last_edit_time", System.currentTimeMillis());
                cursor.close();
                teacherReturn = database.insert("teacher_table", null, teacher);
            } else {
                // When several rows share the id, the first row's key is returned, but the update
                // renames all of them because it reuses the id-only filter.
                teacherReturn = cursor.getLong(cursor.getColumnIndex("_id"));
                cursor.close();
                ContentValues teacher = new ContentValues();
                teacher.put("teacherName", teacherName);
                teacher.put("last_edit_time", System.currentTimeMillis());
                database.update(
                        "teacher_table",
                        teacher,
                        whereTList,
                        null);
            }
        } else {
            teacherReturn = -1;
        }
        return teacherReturn;
    }

    /**
     * Returns the row key of the current term's subject name with this short id. A visible row
     * with the given name and colour is inserted only when none exists, so an existing row keeps
     * its old name and colour.
     */
    public long saveSubjectName(String subjectNameId, String subjectName, int color) {
        long subject_name_Return;
        String where = "subject_name_id" + "=" + "'" + escapeQuotes(subjectNameId) +
                "'" + " AND school_termID" + " = " + termId;
        Cursor cursor = database.query(
                "subject_name_Table",
                new String[]{"_id", "subject_name_id"},
                where,
                null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            subject_name_Return = cursor.getLong(cursor.getColumnIndex("_id"));
        else subject_name_Return = -1;
        cursor.close();
        if (subject_name_Return == -1) {
            ContentValues subject = new ContentValues();
            subject.put("school_termID", termId);
            subject.put("subject_name_id", subjectNameId);
            subject.put("subject_name_name", subjectName);
            subject.put("subject_name_color", color);
            subject.put("subject_name_hidden", 0);
            subject.put("last_edit_time", System.currentTimeMillis());
            subject_name_Return = database.insert("subject_name_Table", null, subject);
        }
        return subject_name_Return;
    }

    /**
     * Builds the WHERE fragment that selects a term's lessons on a date: the exact date key, the
     * plain weekday index, and the weekday index with an offset chosen by the parity of the
     * calendar week. For a date with weekday index 3 in week 14 of term 5, the result is
     * school_termID=5 AND subjectDate IN (date, 3, 13); in week 15 the last value would be 23.
     */
    public static String buildDayClause(long termId, long date) {
        Calendar calendar = CalendarUtils.toCalendar(date);

        // The leading column is left unqualified so that callers can prefix the whole string with
        // A., which qualifies only school_termID. The prefix is needed in joins because the name
        // and teacher tables also have that column.
        StringBuilder builder = new StringBuilder("school_termID");
        builder.append("=").append(termId);
        builder.append(" AND ");

        int dayId = CalendarUtils.toWeekdayIndex(calendar.get(Calendar.DAY_OF_WEEK));
        builder.append("subjectDate").append(" IN (").append(date).append(", ").append(dayId).append(", ");

        // Alternating weeks: even weeks use weekday index + 10, odd weeks + 20
        if (calendar.get(Calendar.WEEK_OF_YEAR) % 2 == 0)
            builder.append(CalendarUtils.toWeekdayIndex(calendar.get(Calendar.DAY_OF_WEEK)) + 10);
        else
            builder.append(CalendarUtils.toWeekdayIndex(calendar.get(Calendar.DAY_OF_WEEK)) + 20);

        builder.append(")");
        return builder.toString();
    }

    /**
     * Looks up a lesson by row key in any term. Returns null when the lesson is missing or its
     * subject name is hidden, because hidden names are excluded from this query.
     */
    public SchoolEntry getSubjectItem(long itemId) {
        String where = "A._id=" + itemId;
        Cursor cursor = querySubjectRows(where, null, null, true);
        final List<SchoolEntry> lessonItems = readSubjects(cursor, -1);
        return lessonItems.size() == 1 ? lessonItems.get(0) : null;
    }

    /**
     * Returns all lessons of one subject name in the current term, hidden or not, with the lowest
     * date value first; each entry carries -1 as its selected date.
     */
    public List<SchoolEntry> getSubjectsByName(long subjectNameId) {
        String where = "A.subject_name_id=" + subjectNameId + " AND A.school_termID="
                + termId;
        Cursor cursor = querySubjectRows(where, null, "subjectDate ASC", false);
        return readSubjects(cursor, -1);
    }

    /**
     * Returns the lessons on that date for the current term, including lessons already over and
     * cancelled ones, sorted by start.
     */
    public Day getDaySubjects(long date) {
        return querySubjects(date, false, true);
    }

    /**
     * Runs querySubjects for the date key that CalendarUtils.getDateKey returns for -1, with the
     * filters the caller chooses.
     */
    public Day loadSubjects(boolean ignoreOverTime, boolean withDeletions) {
        return querySubjects(CalendarUtils.getDateKey(-1), ignoreOverTime, withDeletions);
    }

    /**
     * Combines buildDayClause with the optional filters and returns the matching visible lessons
     * as a Day for that date, sorted by start.
     */
    private Day querySubjects(long date, boolean ignoreOverTime, boolean withDeletions) {
        String where = "A." + buildDayClause(termId, date);

        // Keeps only lessons whose end is later than the current time from
        // CalendarUtils.getCurrentTime; that value must use the same units as subjectEnd.
        if (ignoreOverTime)
            where += " AND " + CalendarUtils.getCurrentTime() + "<subjectEnd";
        // Drops rows whose change type is exactly cancelled; rows with any other change type stay.
        if (!withDeletions)
            where += " AND subjectChangeType<>'cancelled'";

        Logger.log(context, "DatabaseTimetable.getSubjects", "Where: " + where);
        return Day.of(date, readSubjects(querySubjectRows(where, null, "subjectStart ASC", true), date));
    }

    /**
     * Collects seven consecutive days starting today. Each day goes through getDaySubjects, so
     * cancelled and finished lessons are included, and a weekly lesson appears once on each
     * matching day.
     */
    public Day getWeekSubjects() {
        Day items = Day.empty();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            items.addAllFrom(getDaySubjects(CalendarUtils.getDateKey(calendar.getTimeInMillis())));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return items;
    }

    /**
     * Returns one note for each lesson whose subjectDate equals this date itself, not the weekday
     * codes that buildDayClause adds, whose change type is longer than two characters and whose
     * subject name is visible. An onlyLaterThan of 0 or less disables the edit-time filter. The
     * inner join also drops lessons without a subject name row, and no term filter is applied.
     */
    public NoteList getDayChanges(long date, long onlyLaterThan) {
        List<Note> notes = new ArrayList<>();
        String where = "subjectDate" + "=" + date;
        if (onlyLaterThan > 0)
            where += " AND A.last_edit_time>" + onlyLaterThan;
        where += " AND subject_name_hidden=0";
        where += " AND length(subjectChangeType) > 2";
        Cursor cursor = database.rawQuery(
                "SELECT A._id, subjectChangeType, subject_name_name, subjectRoom, subjectStart FROM subject_Table A INNER JOIN subject_name_Table B ON (A.subject_name_id= B._id) WHERE "
                        + where + " ORDER BY subjectStart ASC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The note time is built from the date key, as text, and the lesson start.
            notes.add(new Note(
                    CalendarUtils.getTimeMillis(String.valueOf(date), cursor.getInt(cursor.getColumnIndex("subjectStart"))),
                    cursor.getString(cursor.getColumnIndex("subjectChangeType")),
                    cursor.getString(cursor.getColumnIndex("subject_name_name")),
                    cursor.getString(cursor.getColumnIndex("subjectRoom"))
            ));
            cursor.moveToNext();
        }
        cursor.close();
        return new NoteList(date, notes);
    }

    /**
     * Copies every subject name of one term into another, keeping short id, name and colour, but
     * makes each copy visible and gives it a new row key. Existing rows in the target term are not
     * checked, so a second call adds another copy. Lessons are not copied, and their name keys
     * still point at the source rows.
     */
    public void copySubjectNames(long fromTermId, long toTermId) {
        Cursor cursor = database.query(
                "subject_name_Table",
                SUBJECT_NAME_COLUMNS,
                "school_termID=" + fromTermId,
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentValues subject = new ContentValues();
            subject.put("school_termID", toTermId);
            subject.put("subject_name_id",
                    cursor.getString(cursor.getColumnIndex("subject_name_id")));
            subject.put("subject_name_name",
                    cursor.getString(cursor.getColumnIndex("subject_name_name")));
            subject.put("subject_name_color",
                    cursor.getString(cursor.getColumnIndex("subject_name_color")));
            subject.put("subject_name_hidden", 0);
            subject.put("last_edit_time", System.currentTimeMillis());
            database.insert("subject_name_Table", null, subject);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Copies every teacher of one term into another with new row keys. As in copySubjectNames, the
     * target term is not checked for existing rows, and lessons keep their old teacher keys.
     */
    public void copyTeachers(long fromTermId, long toTermId) {
        Cursor cursor = database.query(
                "teacher_table",
                TEACHER_COLUMNS,
                "school_termID=" + fromTermId,
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentValues teacher = new ContentValues();
            teacher.put("teacherName",
                    cursor.getString(cursor.getColumnIndex("teacherName")));
            teacher.put("teacherID",
                    cursor.getString(cursor.getColumnIndex("teacherID")));
            teacher.put("school_termID", toTermId);
            teacher.put("last_edit_time", System.currentTimeMillis());
            database.insert("teacher_table", null, teacher);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Runs a SELECT DISTINCT over the given columns and places the cursor on its first row; the
     * caller owns the cursor and must close it.
     */
    private Cursor queryDistinct(
            String table, String[] columns, String whereSoFar) {
        Cursor cursor = database.query(true, table, columns, whereSoFar,
                null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Finds the first visible, non-cancelled lesson from now on and returns its start and end in
     * milliseconds, or null if there is none. It checks today and then each following day, 14 days
     * at most. A subjectId of -1 or less searches all subject names.
     */
    public TimeRange getNextLesson(long subjectId) {
        Calendar calendar = Calendar.getInstance();
        TimeRange lessonTime = null;
        for (int countDays = 0; countDays < 14 && lessonTime == null; countDays++) {
            String where = "A." + buildDayClause(termId, CalendarUtils.getDateKey(calendar.getTimeInMillis()))
                    + " AND subjectChangeType<>'cancelled' AND subject_name_hidden=0";
            if (subjectId > -1) {
                where += " AND A.subject_name_id=" + subjectId;
            }
            // Lessons that have already started are skipped only on the first day; on later days
            // the earliest lesson is taken.
            if (countDays == 0) {
                where += " AND subjectStart>" + CalendarUtils.getCurrentTime();
            }
            // Although this is a left join, the subject_name_hidden=0 condition also drops lessons
            // without a name row, because that column is NULL for them.
            Cursor cursor = database.rawQuery(
                    "SELECT subjectStart, subjectEnd FROM subject_Table A LEFT JOIN subject_name_Table B ON (A.subject_name_id=B._id) WHERE "
                            + where + " ORDER BY subjectStart ASC"
                    , null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                // Uses the calendar day of the loop rather than subjectDate, so a weekly lesson
                // gets the concrete date on which it was found.
                String dateString = CalendarUtils.getDateKeyFormat().format(calendar.getTime());
                long timeStart = CalendarUtils.getTimeMillis(dateString, cursor.getInt(cursor.getColumnIndex("subjectStart")));
                long timeEnd = CalendarUtils.getTimeMillis(dateString, cursor.getInt(cursor.getColumnIndex("subjectEnd")));
                lessonTime = new TimeRange(timeStart, timeEnd);
            }
            cursor.close();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return lessonTime;
    }

    /**
     * Returns every lesson in every term, hidden or not, in no defined order. subjectDate is
     * passed as both the date and the selected date of each entry.
     */
    public Day getAllSubjects() {
        List<SchoolEntry> lessons = new ArrayList<>();
        Cursor cursor = database.rawQuery(
                "SELECT A._id AS SUBJECT_KEY, B._id AS SUBJECT_NAME_KEY, C._id AS TEACHER_KEY, B.subject_name_id, subject_name_name, subject_name_color, subjectDate, subjectStart, subjectEnd, subject_name_hidden, C.teacherID, teacherName, subjectRoom, subjectChangeType, subjectSyncId FROM subject_Table A LEFT JOIN subject_name_Table B ON (A.subject_name_id= B._id) LEFT JOIN teacher_table C ON (A.teacherID= C._id)"
                , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            lessons.add(new SchoolEntry(
                    cursor.getLong(cursor.getColumnIndex("SUBJECT_KEY")),
                    cursor.getLong(cursor.getColumnIndex("subjectSyncId")),
                    cursor.getInt(cursor.getColumnIndex("subjectStart")),
                    cursor.getInt(cursor.getColumnIndex("subjectEnd")),
                    cursor.getInt(cursor.getColumnIndex("subjectDate")),
                    cursor.getInt(cursor.getColumnIndex("subjectDate")),
                    cursor.getLong(cursor.getColumnIndex("SUBJECT_NAME_KEY")),
                    cursor.getString(cursor.getColumnIndex("subject_name_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_name")),
                    cursor.getString(cursor.getColumnIndex("subject_name_color")),
                    cursor.getLong(cursor.getColumnIndex("TEACHER_KEY")),
                    cursor.getString(cursor.getColumnIndex("teacherID")),
                    cursor.getString(cursor.getColumnIndex("subjectRoom")),
                    cursor.getString(cursor.getColumnIndex("teacherName")),
                    cursor.getString(cursor.getColumnIndex("subjectChangeType"))));
            cursor.moveToNext();
        }
        cursor.close();
        return Day.ofLessons(lessons);
    }

    /**
     * Runs the shared lesson select joined to the subject name and teacher rows, then appends the
     * caller's WHERE text, the optional hidden filter and the sort expression. The columns array
     * is passed to rawQuery as selection arguments, so it must match ? placeholders in where; all
     * callers here pass null. The caller receives the cursor, and readSubjects closes it.
     */
    private Cursor querySubjectRows(String where, String[] columns, String sortBy, boolean excludeHidden) {
        Log.i(DatabaseTimetable.class.getSimpleName(), where + " ORDER BY " + sortBy);
        // The aliases SUBJECT_KEY, SUBJECT_NAME_KEY and TEACHER_KEY keep the three _id columns
        // apart, because a plain _id would be ambiguous for getColumnIndex.
        return database.rawQuery(
                "SELECT A._id AS SUBJECT_KEY, B._id AS SUBJECT_NAME_KEY, C._id AS TEACHER_KEY, B.subject_name_id, subject_name_name, subject_name_color, subjectDate, subjectStart, subjectEnd, subject_name_hidden, C.teacherID, teacherName, subjectRoom, subjectChangeType, subjectSyncId FROM subject_Table A LEFT JOIN subject_name_Table B ON (A.subject_name_id= B._id) LEFT JOIN teacher_table C ON (A.teacherID= C._id) WHERE "
                        + where + ((excludeHidden) ? " AND subject_name_hidden=0" : "") + " ORDER BY " + sortBy, columns);
    }

    /**
     * Turns each joined row into a SchoolEntry and closes the cursor it was given. selectedDate is
     * stored in every entry as passed: the queried date for day views, -1 for single items and
     * subject lists.
     */
    private List<SchoolEntry> readSubjects(Cursor cursor, long selectedDate) {
        List<SchoolEntry> items = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SchoolEntry subject = new SchoolEntry(
                    cursor.getLong(cursor.getColumnIndex("SUBJECT_KEY")),
                    cursor.getInt(cursor.getColumnIndex("subjectSyncId")),
                    cursor.getInt(cursor.getColumnIndex("subjectStart")),
                    cursor.getInt(cursor.getColumnIndex("subjectEnd")),
                    cursor.getLong(cursor.getColumnIndex("subjectDate")),
                    selectedDate,
                    cursor.getLong(cursor.getColumnIndex("SUBJECT_NAME_KEY")),
                    cursor.getString(cursor.getColumnIndex("subject_name_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_name")),
                    cursor.getString(cursor.getColumnIndex("subject_name_color")),
                    cursor.getLong(cursor.getColumnIndex("TEACHER_KEY")),
                    cursor.getString(cursor.getColumnIndex("teacherID")),
                    cursor.getString(cursor.getColumnIndex("subjectRoom")),
                    cursor.getString(cursor.getColumnIndex("teacherName")),
                    cursor.getString(cursor.getColumnIndex("subjectChangeType")));
            // Each entry starts with a new, empty attachment list.
            subject.setAttachments(newEmptyList(subject.getGroupId(),
                    subject.getGroupId(), subject.getDate(), subject.getStartTime(), subject.getEndTime()));
            items.add(subject);
            cursor.moveToNext();
        }
        cursor.close();
        Logger.log(context, "DatabaseTimetable.getSubjectItemsFromCursor",
                "Date: " + selectedDate + ", Size: " + items.size());
        return items;
    }

    /**
     * Moves every lesson from one teacher key to another, in all terms, and stamps the edit time;
     * the source teacher row itself stays.
     */
    public void reassignSubjectsTeacher(long sourceTeacherId, long targetTeacherId) {
        ContentValues subject = new ContentValues();
        subject.put("teacherID", targetTeacherId);
        subject.put("last_edit_time", System.currentTimeMillis());
        database.update("subject_Table", subject, "teacherID=" + sourceTeacherId, null);
    }

    /**
     * Adds a manager entry for the current term, with start, end, reference type, reference id and
     * status in positions 2 to 6 of TIMETABLE_MANAGER_COLUMNS. Returns the row key, or -1 on
     * error.
     */
    public long insertTimetableManager(long start, long end, int refType, long refId, int status) {
        ContentValues entry = new ContentValues();
        entry.put(DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[1], termId);
        entry.put(DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[2], start);
        entry.put(DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[3], end);
        entry.put(DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[4], refType);
        entry.put(DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[5], refId);
        entry.put(DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[6], status);
        entry.put("last_edit_time", System.currentTimeMillis());
        return database.insert("timetableManager_Table", null, entry);
    }

    /**
     * Deletes the current term's entries with this reference id and status, whatever their
     * reference type. Returns true when at least one row was removed.
     */
    public boolean deleteTimetableManager(long refId, int status) {
        String where = DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[1] + "=" + termId
                + " AND " + DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[5] + "=" + refId
                + " AND " + DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[6] + "=" + status;
        return database.delete("timetableManager_Table", where, null) != 0;
    }

    /**
     * True when the current term has an entry for this reference id whose reference type is 0.
     */
    public boolean hasTimetableManagerRef(long refId) {
        String where = DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[1] + "=" + termId
                + " AND " + DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[5] + "=" + refId
                + " AND " + DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[4] + "=0";
        Cursor cursor = database.query("timetableManager_Table", new String[]{DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS[0]},
                where, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * The timetable manager entries (start and end) of the current term: all of them for -1,
     * otherwise the entry with that id.
     */
    public List<TimeRange> getTimetables(long managerId) {
        List<TimeRange> items = new ArrayList<>();
        // Term and id are bound as arguments, so the placeholders and the args array must stay in
        // step: one value for -1, two otherwise.
        String where = "school_termID=?" + (managerId == -1 ? "" : " AND _id=?");
        String[] args = managerId == -1 ? new String[]{String.valueOf(termId)}
                : new String[]{String.valueOf(termId), String.valueOf(managerId)};
        Cursor cursor = database.query("timetableManager_Table", TIMETABLE_MANAGER_COLUMNS,
                where, args, null, null, "tManager_start ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(new TimeRange(cursor.getLong(cursor.getColumnIndex("tManager_start")),
                    cursor.getLong(cursor.getColumnIndex("tManager_end"))));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Whether the subject has grades in the current term (they are kept in the SchoolDatabase).
     */
    public boolean hasGrades(long subjectId) {
        // Opens a separate SchoolDatabase on each call and closes it again. The result is true
        // when getGradesForSubject returns at least one entry for the key.
        SchoolDatabase grades = new SchoolDatabase(context);
        grades.openReadable(false);
        boolean hasGrades = grades.getGradesForSubject(subjectId).size() > 0;
        grades.close();
        return hasGrades;
    }

    private List<Attachment> newEmptyList(long itemId, long itemRefId, long date, int subjectStart, int subjectEnd) {
        return new ArrayList<>();
    }

    public Attachment newPlaceholder(long refId) {
        return new Attachment();
    }

    /**
     * Returns the full name or the short id of a subject name row, found by key, or defaultReturn
     * when the row is missing or hidden; no term filter applies.
     */
    public String getSubjectNameOrId(boolean fullName, long subject_name_id, String defaultReturn) {
        String where = "_id=" + subject_name_id;
        Cursor cursor = database.query(
                "subject_name_Table",
                SUBJECT_NAME_COLUMNS,
                where,
                null, null, null, null);
        cursor.moveToFirst();
        String querySelect;
        if (!cursor.isAfterLast() && cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) != 1) {
            querySelect = fullName ? "subject_name_name" : "subject_name_id";
            defaultReturn = cursor.getString(cursor.getColumnIndex(querySelect));
            cursor.close();
        } else cursor.close();
        return defaultReturn;
    }

    /**
     * Pass -1 as the colour or null as the name to keep the stored value. The edit time is always
     * set, so the update never has empty values. Returns the key when a row of the current term
     * changed, otherwise -1.
     */
    public long updateSubjectName(long subject_name_id, String subject_name, int subject_nameColor) {
        long updateCount;
        String where = "school_termID" + " = " + termId +
                " AND " + subject_name_id + "=_id";
        ContentValues data = new ContentValues();
        if (subject_nameColor != -1) data.put("subject_name_color", subject_nameColor);
        if (subject_name != null) data.put("subject_name_name", subject_name);
        data.put("last_edit_time", System.currentTimeMillis());
        updateCount = database.update("subject_name_Table", data, where, null);
        return (updateCount > 0) ? subject_name_id : -1;
    }

    /**
     * Sets the hidden flag of a current-term subject name and returns the number of rows changed,
     * which is 0 or 1 because _id is the key. Hidden names drop out of lesson views, getNextLesson
     * and getDayChanges.
     */
    public long setSubjectNameHidden(long subjectNameId, int isHidden) {
        String where = "school_termID" + " = " + termId +
                " AND " + subjectNameId + "=_id";
        ContentValues data = new ContentValues();
        data.put("subject_name_hidden", isHidden);
        data.put("last_edit_time", System.currentTimeMillis());
        return database.update("subject_name_Table", data, where, null);
    }

    /**
     * True when any lesson in any term refers to this name key, not counting lessons whose sync id
     * is -1.
     */
    public boolean isSubjectNameUsed(long subjectNameId) {
        Cursor cursor = database.query(
                "subject_Table",
                new String[]{"subject_name_id"},
                "subject_name_id=" + subjectNameId + " AND " + "subjectSyncId" + "<>-1",
                null, null, null, null);
        boolean isUsed = cursor.getCount() > 0;
        cursor.close();
        return isUsed;
    }

    /**
     * Checks all terms, not just the current one.
     */
    public boolean hasSubjectNames() {
        Cursor cursor = database.query(
                "subject_name_Table",
                new String[]{"_id"},
                null, null, null, null,
                null);
        boolean hasSubjectNames = cursor.getCount() > 0;
        cursor.close();
        return hasSubjectNames;
    }

    /**
     * Looks up a subject name by row key in any term and returns null when it is absent.
     */
    public Group getSubjectName(long keyId) {
        Group item;
        Cursor cursor = database.query("subject_name_Table", SUBJECT_NAME_COLUMNS,
                "_id=" + keyId, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            item = new Group(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_name")),
                    cursor.getString(cursor.getColumnIndex("subject_name_color")),
                    cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) == 1);
        } else item = null;
        cursor.close();
        return item;
    }

    /**
     * Looks up a subject name by short id in any term, with the id bound as an argument. When
     * several terms share the id, the first row returned wins.
     */
    public Group getSubjectNameByKey(String id) {
        Group item;
        Cursor cursor = database.query("subject_name_Table", SUBJECT_NAME_COLUMNS,
                "subject_name_id=?", new String[]{id}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            item = new Group(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_name")),
                    cursor.getString(cursor.getColumnIndex("subject_name_color")),
                    cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) == 1);
        } else item = null;
        cursor.close();
        return item;
    }

    /**
     * Visible names sort before hidden ones because the hidden flag is 0 or 1, and names then sort
     * by full name.
     */
    private List<Group> querySubjectNames(long termId, boolean hideHidden) {
        List<Group> items = new ArrayList<>();
        Cursor cursor = database.query("subject_name_Table", SUBJECT_NAME_COLUMNS,
                (hideHidden ? "subject_name_hidden=0 AND " : "")
                        + "school_termID" + " = "
                        + termId,
                null, null, null,
                "subject_name_hidden ASC, subject_name_name ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final Group item = new Group(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_name")),
                    cursor.getString(cursor.getColumnIndex("subject_name_color")),
                    cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) == 1);
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    public List<Group> getSubjectNames(boolean hideHidden) {
        return this.querySubjectNames(termId, hideHidden);
    }

    /**
     * Returns the key, short id and full name of the current term's subject names, sorted by full
     * name.
     */
    public List<NamedItem> getSubjectNameOptions(boolean hideHidden) {
        List<NamedItem> items = new ArrayList<>();
        Cursor cursor = database.query("subject_name_Table", new String[]{"_id", "subject_name_id", "subject_name_name"},
                "school_termID" + " = " + termId
                        + (hideHidden ? " AND subject_name_hidden=0" : ""), null, null, null,
                "subject_name_name ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NamedItem item = new NamedItem(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_name")));
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Returns only the hidden subject names of the current term, sorted by full name.
     */
    public List<NamedItem> getHiddenSubjectNames() {
        List<NamedItem> items = new ArrayList<>();
        Cursor cursor = database.query("subject_name_Table", new String[]{"_id", "subject_name_id", "subject_name_name"},
                "school_termID" + " = " + termId
                        + " AND subject_name_hidden=1", null, null, null,
                "subject_name_name ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NamedItem item = new NamedItem(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_id")),
                    cursor.getString(cursor.getColumnIndex("subject_name_name")));
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Deletes the name row and then every lesson in any term that refers to that key. The result
     * only reports whether the name row was deleted.
     */
    public boolean deleteSubjectName(long id) {
        boolean boolReturn = deleteById(id, "subject_name_Table", "_id");
        deleteById(id, "subject_Table", "subject_name_id");
        return boolReturn;
    }

    /**
     * Returns the current term's teachers sorted by name.
     */
    public List<NamedItem> getTeachers() {
        List<NamedItem> items = new ArrayList<>();
        Cursor cursor = database.query("teacher_table", TEACHER_COLUMNS,
                "school_termID" + " = " + termId,
                null, null, null,
                "teacherName ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NamedItem item = new NamedItem(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("teacherID")),
                    cursor.getString(cursor.getColumnIndex("teacherName")));
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Overwrites the short id and name of a teacher row by key, without checking that the id is
     * unique in its term.
     */
    public boolean updateTeacher(long id, String teacherId, String teacherName) {
        ContentValues teacher = new ContentValues();
        teacher.put("teacherID", teacherId);
        teacher.put("teacherName", teacherName);
        teacher.put("last_edit_time", System.currentTimeMillis());
        return database.update("teacher_table", teacher, "_id=" + id, null) != 0;
    }

    /**
     * True when any lesson in any term refers to this teacher key.
     */
    public boolean isTeacherUsed(long id) {
        Cursor cursor = database.query(
                "subject_Table",
                new String[]{"teacherID"},
                "teacherID=" + id,
                null, null, null, null);
        boolean isUsed = cursor.getCount() > 0;
        cursor.close();
        return isUsed;
    }

    /**
     * Looks up a teacher by row key in any term and returns null when it is absent.
     */
    public NamedItem getTeacher(long teacherId) {
        NamedItem item;
        Cursor cursor = database.query("teacher_table", TEACHER_COLUMNS,
                "_id=" + teacherId,
                null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            item = new NamedItem(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("teacherID")),
                    cursor.getString(cursor.getColumnIndex("teacherName")));
        } else item = null;
        cursor.close();
        return item;
    }

    /**
     * Returns all teachers of the current term except the given key, sorted by name.
     */
    public List<NamedItem> getOtherTeachers(long teacherId) {
        List<NamedItem> teachers = new ArrayList<>();
        Cursor cursor = database.query(
                "teacher_table",
                TEACHER_COLUMNS,
                "_id" + "<>" + teacherId + " AND "
                        + termId + "=school_termID",
                null, null, null, "teacherName ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NamedItem teacher = new NamedItem(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("teacherID")),
                    cursor.getString(cursor.getColumnIndex("teacherName")));
            teachers.add(teacher);
            cursor.moveToNext();
        }
        cursor.close();
        return teachers;
    }

    /**
     * Moves rows written while termId was -1 into the term newId in the teacher, subject name and
     * lesson tables; timetable manager entries are not changed.
     */
    void assignOrphanedRows(long newId) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("school_termID", newId);
        database.update("teacher_table", updateValues, "school_termID=-1", null);
        database.update("subject_name_Table", updateValues, "school_termID=-1", null);
        database.update("subject_Table", updateValues, "school_termID=-1", null);
    }

    /**
     * Deletes the term's teachers, subject names and lessons, while its timetable manager entries
     * stay. The parameter shadows the field, so any term can be removed.
     */
    public void deleteTerm(long termId) {
        String where = "school_termID=" + termId;
        database.delete("teacher_table", where, null);
        database.delete("subject_name_Table", where, null);
        database.delete("subject_Table", where, null);
    }

    /**
     * Removes every lesson stored under this subjectDate value in all terms. Passing a weekday
     * code removes that recurring pattern rather than a single date.
     */
    public void deleteDay(long day_id) {
        Logger.log(context, "DatabaseTimetable.deleteDayReference", "Date: " + day_id);
        deleteById(day_id, "subject_Table", "subjectDate");
    }

    /**
     * Table and column names are inserted into the SQL as given. Returns true when at least one
     * row was deleted.
     */
    public boolean deleteById(long id, String table, String rowName) {
        String where = rowName + "=" + id;
        return database.delete(table, where, null) != 0;
    }

    /**
     * Works like deleteById, but compares the column with a quoted text literal.
     */
    public boolean deleteByText(String id, String table, String rowName) {
        String where = rowName + "='" + escapeQuotes(id) + "'";
        return database.delete(table, where, null) != 0;
    }

    /**
     * Removes lessons that match both values, the same pair the version 19 upgrade writes when a
     * day value is above 10101.
     */
    public boolean deleteLegacyDays() {
        return database.delete("subject_Table",
                "subjectDate> 10101 AND subjectSyncId=21",
                null) != 0;
    }

    public void deleteRowsMatching(String table, String[] columns, String column) {
        deleteRowsWhere(table, columns, column, "school_termID=" + termId);
    }

    /**
     * Reads the distinct values of column within whereSoFar and deletes the rows for each value
     * one by one. column defaults to _id and must be among columns, or getColumnIndexOrThrow
     * throws.
     */
    private void deleteRowsWhere(String table, String[] columns, String column, String whereSoFar) {
        if (column == null) column = "_id";
        Cursor cursor = queryDistinct(table, columns, whereSoFar);
        int indexId = cursor.getColumnIndexOrThrow(column);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Row keys are unique, so the _id path deletes by key alone without repeating
            // whereSoFar.
            if (column.equals("_id")) {
                long itemId = cursor.getLong(indexId);
                deleteById(itemId, table, column);
            } else {
                String text = cursor.getString(indexId);
                // Text values are bound as arguments, so quotes in them need no escaping here.
                database.delete(table, whereSoFar + " AND " + column + "=?", new String[]{text});
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Doubles each single quote so the text can sit inside a SQL string literal, so it's becomes
     * it''s. Null text throws a NullPointerException.
     */
    private String escapeQuotes(String text) {
        return text.replaceAll("'", "''");
    }

    /**
     * Opens timetableDataBase at schema version 20 and creates or migrates its four tables. It is
     * an inner class, so the upgrade can use escapeQuotes and the outer context.
     */
    private class TimetableOpenHelper extends SQLiteOpenHelper {

        TimetableOpenHelper(Context context) {
            super(context, "timetableDataBase", null, 20);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates the four tables for a new install. last_edit_time defaults to -1 except in
            // timetableManager_Table, where every insert must supply it.
            db.execSQL("create table teacher_table (_id integer primary key autoincrement, teacherID text not null, "
                    + "school_termID integer not null, teacherName text not null, last_edit_time INTEGER NOT NULL DEFAULT -1);");
            db.execSQL("create table subject_name_Table (_id integer primary key autoincrement, subject_name_id text not null, "
                    + "school_termID integer not null, subject_name_name text not null, subject_name_hidden integer not null, "
                    + "subject_name_color text not null, last_edit_time INTEGER NOT NULL DEFAULT -1);");
            db.execSQL("create table subject_Table (_id integer primary key autoincrement, school_termID integer not null, "
                    + "subjectSyncId integer not null, subjectDate integer not null, subjectStart integer not null, subjectEnd integer not null, subject_name_id text not null, "
                    + "teacherID text not null, subjectRoom text not null, subjectChangeType text not null, last_edit_time INTEGER NOT NULL DEFAULT -1);");
            db.execSQL("create table timetableManager_Table(_id integer primary key autoincrement, school_termID integer not null, "
                    + "tManager_start integer not null, tManager_end integer not null, tManager_ref text not null, tManager_refId integer not null, tManager_status integer not null, last_edit_time integer not null);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Case 18 has no break and falls through into case 19, so a version 18 database runs
            // both migrations in order. Any other old version drops all four tables and starts
            // empty.
            switch (oldVersion) {
                case 18:
                    // Rebuilds the teacher table with only the listed columns. Copied rows get new
                    // autoincrement keys, and the remapping steps below rely on those keys.
                    db.execSQL("create table teacherTemp (_id integer primary key autoincrement, teacherID text not null, "
                            + "school_termID integer not null, teacherName text not null);");
                    db.execSQL("INSERT INTO teacherTemp(teacherID, school_termID, teacherName)" +
                            " SELECT teacherID, school_termID, teacherName" +
                            " FROM teacher_table;");
                    db.execSQL("DROP TABLE IF EXISTS teacher_table");
                    db.execSQL("ALTER TABLE teacherTemp RENAME TO teacher_table");
                    db.execSQL("create table subjectNameTemp (_id integer primary key autoincrement, subject_name_id text not null, "
                            + "school_termID integer not null, subject_name_name text not null, subject_name_hidden integer not null, "
                            + "subject_name_color text not null);");
                    db.execSQL("INSERT INTO subjectNameTemp(" +
                            " subject_name_id, school_termID, subject_name_name, subject_name_hidden, subject_name_color)" +
                            " SELECT subject_name_id, school_termID, subject_name_name, subject_name_hidden, subject_name_color" +
                            " FROM subject_name_Table;");
                    db.execSQL("DROP TABLE IF EXISTS subject_name_Table");
                    db.execSQL("ALTER TABLE subjectNameTemp RENAME TO subject_name_Table");
                    db.execSQL("create table subjectTemp (_id integer primary key autoincrement, school_termID integer not null, "
                            + "day_id integer not null,  lesson_id integer not null, subject_name_id integer not null, "
                            + "teacherID integer not null, subjectRoom text not null, subjectChangeType text not null);");

                    // Replace textual teacher ids in subjects by the teacher row keys
                    Cursor cursor = db.query("teacher_table",
                            TEACHER_COLUMNS,
                            null, null, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Each lesson that refers to this teacher's short id is rewritten to the
                        // teacher's new row key.
                        String where = "teacherID=" + "'" + escapeQuotes(cursor.getString(cursor.getColumnIndex("teacherID"))) + "'";
                        ContentValues value = new ContentValues();
                        value.put("teacherID", cursor.getLong(cursor.getColumnIndex("_id")));
                        db.update("subject_Table", value, where, null);
                        cursor.moveToNext();
                    }
                    cursor.close();

                    // Replace textual subject name ids by the subject name row keys
                    cursor = db.query(
                            "subject_name_Table",
                            SUBJECT_NAME_COLUMNS,
                            null, null, null, null, null);
                    // Grades in SchoolDatabase also referred to subject names by short id, so the
                    // same loop remaps them to the new keys.
                    SchoolDatabase databaseManagerNew = new SchoolDatabase(context);
                    databaseManagerNew.openWritable();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String where = "subject_name_id=" + "'"
                                + escapeQuotes(cursor.getString(cursor.getColumnIndex("subject_name_id"))) + "'";
                        ContentValues value = new ContentValues();
                        value.put("subject_name_id", cursor.getLong(cursor.getColumnIndex("_id")));
                        db.update("subject_Table", value, where, null);
                        databaseManagerNew.updateSubjectReferences(cursor.getString(cursor.getColumnIndex("subject_name_id")), cursor.getLong(cursor.getColumnIndex("_id")));
                        cursor.moveToNext();
                    }
                    databaseManagerNew.close();
                    cursor.close();

                    // The lesson rows are copied into the new layout only after both key
                    // remappings have run.
                    db.execSQL("INSERT INTO subjectTemp(school_termID, day_id, lesson_id, subject_name_id, teacherID, subjectRoom, subjectChangeType)" +
                            " SELECT school_termID, day_id, lesson_id, subject_name_id, teacherID, subjectRoom, subjectChangeType" +
                            " FROM subject_Table;");
                    db.execSQL("DROP TABLE IF EXISTS subject_Table");
                    db.execSQL("ALTER TABLE subjectTemp RENAME TO subject_Table");

                    db.execSQL("DROP TABLE IF EXISTS week_Table");
                case 19:
                    // Existing rows receive -1 in the new columns through the column defaults.
                    db.execSQL("ALTER TABLE subject_Table ADD COLUMN subjectSyncId INTEGER NOT NULL DEFAULT -1");
                    db.execSQL("ALTER TABLE subject_name_Table ADD COLUMN last_edit_time INTEGER NOT NULL DEFAULT -1");
                    db.execSQL("ALTER TABLE teacher_table ADD COLUMN last_edit_time INTEGER NOT NULL DEFAULT -1");

                    // day_Table maps its row keys to day values, and each lesson's day_id, which
                    // holds such a key, is replaced by the mapped value.
                    cursor = db.query("day_Table", new String[]{"_id", "day_id"},
                            null, null, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long date = cursor.getLong(cursor.getColumnIndex("day_id"));
                        ContentValues value = new ContentValues();
                        // Values above 10101 are kept and their lessons get sync id 21. Values
                        // below 10 gain 10 and values from 10 to 19 lose 10, so 3 becomes 13 and
                        // 13 becomes 3.
                        if (date > 10101) value.put("subjectSyncId", 21);
                        else if (date < 10) date += 10;
                        else if (date < 20) date -= 10;
                        value.put("day_id", date);
                        db.update("subject_Table", value, "day_id =" + cursor.getLong(cursor.getColumnIndex("_id")), null);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // New lesson layout: day_id becomes subjectDate, and lesson_id is written into
                    // both start and end until the loop below replaces it.
                    db.execSQL("create table subjectTemp (_id integer primary key autoincrement, school_termID integer not null, "
                            + "subjectSyncId integer not null, subjectDate integer not null, subjectStart integer not null, subjectEnd integer not null, subject_name_id integer not null, "
                            + "teacherID integer not null, subjectRoom text not null, subjectChangeType text not null, last_edit_time INTEGER NOT NULL DEFAULT -1);");
                    db.execSQL("INSERT INTO subjectTemp(school_termID, subjectSyncId, subjectDate, subjectStart, subjectEnd, subject_name_id, teacherID, subjectRoom, subjectChangeType)" +
                            " SELECT school_termID, subjectSyncId, day_id, lesson_id, lesson_id, subject_name_id, teacherID, subjectRoom, subjectChangeType" +
                            " FROM subject_Table;");
                    // Lesson ids were copied into start and end; replace them with the lesson times
                    cursor = db.query("lesson_table", new String[]{"_id", "lesson_id", "lesson_start", "lesson_end"},
                            null, null, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ContentValues value = new ContentValues();
                        // A lesson row whose start equals this lesson_table key, say 2, gets that
                        // lesson's start and end, say 480 and 525.
                        value.put("subjectStart", cursor.getInt(cursor.getColumnIndex("lesson_start")));
                        value.put("subjectEnd", cursor.getInt(cursor.getColumnIndex("lesson_end")));
                        db.update("subjectTemp", value, "subjectStart=" + cursor.getLong(cursor.getColumnIndex("_id")), null);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    db.execSQL("DROP TABLE IF EXISTS lesson_table");
                    db.execSQL("DROP TABLE IF EXISTS subject_Table");
                    db.execSQL("ALTER TABLE subjectTemp RENAME TO subject_Table");
                    db.execSQL("DROP TABLE IF EXISTS changes_Table");
                    db.execSQL("DROP TABLE IF EXISTS day_Table");
                    // Creates the manager table, which the version 18 and 19 schemas lack.
                    db.execSQL("create table timetableManager_Table(_id integer primary key autoincrement, school_termID integer not null, "
                            + "tManager_start integer not null, tManager_end integer not null, tManager_ref text not null, tManager_refId integer not null, tManager_status integer not null, last_edit_time integer not null);");
                    break;
                default:
                    // Databases from any other old version lose all their data: all four tables
                    // are dropped and recreated empty.
                    db.execSQL("DROP TABLE IF EXISTS subject_Table");
                    db.execSQL("DROP TABLE IF EXISTS teacher_table");
                    db.execSQL("DROP TABLE IF EXISTS subject_name_Table");
                    db.execSQL("DROP TABLE IF EXISTS timetableManager_Table");
                    onCreate(db);
                    break;
            }
        }
    }
}
