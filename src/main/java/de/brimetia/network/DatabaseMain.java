/*
 * Stores tasks with their notes, events, and timetable periods with their subjects in a local
 * SQLite database, and turns query rows into the list item objects used elsewhere in the app. A
 * DatabaseMain wraps a private SQLiteOpenHelper that creates the five tables and, on an upgrade,
 * drops and recreates them. Callers must call open before any insert, query or delete, because
 * open sets the shared database handle, and close when done. Tasks and events are looked up by
 * their own row id, while deletes and the timetable join match on the HANDSET_SYNC_ID column.
 */
package de.brimetia.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.brimetia.network.list.EventItem;
import de.brimetia.network.list.NoteItem;
import de.brimetia.network.list.PeriodItem;
import de.brimetia.network.list.SubjectItem;
import de.brimetia.network.list.TaskItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseMain{
    /**
     * Table and column names shared by the create statements, the key arrays and every query;
     * changing one changes the schema, which an existing database only picks up through onUpgrade
     * after a DATABASE_VERSION increase.
     */
    public static final String
            TABLE_NOTES = "noteTable",
            NOTE_TITLE = "note_title",
            NOTE_TASK_REF_ID = "note_task_ref_id",
            NOTE_ORDER_POSITION = "note_order",
            NOTE_CHECKED_TIME = "note_checkedTime",
            NOTE_EDITED_TIME = "note_editedTime",
            TABLE_TASKS = "taskTable",
            TASK_TITLE = "task_title",
            TASK_SUBJECT = "task_subject",
            TASK_TIMESTAMP = "task_timestamp",
            TASK_STATUS = "task_status",
            TASK_COLOR = "task_color",
            TASK_PRIORITY = "task_priority",
            TASK_DETAILS = "task_details",
            TABLE_EVENT = "eventTable",
            EVENT_SUBJECT = "event_subject",
            EVENT_COLOR = "event_color",
            EVENT_TITLE = "event_title",
            EVENT_LOCATION = "event_location",
            EVENT_DESCRIPTION = "event_description",
            EVENT_START_TIME = "event_start_time",
            EVENT_END_TIME = "event_end_time",
            EVENT_ALL_DAY = "event_all_day",
            HANDSET_SYNC_ID = "handset_sync_id",
            LAST_EDIT_TIMESTAMP = "last_edit_timestamp",
            KEY_ROW_ID = "_id",
            TABLE_TIMETABLE_SUBJECTS = "tableTimetableSubjects",
            TIMETABLE_SUBJECTS_NAME = "timetable_subjects_name",
            TIMETABLE_SUBJECTS_COLOR = "timetable_subjects_color",
            TABLE_TIMETABLE = "tableTimetable",
            TIMETABLE_DATE = "timetable_date",
            TIMETABLE_START = "timetable_start",
            TIMETABLE_END = "timetable_end",
            TIMETABLE_SUBJECT_ID = "timetable_subject_id",
            TIMETABLE_TEACHER = "timetable_teacher",
            TIMETABLE_ROOM = "timetable_room",
            TIMETABLE_CHANGE_TYPE = "timetable_change_type";


    /**
     * The subject sync id is the integer primary key, so it is the SQLite row id and no two
     * subjects can share it; a duplicate insert fails and insert returns -1.
     */
    private static final String TIMETABLE_SUBJECTS_CREATE_SQL =
            "create table " + TABLE_TIMETABLE_SUBJECTS + "( " + HANDSET_SYNC_ID + " integer primary key, " +
                    TIMETABLE_SUBJECTS_NAME + " text not null, "+ TIMETABLE_SUBJECTS_COLOR + " integer not null, " +
                    LAST_EDIT_TIMESTAMP + " integer not null);";

    /**
     * Each timetable row is one subject slot on one day; its subject id points at a subject's sync
     * id, and getTimetableForToday queries the date column with an eight-digit yyyyMMdd number.
     */
    private static final String TIMETABLE_CREATE_SQL =
            "create table " + TABLE_TIMETABLE + "( " + HANDSET_SYNC_ID + " integer unique, " +
                    TIMETABLE_DATE + " integer not null, "+ TIMETABLE_START + " integer not null, "+
                    TIMETABLE_END + " integer not null, "+ TIMETABLE_SUBJECT_ID + " integer not null, "+
                    TIMETABLE_TEACHER + " text, "+ TIMETABLE_ROOM + " text, "+
                    TIMETABLE_CHANGE_TYPE + " text, "+ LAST_EDIT_TIMESTAMP + " integer not null, " +
                    " FOREIGN KEY ("+TIMETABLE_SUBJECT_ID+") REFERENCES "+TABLE_TIMETABLE_SUBJECTS+"("+HANDSET_SYNC_ID+")"+
                    ");";

    /**
     * Tasks have their own autoincrement _id, which getTask looks up, next to a separate unique
     * sync id.
     */
    private static final String TASK_CREATE_SQL =
            "create table " + TABLE_TASKS + " (" + KEY_ROW_ID + " integer primary key autoincrement, " +
                    HANDSET_SYNC_ID + " integer unique, " + TASK_TITLE + " text not null, " + TASK_SUBJECT +
                    " text, " + TASK_TIMESTAMP + " integer not null, " + TASK_STATUS +
                    " integer not null, " + TASK_COLOR + " integer not null, " +TASK_PRIORITY +
                    " integer not null, " + TASK_DETAILS + " text not null, " +
                    LAST_EDIT_TIMESTAMP + " integer not null);";

    /**
     * Events follow the task layout: an autoincrement _id for lookups plus a unique sync id, with
     * the all-day flag stored as the integer 1 or 0.
     */
    private static final String EVENTS_CREATE_SQL =
            "create table " + TABLE_EVENT + " (" + KEY_ROW_ID + " integer primary key autoincrement, " +
                    HANDSET_SYNC_ID + " integer unique, " + EVENT_SUBJECT + " text, " + EVENT_COLOR +
                    " integer not null, " + EVENT_TITLE + " text not null, " + EVENT_LOCATION +
                    " text not null, " + EVENT_DESCRIPTION + " text not null, " +EVENT_START_TIME +
                    " integer not null, " + EVENT_END_TIME + " integer not null, " +EVENT_ALL_DAY +
                    " integer not null, " + LAST_EDIT_TIMESTAMP + " integer not null);";

    /**
     * Notes have no row id column and no last-edit column; they are found through their task
     * reference and identified by their sync id.
     */
    private static final String NOTE_CREATE_SQL =
            "create table " + TABLE_NOTES + "( " + HANDSET_SYNC_ID + " integer unique, " + NOTE_TITLE + " text not null, " +
                    NOTE_TASK_REF_ID + " integer not null, " + NOTE_ORDER_POSITION + " integer not null, " +
                    NOTE_EDITED_TIME + " integer not null, " + NOTE_CHECKED_TIME + " integer not null);";

    public static final String DATABASE_NAME = "wearDataBase";
    /**
     * Raising this number makes onUpgrade drop every table on the next open, losing all stored
     * rows.
     */
    public static final int DATABASE_VERSION = 6;

    /**
     * Column lists passed to query; the readers look each column up by name, so every array must
     * contain all the columns its matching reader asks for.
     */
    public static final String[]
            TIMETABLE_SUBJECTS_KEYS = new String[]{HANDSET_SYNC_ID, TIMETABLE_SUBJECTS_NAME,
            TIMETABLE_SUBJECTS_COLOR, LAST_EDIT_TIMESTAMP},
            TIMETABLE_KEYS = new String[]{HANDSET_SYNC_ID, TIMETABLE_DATE, TIMETABLE_START,
                    TIMETABLE_END, TIMETABLE_SUBJECT_ID, TIMETABLE_TEACHER, TIMETABLE_ROOM,
                    TIMETABLE_CHANGE_TYPE, LAST_EDIT_TIMESTAMP},
            NOTE_KEYS = new String[]{HANDSET_SYNC_ID, NOTE_TITLE, NOTE_TASK_REF_ID, NOTE_ORDER_POSITION,
                    NOTE_CHECKED_TIME, NOTE_EDITED_TIME},
            TASK_KEYS = new String[]{KEY_ROW_ID,HANDSET_SYNC_ID, TASK_TITLE, TASK_SUBJECT,
                    TASK_TIMESTAMP, TASK_STATUS, TASK_COLOR, TASK_PRIORITY, TASK_DETAILS,
                    LAST_EDIT_TIMESTAMP},
            EVENTS_KEYS = new String[]{KEY_ROW_ID, HANDSET_SYNC_ID, EVENT_SUBJECT, EVENT_COLOR,
                    EVENT_TITLE, EVENT_LOCATION, EVENT_DESCRIPTION, EVENT_START_TIME, EVENT_END_TIME,
                    EVENT_ALL_DAY, LAST_EDIT_TIMESTAMP};
    /**
     * Set only by open; every data method uses it, so each of them must be called after open.
     */
    private SQLiteDatabase dataBase;
    private DatabaseHelper mDBHelper;

    public DatabaseMain(Context ctx){
        this.mDBHelper = new DatabaseHelper(ctx);
    }

    /**
     * Opens or creates the database through the helper, which first runs onCreate or onUpgrade
     * when needed; returns this so construction and opening can be chained.
     */
    public DatabaseMain open() {
        this.dataBase = mDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database; dataBase still points at it, so open must run again before
     * further use.
     */
    public void close() {
        this.mDBHelper.close();
    }

    /**
     * Inserts one subject slot of one period; start and end are later compared exactly when
     * periods are grouped, so slots of the same period need identical values. Returns the new row
     * id, or -1 if the insert fails, for example on a duplicate sync id.
     */
    public long insertTimetable(long handHeld_ID, long timetable_date,
                            int timetable_start , int timetable_end, long timetable_subject_ID,
                            String timetable_teacher, String timetable_room,
                            String timetable_change_type) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(HANDSET_SYNC_ID, handHeld_ID);
        initialValues.put(TIMETABLE_DATE, timetable_date);
        initialValues.put(TIMETABLE_START, timetable_start);
        initialValues.put(TIMETABLE_END, timetable_end);
        initialValues.put(TIMETABLE_SUBJECT_ID,timetable_subject_ID);
        initialValues.put(TIMETABLE_TEACHER,timetable_teacher);
        initialValues.put(TIMETABLE_ROOM,timetable_room);
        initialValues.put(TIMETABLE_CHANGE_TYPE,timetable_change_type);
        initialValues.put(LAST_EDIT_TIMESTAMP, System.currentTimeMillis());
        return this.dataBase.insert(TABLE_TIMETABLE, null, initialValues);
    }

    public List<PeriodItem> getTimetableForToday(){
        // Today's local date as yyyyMMdd digits parsed to a long, so later days give larger
        // numbers; Locale.US keeps the digits ASCII so parseLong accepts them.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        long dateLong = Long.parseLong(dateFormat.format(new Date()));
        return getTimetableForDate(dateLong);
    }

    public List<PeriodItem> getTimetableForDate(long date){
        // Returns the day's periods in start-time order, each holding one SubjectItem per
        // timetable row in that slot, or an empty list when the day has no rows. The left join
        // keeps timetable rows whose subject id matches no subject, and their name and color come
        // back null.
        List<PeriodItem> periodItems = new ArrayList<>();
        // selects all periods in order (line by line) from given day
        Cursor cursor = this.dataBase.rawQuery(
                "SELECT A."+HANDSET_SYNC_ID+", "+TIMETABLE_SUBJECTS_NAME+", "+TIMETABLE_SUBJECTS_COLOR+", " +
                        "B."+HANDSET_SYNC_ID +", "+TIMETABLE_DATE+ ", " +TIMETABLE_START+", "+
                        TIMETABLE_END+", "+ TIMETABLE_SUBJECT_ID+", "+
                        TIMETABLE_TEACHER+", "+TIMETABLE_ROOM+", "+TIMETABLE_CHANGE_TYPE+
                        " FROM "+ TABLE_TIMETABLE+" A "+
                        "LEFT JOIN " + TABLE_TIMETABLE_SUBJECTS +" B " +
                        "ON "+TIMETABLE_SUBJECT_ID+"="+"B."+HANDSET_SYNC_ID +" WHERE " +
                        TIMETABLE_DATE +"="+date+
                        " ORDER BY "+ TIMETABLE_START +" ASC", null

        );
        // rows with the same start and end time are grouped into one period
        PeriodItem currentPeriod = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            // A new period starts when the row's start or end differs from the current period;
            // rows are only compared with the one just before. Example: rows (800,845), (800,845),
            // (850,935) give two periods, the first with two subjects.
            if(currentPeriod == null || currentPeriod.getStartTime() != cursor.getLong(cursor.getColumnIndex(
                    TIMETABLE_START)) || (currentPeriod.getEndTime() != cursor.getLong(cursor.getColumnIndex(TIMETABLE_END))))
            {
                // A period is stored only when the next one begins, so the last one is added after
                // the loop.
                if(currentPeriod != null){
                    periodItems.add(currentPeriod);
                }
                currentPeriod = new PeriodItem(cursor.getInt(cursor.getColumnIndex(TIMETABLE_START)),
                        cursor.getInt(cursor.getColumnIndex(TIMETABLE_END)));
            }
            // Positions 0 and 3 are used because both sync id columns share one name, which
            // getColumnIndex cannot tell apart; position 0 is the timetable row's id and 3 the
            // subject's.
            currentPeriod.addSubjectItem(new SubjectItem(
                    cursor.getLong(0),
                    cursor.getLong(3),
                    cursor.getString(cursor.getColumnIndex(TIMETABLE_SUBJECTS_NAME)),
                    cursor.getString(cursor.getColumnIndex(TIMETABLE_SUBJECTS_COLOR)),
                    cursor.getString(cursor.getColumnIndex(TIMETABLE_TEACHER)),
                    cursor.getString(cursor.getColumnIndex(TIMETABLE_ROOM)),
                    cursor.getString(cursor.getColumnIndex(TIMETABLE_CHANGE_TYPE))
            ));

            cursor.moveToNext();
        }
        if(currentPeriod != null){
            periodItems.add(currentPeriod);
        }
        cursor.close();
        return periodItems;
    }

    /**
     * Stores a subject under the given sync id, which timetable rows reference through their
     * subject id; returns -1 if a subject with that id already exists.
     */
    public long insertTimetableSubject(long handHeld_ID ,String timetable_subjects_name,int timetable_subjects_color) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(HANDSET_SYNC_ID, handHeld_ID);
        initialValues.put(TIMETABLE_SUBJECTS_NAME, timetable_subjects_name);
        initialValues.put(TIMETABLE_SUBJECTS_COLOR, timetable_subjects_color);
        initialValues.put(LAST_EDIT_TIMESTAMP, System.currentTimeMillis());
        return this.dataBase.insert(TABLE_TIMETABLE_SUBJECTS, null, initialValues);
    }

    /**
     * Attaches a note to a task through note_task_ref_ID, which getNotes compares with the task's
     * id; a checked time of -1 puts the note ahead of the others when notes are read.
     */
    public long insertNote(long handHeld_ID, String note_title, long note_task_ref_ID,
                       int note_order, long note_editedTime, long note_checkedTime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(HANDSET_SYNC_ID, handHeld_ID);
        initialValues.put(NOTE_TITLE, note_title);
        initialValues.put(NOTE_TASK_REF_ID, note_task_ref_ID);
        initialValues.put(NOTE_ORDER_POSITION, note_order);
        initialValues.put(NOTE_EDITED_TIME, note_editedTime);
        initialValues.put(NOTE_CHECKED_TIME, note_checkedTime);
        return this.dataBase.insert(TABLE_NOTES, null, initialValues);
    }

    /**
     * Stores a task with the current time as its last-edit stamp and returns the new autoincrement
     * row id, the value getTask looks up, or -1 on failure.
     */
    public long insertTask(long handHeld_ID, String task_title , String task_subject,
                           long task_timestamp, int task_color, int task_priority, int task_status,
                           String task_details) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(HANDSET_SYNC_ID, handHeld_ID);
        initialValues.put(TASK_TITLE, task_title);
        initialValues.put(TASK_SUBJECT, task_subject);
        initialValues.put(TASK_TIMESTAMP, task_timestamp);
        initialValues.put(TASK_STATUS, task_status);
        initialValues.put(TASK_COLOR, task_color);
        initialValues.put(TASK_PRIORITY, task_priority);
        initialValues.put(TASK_DETAILS, task_details);
        initialValues.put(LAST_EDIT_TIMESTAMP, System.currentTimeMillis());
        return this.dataBase.insert(TABLE_TASKS, null, initialValues);
    }

    /**
     * Looks the task up by row id, not sync id, and fills in its notes with a second query;
     * returns null when no row matches.
     */
    public TaskItem getTask(long rowId) {
        TaskItem taskItem = null;
        Cursor cursor = this.dataBase.query(TABLE_TASKS, TASK_KEYS,  KEY_ROW_ID + "=" + rowId,
                null, null, null, null);

        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            taskItem = new TaskItem(cursor.getLong(cursor.getColumnIndex(KEY_ROW_ID)),
                    cursor.getString(cursor.getColumnIndex(TASK_TITLE)),
                    cursor.getLong(cursor.getColumnIndex(TASK_TIMESTAMP)),
                    cursor.getInt(cursor.getColumnIndex(TASK_COLOR)),
                    cursor.getString(cursor.getColumnIndex(TASK_SUBJECT)),
                    cursor.getString(cursor.getColumnIndex(TASK_DETAILS)),
                    cursor.getInt(cursor.getColumnIndex(TASK_PRIORITY)),
                    cursor.getInt(cursor.getColumnIndex(TASK_STATUS)));
            taskItem.setNoteItems(getNotes(taskItem.getId()));
        }
        cursor.close();
        return taskItem;
    }
    /**
     * Returns every task ordered by status, then priority, then timestamp, all ascending; each
     * task runs its own notes query, so N tasks cost N+1 queries.
     */
    public List<TaskItem> getTasks() {
        List<TaskItem> items = new ArrayList<>();
        Cursor cursor = this.dataBase.query(TABLE_TASKS, TASK_KEYS, null, null, null, null,
                TASK_STATUS+" ASC, "+TASK_PRIORITY+" ASC, " + TASK_TIMESTAMP + " ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TaskItem taskItem = new TaskItem(cursor.getLong(cursor.getColumnIndex(KEY_ROW_ID)),
                    cursor.getString(cursor.getColumnIndex(TASK_TITLE)),
                    cursor.getLong(cursor.getColumnIndex(TASK_TIMESTAMP)),
                    cursor.getInt(cursor.getColumnIndex(TASK_COLOR)),
                    cursor.getString(cursor.getColumnIndex(TASK_SUBJECT)),
                    cursor.getString(cursor.getColumnIndex(TASK_DETAILS)),
                    cursor.getInt(cursor.getColumnIndex(TASK_PRIORITY)),
                    cursor.getInt(cursor.getColumnIndex(TASK_STATUS)));
            taskItem.setNoteItems(getNotes(taskItem.getId()));
            items.add(taskItem);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Rows whose checked time is -1 come first, because the comparison yields 1 for them and the
     * sort is descending; inside each group notes follow their order position. Each NoteItem takes
     * its id from the sync id column.
     */
    private List<NoteItem> getNotes(long taskId) {
        List<NoteItem> items = new ArrayList<>();
        Cursor cursor = this.dataBase.query(TABLE_NOTES, NOTE_KEYS, NOTE_TASK_REF_ID + "=" + taskId,
                null, null, null, "(" + NOTE_CHECKED_TIME + "=-1) DESC, " + NOTE_ORDER_POSITION + " ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(new NoteItem(cursor.getLong(cursor.getColumnIndex(HANDSET_SYNC_ID)),
                    cursor.getString(cursor.getColumnIndex(NOTE_TITLE)),
                    cursor.getInt(cursor.getColumnIndex(NOTE_ORDER_POSITION)),
                    cursor.getLong(cursor.getColumnIndex(NOTE_EDITED_TIME)),
                    cursor.getLong(cursor.getColumnIndex(NOTE_CHECKED_TIME))
            ));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Stores an event with the all-day flag as 1 or 0; getEvent and getEvents read it back as true
     * only for 1. Returns the row id, or -1 on failure.
     */
    public long insertEvent(long handHeld_ID , String event_title, int event_color, long event_start_time,
                        long event_end_time, String event_location, boolean event_all_day,
                        String event_subject, String event_description) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(HANDSET_SYNC_ID, handHeld_ID);
        initialValues.put(EVENT_SUBJECT, event_subject);
        initialValues.put(EVENT_COLOR, event_color);
        initialValues.put(EVENT_TITLE, event_title);
        initialValues.put(EVENT_LOCATION, event_location);
        initialValues.put(EVENT_DESCRIPTION, event_description);
        initialValues.put(EVENT_START_TIME, event_start_time);
        initialValues.put(EVENT_END_TIME, event_end_time);
        initialValues.put(EVENT_ALL_DAY, (event_all_day)? 1: 0);
        initialValues.put(LAST_EDIT_TIMESTAMP, System.currentTimeMillis());
        return this.dataBase.insert(TABLE_EVENT, null, initialValues);
    }

    /**
     * Looks the event up by row id; returns null when none matches.
     */
    public EventItem getEvent(long rowId) {
        EventItem eventItem = null;
        Cursor cursor = this.dataBase.query(TABLE_EVENT, EVENTS_KEYS, KEY_ROW_ID + "=" + rowId, null,
                null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            eventItem = new EventItem(cursor.getLong(cursor.getColumnIndex(KEY_ROW_ID)),
                    cursor.getString(cursor.getColumnIndex(EVENT_TITLE)),
                    cursor.getInt(cursor.getColumnIndex(EVENT_COLOR)),
                    cursor.getString(cursor.getColumnIndex(EVENT_SUBJECT)),
                    cursor.getString(cursor.getColumnIndex(EVENT_DESCRIPTION)),
                    cursor.getString(cursor.getColumnIndex(EVENT_LOCATION)),
                    cursor.getLong(cursor.getColumnIndex(EVENT_START_TIME)),
                    cursor.getLong(cursor.getColumnIndex(EVENT_END_TIME)),
                    cursor.getInt(cursor.getColumnIndex(EVENT_ALL_DAY)) == 1);
        }
        cursor.close();
        return eventItem;
    }

    public List<EventItem> getEvents() {
        List<EventItem> items = new ArrayList<>();
        // The empty order clause asks for no sorting, so events come back in whatever order SQLite
        // returns them.
        Cursor cursor = this.dataBase.query(TABLE_EVENT, EVENTS_KEYS, null, null, null, null,"");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(new EventItem(cursor.getLong(cursor.getColumnIndex(KEY_ROW_ID)),
                    cursor.getString(cursor.getColumnIndex(EVENT_TITLE)),
                    cursor.getInt(cursor.getColumnIndex(EVENT_COLOR)),
                    cursor.getString(cursor.getColumnIndex(EVENT_SUBJECT)),
                    cursor.getString(cursor.getColumnIndex(EVENT_DESCRIPTION)),
                    cursor.getString(cursor.getColumnIndex(EVENT_LOCATION)),
                    cursor.getLong(cursor.getColumnIndex(EVENT_START_TIME)),
                    cursor.getLong(cursor.getColumnIndex(EVENT_END_TIME)),
                    cursor.getInt(cursor.getColumnIndex(EVENT_ALL_DAY)) == 1));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Deletes, one at a time, every row whose sync id is 0 or more, as found by
     * getAllRowsFromHandset; rows with a null or negative sync id stay. colNames must include the
     * sync id column, because each id is read from it.
     */
    public void deleteAllFromHandset(String tableName, String[] colNames){
        Cursor c = getAllRowsFromHandset(tableName,colNames);
        if(c.moveToFirst()){
            do{
                // deleteRow removes every row carrying that sync id, so an id repeated in the
                // table is cleared on its first visit and later visits delete nothing.
                deleteRow(c.getLong(c.getColumnIndex(HANDSET_SYNC_ID)),tableName);
            }while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns true when at least one row with that sync id was removed, false when none matched.
     */
    public boolean deleteRow(long rowIDHandHeld,String tableName){
        String where = HANDSET_SYNC_ID + "=" + rowIDHandHeld;
        return this.dataBase.delete(tableName, where, null) != 0;
    }

    /**
     * Distinct query over the given columns, limited to sync ids of 0 or more; the cursor comes
     * back already on its first row, and the caller must close it.
     */
    public Cursor getAllRowsFromHandset(String tableName, String[] colNames){
        Cursor c = 	this.dataBase.query(true, tableName, colNames,HANDSET_SYNC_ID+">=0",
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Builds the schema on the first open and rebuilds it when DATABASE_VERSION rises.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // Timetable subjects are created before the timetable, whose foreign key refers to
            // them.
            db.execSQL(NOTE_CREATE_SQL);
            db.execSQL(TASK_CREATE_SQL);
            db.execSQL(EVENTS_CREATE_SQL);
            db.execSQL(TIMETABLE_SUBJECTS_CREATE_SQL);
            db.execSQL(TIMETABLE_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMETABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMETABLE_SUBJECTS);

            onCreate(db);
        }
    }
}
