/*
 * Stores school data in one SQLite database: terms, tasks and the notes that belong to them,
 * events, grades with their values and categories, reminder rows and users. A caller builds the
 * object, then calls openWritable or openReadable, which set the db field and load the current
 * term id from Preferences. No query runs before one of those calls, because db is null until
 * then. Most inserts stamp rows with currentTermId, and most reads filter on it. Exactly one term
 * is meant to be open, marked by school_termEnd -1. startTerm, loadCurrentTerm and endCurrentTerm
 * move that marker and keep Preferences in step with it.
 */
package de.brimetia.network.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import de.brimetia.network.R;
import de.brimetia.network.model.Category;
import de.brimetia.network.model.Course;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.Lesson;
import de.brimetia.network.model.Mark;
import de.brimetia.network.model.Period;
import de.brimetia.network.model.Semester;
import de.brimetia.network.model.Task;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolDatabase {

	/**
	 * Projection for term reads. A school_termEnd of -1 marks the term that is still open.
	 */
	public static final String[] termColumns = {"school_termID",
			"school_termTitle", "school_termStart", "school_termEnd", "school_termUserType", "last_edit_time"};

	/**
	 * Projection for grade reads. grade_valueId points at gradeValueTable._id, and
	 * grade_categoryId points at gradeCategoryTable._id or is -1 for the default category.
	 */
	public static final String[] gradeColumns = {BaseColumns._ID,
			"grade_title", "grade_date", "grade_valueId",
			"grade_weight", "grade_subject", "grade_categoryId", "school_termID", "last_edit_time"};
	/**
	 * Projection for grade category reads. gradeCategory_subject holds a subject id, or older text
	 * references until updateSubjectReferences rewrites them.
	 */
	public static final String[] gradeCategoryColumns = {
			BaseColumns._ID, "gradeCategory_title", "gradeCategory_subject",
			"gradeCategory_weight", "school_termID", "last_edit_time"};
	/**
	 * Projection for grade value reads. gradeValueTable has no last_edit_time column, so none is
	 * listed.
	 */
	public static final String[] gradeValueColumns = {BaseColumns._ID,
			"gradeValue_title", "gradeValue_value", "school_termID"};

	/**
	 * Projection of taskTable that leaves out task_status and task_details; since version 15 that
	 * data lives in notesTable.
	 */
	public static final String[] taskColumns = {BaseColumns._ID, "task_source_id",
			"task_sync_id", "task_title", "task_subject",
			"task_timestamp", "task_color", "task_priority", "task_notify", "school_termID", "last_edit_time"};
	/**
	 * Projection used when loading a task's notes in queryTasksOrdered. note_subject holds the
	 * note's order position, not a subject.
	 */
	public static final String[] noteColumns = {BaseColumns._ID, "note_text", "note_edited", "note_checked", "note_subject"};

	/**
	 * Projection of eventTable. Source and sync ids of -1 mark rows created locally.
	 */
	public static final String[] eventColumns = {BaseColumns._ID, "event_source_id",
			"event_sync_id", "event_subject", "event_color", "event_title",
			"event_location", "event_description", "event_start_time",
			"event_end_time", "event_all_day", "event_notify", "last_edit_time"};

	private static final String[] userColumns = {
			BaseColumns._ID, "user_firstName", "user_lastName", "last_edit_time"};

	private static final String[] userSubjectColumns = {
			"userSubject_userId", "userSubject_subjectId"};

	/**
	 * Projection for reminder rows. notify_type is 0 for a task and 1 for an event, as updateTask,
	 * updateEvent, getTask and getEvent use it.
	 */
	public static final String[] notifyColumns = {BaseColumns._ID,
			"notify_connection_id", "notify_type", "notify_time", "notify_alerted"};

	/**
	 * Owns the connection; close() goes through it.
	 */
	private DatabaseHelper helper;
	/**
	 * Connection used by every query method. It is null until openWritable or openReadable runs.
	 */
	private SQLiteDatabase db;
	private Context context;
	/**
	 * Term that inserts are stamped with and most queries filter on. It is -1 until an open call
	 * reads it from Preferences.
	 */
	private long currentTermId = -1;

	/**
	 * Creates the schema and migrates older databases. Upgrades read Preferences and resources
	 * through the stored context.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private Context context;

		DatabaseHelper(Context context) {
			// Schema version 15. An existing file with a lower version goes through onUpgrade.
			super(context, "networkDataBase", null, 15);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// One row per term. school_termEnd -1 means the term is still running, and
			// school_termUserType is copied into Preferences when the term becomes current.
			db.execSQL("create table schoolTermTable (school_termID integer primary key autoincrement, "
					+ "school_termTitle text not null, school_termStart integer not null, school_termEnd integer not null, school_termUserType integer not null, last_edit_time integer not null);");
			// task_details and task_status are still required here. Inserts must supply them, as
			// insertTask does with an empty string and 0.
			db.execSQL("create table taskTable (_id integer primary key autoincrement, task_source_id integer not null default -1, task_sync_id integer not null default -1, "
					+ "task_title text not null, task_subject text, task_timestamp integer not null, task_status integer not null, task_color integer not null, task_priority integer not null, "
					+ "task_details text not null, task_notify boolean not null, school_termID integer not null, last_edit_time integer not null);");
			// event_source_id links to userTable._id for the author's name. The source and sync
			// pair identifies imported events in getOrCreateEvent.
			db.execSQL("create table eventTable (_id integer primary key autoincrement, event_source_id integer not null default -1, event_sync_id integer not null default -1, "
					+ "event_subject text, event_color integer not null, "
					+ "event_title text not null, event_location text not null, event_description text not null, event_start_time integer not null, "
					+ "event_end_time integer not null, event_all_day boolean not null, event_notify boolean not null, school_termID integer not null, last_edit_time integer not null);");
			// notify_connection_id is a task or event _id, depending on notify_type.
			// notify_alerted is 0 until the reminder has been handed out.
			db.execSQL("create table notifyTable (_id integer primary key autoincrement, notify_connection_id integer not null, notify_type integer not null, "
					+ "notify_time integer not null, notify_alerted integer not null);");
			// Each grade points at a value row and at a category row, or at -1 for the default
			// category.
			db.execSQL("create table gradeTable (_id integer primary key autoincrement, grade_title text not null, "
					+ "grade_date integer not null, grade_valueId integer not null, "
					+ "grade_weight integer not null, grade_subject text not null, grade_categoryId integer not null, "
					+ "school_termID integer not null, last_edit_time integer not null);");
			// Named grade values per term. Grades reference them by _id.
			db.execSQL("create table gradeValueTable (_id integer primary key autoincrement, gradeValue_value integer secondary key, "
					+ "gradeValue_title text not null, school_termID integer not null);");
			db.execSQL("create table gradeCategoryTable (_id integer primary key autoincrement, "
					+ "gradeCategory_title text not null, gradeCategory_subject text not null, gradeCategory_weight integer not null, "
					+ "school_termID integer not null, last_edit_time integer not null);");
			// Checklist items of a task. note_task_ref is taskTable._id, note_checked is -1 while
			// open and otherwise the time it was checked, and note_subject is the order position.
			db.execSQL("create table notesTable (_id integer primary key autoincrement, note_text text not null, "
					+ "note_edited integer not null, note_checked integer not null, note_task_ref integer not null, note_subject integer not null, school_termID integer not null);");
			// Pairs user ids with subject ids; the table has no key and no uniqueness rule.
			db.execSQL("create table userSubjectTable (userSubject_subjectId integer not null, userSubject_userId integer not null);");
			// Author records. Tasks and events join here on their source id to show a name.
			db.execSQL("create table userTable (_id integer primary key autoincrement, user_firstName text not null, "
					+ "user_lastName text not null, last_edit_time integer not null);");
		}

		// Versions 11 to 14 are migrated in place; any other version is dropped and recreated.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Cases 11 to 13 fall through into the case 14 body, and the inner ifs skip steps a
			// version already has. For example, from 12 the body adds school_termUserType and
			// recreates notesTable; it does not call addNoteTaskRefColumn, because the new table
			// already has note_task_ref.
			switch(oldVersion) {
				case 11:
				case 12:
				case 13:
				case 14:
					// Only version 14 already has the user type column. Older terms get -1.
					if(oldVersion != 14) {
						db.execSQL(
								"ALTER TABLE schoolTermTable ADD COLUMN school_termUserType INTEGER NOT NULL DEFAULT -1");
					}
					// Existing events and tasks get source and sync ids of -1, which marks them as
					// local.
					db.execSQL(
							"ALTER TABLE eventTable ADD COLUMN event_source_id INTEGER NOT NULL DEFAULT -1");
					db.execSQL(
							"ALTER TABLE taskTable ADD COLUMN task_source_id INTEGER NOT NULL DEFAULT -1");
					db.execSQL(
							"ALTER TABLE eventTable ADD COLUMN event_sync_id INTEGER NOT NULL DEFAULT -1");
					db.execSQL(
							"ALTER TABLE taskTable ADD COLUMN task_sync_id INTEGER NOT NULL DEFAULT -1");
					db.execSQL("DROP TABLE IF EXISTS holidayTable");
					// Versions 11 and 12 lose their old notes. The table is rebuilt with
					// note_task_ref already present, so later steps can insert linked notes.
					if(oldVersion != 13 && oldVersion != 14) {
						db.execSQL("DROP TABLE IF EXISTS notesTable");
						db.execSQL("create table notesTable (_id integer primary key autoincrement, note_text text not null, "
								+ "note_edited integer not null, note_checked integer not null, note_task_ref integer not null, note_subject integer not null, school_termID integer not null);");
					}
					// The default is computed once when the SQL string is built, so every existing
					// row gets the same upgrade time as its last edit.
					db.execSQL(
							"ALTER TABLE eventTable ADD COLUMN last_edit_time INTEGER NOT NULL DEFAULT " + System.currentTimeMillis());
					db.execSQL(
							"ALTER TABLE taskTable ADD COLUMN last_edit_time INTEGER NOT NULL DEFAULT " + System.currentTimeMillis());
					db.execSQL(
							"ALTER TABLE gradeCategoryTable ADD COLUMN last_edit_time INTEGER NOT NULL DEFAULT " + System.currentTimeMillis());
					db.execSQL(
							"ALTER TABLE gradeTable ADD COLUMN last_edit_time INTEGER NOT NULL DEFAULT " + System.currentTimeMillis());
					db.execSQL(
							"ALTER TABLE schoolTermTable ADD COLUMN last_edit_time INTEGER NOT NULL DEFAULT " + System.currentTimeMillis());
					// The notes table kept by versions 13 and 14 lacks note_task_ref. The column
					// has to exist before copyTasksToNotes inserts rows that set it.
					if(oldVersion == 13 || oldVersion == 14) {
						addNoteTaskRefColumn(db);
					}
					// Runs after the notes table has note_task_ref. Each task row becomes a note,
					// including the placeholder task that addNoteTaskRefColumn may have just
					// inserted.
					copyTasksToNotes(db);
					// Both user tables are new in version 15, so they are created outright.
					db.execSQL("create table userSubjectTable (userSubject_subjectId integer not null, userSubject_userId integer not null);");
					db.execSQL("create table userTable (_id integer primary key autoincrement, user_firstName text not null, "
							+ "user_lastName text not null, last_edit_time integer not null);");
					break;
				// Any other old version loses all its data: every table is dropped and onCreate
				// builds a fresh schema.
				default:
					db.execSQL("DROP TABLE IF EXISTS gradeTable");
					db.execSQL("DROP TABLE IF EXISTS gradeCategoryTable");
					db.execSQL("DROP TABLE IF EXISTS gradeValueTable");
					db.execSQL("DROP TABLE IF EXISTS taskTable");
					db.execSQL("DROP TABLE IF EXISTS notesTable");
					db.execSQL("DROP TABLE IF EXISTS eventTable");
					db.execSQL("DROP TABLE IF EXISTS notifyTable");
					db.execSQL("DROP TABLE IF EXISTS schoolTermTable");
					db.execSQL("DROP TABLE IF EXISTS userSubjectTable");
					db.execSQL("DROP TABLE IF EXISTS userTable");
					onCreate(db);
					break;
			}
		}

		// Turns the details of every task into a note attached to that task.
		private void copyTasksToNotes(SQLiteDatabase db) {
			// Reads every task, whatever its term, with the columns that were moved into notes.
			Cursor cursor = db.query("taskTable", new String[]{BaseColumns._ID, "task_status", "last_edit_time", "task_details"},
					null, null, null, null, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				ContentValues values = new ContentValues();
				values.put("note_text", cursor.getString(cursor.getColumnIndex("task_details")));
				values.put("note_edited", cursor.getLong(cursor.getColumnIndex("last_edit_time")));
				// A status of 0 (open) becomes an unchecked note (-1). Any other status counts as
				// checked at the task's last edit time.
				values.put("note_checked", (cursor.getInt(cursor.getColumnIndex("task_status"))
						== 0 ? -1 : cursor.getLong(cursor.getColumnIndex("last_edit_time"))));
				// Each copied note becomes the first and only entry, at position 0.
				values.put("note_subject", 0);
				values.put("note_task_ref", cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
				// The note takes the term stored in Preferences, not the task's own school_termID.
				values.put("school_termID", Preferences.getPersonSchoolYearId(context));
				db.insert("notesTable", null, values);
				cursor.moveToNext();
			}
			cursor.close();
		}

		// Existing notes are linked to a newly created placeholder task.
		private void addNoteTaskRefColumn(SQLiteDatabase db) {
			Cursor cursor = db.query("notesTable", new String[]{BaseColumns._ID}, null, null, null, null, null);
			long refId = -1;
			// The placeholder task is created only when notes exist. Otherwise refId stays -1, and
			// only the column default is affected.
			if(cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("task_title", "");
				values.put("task_subject", -1);
				values.put("task_timestamp", System.currentTimeMillis());
				values.put("task_color", ContextCompat.getColor(context, R.color.materialAmber500));
				values.put("task_priority", 2);
				values.put("task_notify", false);
				values.put("school_termID", Preferences.getPersonSchoolYearId(context));
				values.put("task_source_id", -1);
				values.put("last_edit_time", System.currentTimeMillis());
				// These columns are still NOT NULL at this point in the upgrade, so the
				// placeholder fills them with an open status and empty details.
				values.put("task_status", 0);
				values.put("task_details", "");
				refId = db.insert("taskTable", null, values);
			}
			cursor.close();
			// SQLite needs a non-null default to add a NOT NULL column. Because of that default,
			// every existing note is attached to the placeholder task, or to -1 when none was
			// made.
			db.execSQL("ALTER TABLE notesTable ADD COLUMN note_task_ref INTEGER NOT NULL DEFAULT " + refId);
		}

	}

	/**
	 * Only sets up the helper. Nothing is opened until openWritable or openReadable is called.
	 */
	public SchoolDatabase(Context context) {
		helper = new DatabaseHelper(context);
		this.context = context;
	}

	/**
	 * Hands out the helper's readable connection directly, without touching the db field or
	 * currentTermId.
	 */
	SQLiteDatabase getDatabase() {
		return helper.getReadableDatabase();
	}

	/**
	 * Must come before the query methods. It also reloads the current term from Preferences and
	 * returns this, so calls can be chained.
	 */
	public SchoolDatabase openWritable() {
		db = helper.getWritableDatabase();
		currentTermId = Preferences.getPersonSchoolYearId(context);
		return this;
	}

	/**
	 * With attachTimetable, the timetable database file is attached to this connection as
	 * foreignDatabase. The attachment stays on the connection until it is closed.
	 */
	public SchoolDatabase openReadable(boolean attachTimetable) {
		db = helper.getReadableDatabase();
		if(attachTimetable) {
			// The file path is passed as a bound argument rather than spliced into the SQL text.
			db.execSQL("ATTACH database ? AS foreignDatabase",
					new String[]{context.getDatabasePath("timetableDataBase").getPath()});
		}
		currentTermId = Preferences.getPersonSchoolYearId(context);
		return this;
	}

	/**
	 * Closes every connection the helper opened, including the one held in db.
	 */
	public void close() {
		helper.close();
	}

	/**
	 * Changes the term scope for later calls only. Preferences are not updated.
	 */
	public void setCurrentTermId(long currentTermId) {
		this.currentTermId = currentTermId;
	}

	/**
	 * Closes any open term, inserts a new open term with the given user type, and makes it current
	 * both here and in Preferences. The first term ever created also adopts rows stamped with term
	 * -1. Returns the new term's id.
	 */
	public long startTerm(int type) {
		long termId;
		Cursor cursor = db.query("schoolTermTable", termColumns, null, null, null, null, null);
		cursor.moveToFirst();
		// This is checked before the insert below, because after that the table always has at
		// least one row.
		boolean firstTerm = cursor.getCount() == 0;
		cursor.close();
		cursor = db.query("schoolTermTable", termColumns, "school_termEnd= -1", null,
				null, null, null);
		cursor.moveToFirst();
		// The title covers the open term's start (from the first matching row) up to now, but the
		// update applies to every row whose end is -1.
		if(!cursor.isAfterLast()) {
			ContentValues values = new ContentValues();
			values.put("school_termTitle", CalendarUtils.formatDateRange(context,
					cursor.getLong(cursor.getColumnIndex("school_termStart")),
					System.currentTimeMillis()));
			values.put("school_termEnd", System.currentTimeMillis());
			values.put("last_edit_time", System.currentTimeMillis());
			db.update("schoolTermTable", values, "school_termEnd=-1", null);
		}
		cursor.close();
		ContentValues values = new ContentValues();
		// An end of -1 is passed so formatDateRange can title the term as still running.
		values.put("school_termTitle", CalendarUtils.formatDateRange(context, System.currentTimeMillis(), -1));
		values.put("school_termStart", System.currentTimeMillis());
		values.put("school_termUserType", type);
		values.put("school_termEnd", -1);
		values.put("last_edit_time", System.currentTimeMillis());
		termId = db.insert("schoolTermTable", null, values);
		// Grade, category, value, task and event rows stamped with term -1 are moved into the
		// first term. Timetable rows are handed to DatabaseTimetable.assignOrphanedRows with the
		// same id.
		if(firstTerm) {
			values.clear();
			values.put("school_termID", termId);
			db.update("gradeTable", values, "school_termID=-1", null);
			db.update("gradeCategoryTable", values, "school_termID=-1", null);
			db.update("gradeValueTable", values, "school_termID=-1", null);
			db.update("taskTable", values, "school_termID=-1", null);
			db.update("eventTable", values, "school_termID=-1", null);
			DatabaseTimetable databaseTimetable = new DatabaseTimetable(context);
			databaseTimetable.openWritableDatabase();
			databaseTimetable.assignOrphanedRows(termId);
			databaseTimetable.close();
		}
		// Stored so that later openWritable or openReadable calls scope to the new term.
		Preferences.setPersonSchoolYearId(context, termId);
		Preferences.setPersonSchoolTermType(context, type);
		currentTermId = termId;
		return termId;
	}

	/**
	 * Returns true only if an open term exists and Preferences already pointed at it. Returns
	 * false after starting a new term because none was open, or after correcting a stale stored
	 * id. For example, if the open term is 7 but Preferences holds 5, the id is rewritten to 7 and
	 * false is returned.
	 */
	public boolean loadCurrentTerm() {
		Cursor cursor = db.query("schoolTermTable", termColumns,
				"school_termEnd =-1", null, null, null, null);
		cursor.moveToFirst();
		if(cursor.isAfterLast()) {
			cursor.close();
			// A new term gets the type last stored in Preferences. startTerm updates currentTermId
			// and Preferences itself.
			startTerm(Preferences.getPersonSchoolTermType(context));
			return false;
		}
		currentTermId = cursor.getLong(cursor.getColumnIndex("school_termID"));
		// The open term's user type is copied to Preferences in both outcomes below.
		Preferences.setPersonSchoolTermType(context, cursor.getInt(cursor.getColumnIndex("school_termUserType")));
		cursor.close();
		if(Preferences.getPersonSchoolYearId(context) != currentTermId) {
			Preferences.setPersonSchoolYearId(context, currentTermId);
			return false;
		}
		return true;
	}

	/**
	 * Sets the user type of the term in currentTermId. Preferences take the new type even when no
	 * row matches, and the return value only reports whether a row changed.
	 */
	public boolean updateTermUserType(int type) {
		String where = currentTermId + "=school_termID";
		ContentValues values = new ContentValues();
		values.put("school_termUserType", type);
		values.put("last_edit_time", System.currentTimeMillis());
		Preferences.setPersonSchoolTermType(context, type);
		return db.update("schoolTermTable", values, where, null) != 0;
	}

	/**
	 * Returns null when no term has that id.
	 */
	public Semester getTerm(long termId) {
		String where = "school_termID=" + termId;
		Cursor cursor = db.query("schoolTermTable", termColumns, where, null, null, null, null);
		cursor.moveToFirst();
		Semester term = null;
		if(!cursor.isAfterLast()) {
			term = new Semester(
					cursor.getLong(cursor.getColumnIndex("school_termID")),
					cursor.getString(cursor.getColumnIndex("school_termTitle")),
					cursor.getLong(cursor.getColumnIndex("school_termStart")),
					cursor.getLong(cursor.getColumnIndex("school_termEnd")),
					cursor.getInt(cursor.getColumnIndex("school_termUserType")));
		}
		cursor.close();
		return term;
	}

	/**
	 * Newest start first, so an open term that started last comes first.
	 */
	public List<Semester> getAllTerms() {
		List<Semester> terms = new ArrayList<>();
		Semester term;
		Cursor cursor = db.query("schoolTermTable", termColumns, null, null, null, null, "school_termStart DESC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			term = new Semester(
					cursor.getLong(cursor.getColumnIndex("school_termID")),
					cursor.getString(cursor.getColumnIndex("school_termTitle")),
					cursor.getLong(cursor.getColumnIndex("school_termStart")),
					cursor.getLong(cursor.getColumnIndex("school_termEnd")),
					cursor.getInt(cursor.getColumnIndex("school_termUserType")));
			terms.add(term);
			cursor.moveToNext();
		}
		cursor.close();
		return terms;
	}

	/**
	 * Deletes the term row and every task, event, grade, category, value and note row stamped with
	 * its id. Nothing outside these seven tables is touched.
	 */
	public void deleteTerm(long termId) {
		String where = "school_termID=" + termId;
		db.delete("schoolTermTable", where, null);
		db.delete("taskTable", where, null);
		db.delete("eventTable", where, null);
		db.delete("gradeTable", where, null);
		db.delete("gradeCategoryTable", where, null);
		db.delete("gradeValueTable", where, null);
		db.delete("notesTable", where, null);
	}

	// Closes the open term, then reopens the term that ended most recently before it.
	public boolean endCurrentTerm() {
		boolean success = false;
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("school_termEnd", now);
		values.put("last_edit_time", System.currentTimeMillis());
		// Every open term gets its end set to now.
		db.update("schoolTermTable", values, "school_termEnd=-1", null);
		// Only ends strictly before now qualify, so the term just closed (end == now) and open
		// terms are left out. For example, with ends 100, 250 and the new now of 400, the term
		// that ended at 250 is picked and reopened.
		Cursor cursor = db.query("schoolTermTable", termColumns,
				"school_termEnd<?", new String[]{String.valueOf(now)}, null, null, "school_termEnd DESC");
		cursor.moveToFirst();
		if(cursor.isAfterLast()) {
			cursor.close();
		} else {
			values.clear();
			values.put("school_termEnd", -1);
			values.put("last_edit_time", System.currentTimeMillis());
			values.put("school_termTitle", CalendarUtils.formatDateRange(context,
					cursor.getLong(cursor.getColumnIndex("school_termStart")), -1));
			// Only the reopened term's type goes to Preferences. Neither the stored term id nor
			// currentTermId is changed here.
			Preferences.setPersonSchoolTermType(context, cursor.getInt(cursor.getColumnIndex("school_termUserType")));
			long termId = cursor.getLong(cursor.getColumnIndex("school_termID"));
			cursor.close();
			// Reopening sets the end back to -1 and retitles the term as running from its original
			// start.
			success = db.update("schoolTermTable", values, "school_termID=" + termId, null) != 0;
		}
		return success;
	}

	/**
	 * Counts rows by reading the whole id column. An empty table gives 0.
	 */
	public int countTerms() {
		Cursor cursor = db.query("schoolTermTable", new String[]{"school_termID"}, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Inserts only the task row, into the current term, and returns its id, or -1 if the insert
	 * fails. Its checklist items are added afterwards with insertNote, using that id as parentRef.
	 */
	public long insertTask(String name, long subjectId, long time,
	                       int color, int priority, boolean notify) {
		ContentValues values = new ContentValues();
		values.put("task_title", name);
		values.put("task_subject", subjectId);
		values.put("task_timestamp", time);
		values.put("task_color", color);
		values.put("task_priority", priority);
		values.put("task_notify", notify);
		values.put("school_termID", currentTermId);
		values.put("task_source_id", -1);
		values.put("task_details", "");
		values.put("task_status", 0);
		values.put("last_edit_time", System.currentTimeMillis());
		return db.insert("taskTable", null, values);
	}

	/**
	 * Overwrites the task's fields and marks it local again. Its type 0 reminder row is deleted,
	 * so a reminder must be inserted again afterwards. taskId is returned whether or not a row
	 * matched.
	 */
	public long updateTask(long taskId, String name, long time,
	                       int color, int priority, long subjectId, boolean notify) {
		String where = BaseColumns._ID + "=" + taskId;
		ContentValues values = new ContentValues();
		values.put("task_title", name);
		values.put("task_subject", subjectId);
		values.put("task_timestamp", time);
		values.put("task_color", color);
		values.put("task_priority", priority);
		values.put("task_notify", notify);
		values.put("task_source_id", -1);
		values.put("last_edit_time", System.currentTimeMillis());
		db.update("taskTable", values, where , null);
		db.delete("notifyTable",
				"notify_connection_id=" +
						taskId + " AND notify_type=0", null);
		return taskId;
	}

	/**
	 * Flips one note between open (-1) and checked at the current time. Returns false when the
	 * note does not exist or the update changed nothing.
	 */
	public boolean toggleNoteChecked(long id) {
		boolean ret = false;
		String where = BaseColumns._ID + "=" + id;
		Cursor cursor = db.query("notesTable", new String[] {"note_checked"},
				where, null, null, null, null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			long checked = cursor.getLong(cursor.getColumnIndex("note_checked"));
			cursor.close();
			ContentValues values = new ContentValues();
			if(checked == -1) {
				values.put("note_checked", System.currentTimeMillis());
			} else {
				values.put("note_checked", -1);
			}
			ret = db.update("notesTable", values, BaseColumns._ID + "=" + id, null) != 0;
		} else {
			cursor.close();
		}
		return ret;
	}

	/**
	 * Stamps the note as checked now, even if it was already checked.
	 */
	public boolean checkNote(long id) {
		ContentValues values = new ContentValues();
		values.put("note_checked", System.currentTimeMillis());
		return db.update("notesTable", values, BaseColumns._ID + "=" + id, null) != 0;
	}

	/**
	 * Sets the note back to open (-1). Returns whether a row matched.
	 */
	public boolean uncheckNote(long id) {
		ContentValues values = new ContentValues();
		values.put("note_checked", -1);
		return db.update("notesTable", values, BaseColumns._ID + "=" + id, null) != 0;
	}

	/**
	 * Builds one task with all its notes. The INNER JOIN on notesTable gives one row per note, so
	 * a task without notes, or an unknown id, returns null. Sorting by note_checked ASC puts open
	 * notes (-1) before checked ones, then orders each group by position.
	 */
	public Homework getTask(long id) {
		Homework homework = null;
		Task task;
		Cursor cursor = db.rawQuery("SELECT A._id AS TASK_KEY, task_source_id, task_sync_id, task_title, task_timestamp, "
				+ "task_color, task_subject, task_priority, B._id, subject_name_name, subject_name_hidden, user_firstName, user_lastName, A.last_edit_time, IFNULL(D._id, -1) AS NOTE_ID, note_text, note_subject, note_edited, note_checked "
				+ "FROM taskTable A LEFT JOIN subject_name_Table B ON (A.task_subject=B._id) "
				+ "LEFT JOIN userTable C ON (C._id= A.task_source_id) "
				+ "INNER JOIN notesTable D ON (D.note_task_ref= A._id) WHERE TASK_KEY=" + id + " ORDER BY note_checked ASC, note_subject ASC", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			// Task fields repeat on every joined row, so only the first row builds the Homework;
			// each row then adds its note.
			if(homework == null) {
				// The author name comes from the userTable join. The subject name is used only
				// when subject_name_hidden reads 0, otherwise it is null.
				homework = new Homework(
						cursor.getLong(cursor.getColumnIndex("TASK_KEY")),
						cursor.getLong(cursor.getColumnIndex("task_source_id")),
						joinNames(cursor.getString(cursor.getColumnIndex("user_firstName")),
								cursor.getString(cursor.getColumnIndex("user_lastName"))),
						cursor.getLong(cursor.getColumnIndex("task_sync_id")),
						cursor.getString(cursor.getColumnIndex("task_title")),
						cursor.getLong(cursor.getColumnIndex("task_timestamp")),
						cursor.getInt(cursor.getColumnIndex("task_color")),
						cursor.getLong(cursor.getColumnIndex("task_subject")),
						cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) == 0 ?
								cursor.getString(cursor.getColumnIndex("subject_name_name")) : null,
						cursor.getInt(cursor.getColumnIndex("task_priority")),
						cursor.getLong(cursor.getColumnIndex("last_edit_time")),
						getNotificationTime(0, id));
			}
			task = new Task(cursor.getLong(cursor.getColumnIndex("NOTE_ID")),
					cursor.getString(cursor.getColumnIndex("note_text")),
					cursor.getInt(cursor.getColumnIndex("note_subject")),
					cursor.getLong(cursor.getColumnIndex("note_edited")),
					cursor.getLong(cursor.getColumnIndex("note_checked")));
			homework.addTask(task);
			cursor.moveToNext();
		}
		cursor.close();
		return homework;
	}

	/**
	 * Tasks of one subject due after referenceTime. queryTasksOrdered adds the current-term
	 * filter, and only open notes are loaded.
	 */
	public List<Homework> getTasksForSubjectAfter(long subjectId,
	                                              long referenceTime) {
		String where = "task_timestamp > "
				+ referenceTime + " AND task_subject="
				+ subjectId;
		return queryTasks(where, true);
	}

	/**
	 * A bound of -1 turns that side of the range off, so (-1, -1) returns every task of the
	 * current term that has open notes.
	 */
	public List<Homework> getTasksInRange(long from, long to) {
		String where = "A.school_termID=" + currentTermId;
		if(from != -1) {
			where += " AND task_timestamp>="
					+ from;
		}
		if(to != -1) {
			where += " AND task_timestamp<="
					+ to;
		}
		return queryTasks(where, true);
	}

	/**
	 * Default order: priority first, then due time.
	 */
	public List<Homework> queryTasks(String where, boolean showOpenOnly) {
		return queryTasksOrdered(where,
				"task_priority ASC, task_timestamp ASC", showOpenOnly);
	}

	/**
	 * Loads the current term's tasks with their notes. where and order are raw SQL fragments that
	 * may refer to aliases A (taskTable), B (subject names) and C (users), and they are
	 * concatenated into the query as written. A null where keeps only the term filter, and an
	 * empty order falls back to priority.
	 */
	public List<Homework> queryTasksOrdered(String where, String order, boolean showOpenOnly) {
		if(TextUtils.isEmpty(order)) {
			order = "task_priority ASC";
		}
		if(where != null) {
			where = "A.school_termID=" + currentTermId + " AND " + where;
		} else {
			where = "A.school_termID=" + currentTermId;
		}
		List<Homework> tasks = new ArrayList<>();
		Cursor cursor = db
				.rawQuery("SELECT A._id AS TASK_KEY, task_source_id, task_sync_id, task_title, task_timestamp, task_color, task_subject, "
						+ "task_priority, B._id, subject_name_name, subject_name_hidden, user_firstName, user_lastName, A.last_edit_time FROM taskTable AS A LEFT JOIN subject_name_Table AS B ON (task_subject=B._id) "
						+ "LEFT JOIN userTable C ON (C._id= A.task_source_id) WHERE " + where + " ORDER BY " + order, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			Homework homework = new Homework(
					cursor.getLong(cursor.getColumnIndex("TASK_KEY")),
					cursor.getLong(cursor.getColumnIndex("task_source_id")),
					joinNames(cursor.getString(cursor.getColumnIndex("user_firstName")),
							cursor.getString(cursor.getColumnIndex("user_lastName"))),
					cursor.getLong(cursor.getColumnIndex("task_sync_id")),
					cursor.getString(cursor.getColumnIndex("task_title")),
					cursor.getLong(cursor.getColumnIndex("task_timestamp")),
					cursor.getInt(cursor.getColumnIndex("task_color")),
					cursor.getLong(cursor.getColumnIndex("task_subject")),
					cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) == 0 ?
							cursor.getString(cursor.getColumnIndex("subject_name_name")) : null,
					cursor.getInt(cursor.getColumnIndex("task_priority")),
					cursor.getLong(cursor.getColumnIndex("last_edit_time")));
			// A separate query per task loads its notes: open ones first, then by position.
			Cursor noteCursor = db.query("notesTable", noteColumns,
					"note_task_ref=" + cursor.getLong(cursor.getColumnIndex("TASK_KEY")),
					null, null, null, "note_checked ASC, note_subject ASC");
			noteCursor.moveToFirst();
			while(!noteCursor.isAfterLast()) {
				// With showOpenOnly, checked notes (anything other than -1) are skipped.
				if(!showOpenOnly || noteCursor.getLong(noteCursor.getColumnIndex("note_checked")) == -1) {
					homework.addTask(new Task(
							noteCursor.getLong(noteCursor.getColumnIndex(BaseColumns._ID)),
							noteCursor.getString(noteCursor.getColumnIndex("note_text")),
							noteCursor.getInt(noteCursor.getColumnIndex("note_subject")),
							noteCursor.getLong(noteCursor.getColumnIndex("note_edited")),
							noteCursor.getLong(noteCursor.getColumnIndex("note_checked"))));
				}
				noteCursor.moveToNext();
			}
			noteCursor.close();
			// A task with no loaded notes is left out of the result, so a task whose notes are all
			// checked disappears when showOpenOnly is true.
			if(homework.getTasks().size() > 0) {
				tasks.add(homework);
			}
			cursor.moveToNext();
		}
		cursor.close();
		// Completed tasks are moved behind the open ones.
		Collections.sort(tasks, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				return compareTasks((Homework) o1, (Homework) o2);
			}

			// Only the all-completed flag is compared, and Collections.sort is stable. The SQL
			// order therefore holds inside the open group and inside the completed group.
			public int compareTasks(Homework t1, Homework t2) {
				if(t1.allTasksCompleted() && !t2.allTasksCompleted()) {
					return 1;
				} else if(t2.allTasksCompleted() && !t1.allTasksCompleted()) {
					return -1;
				} else {
					return 0;
				}
			}

		});
		return tasks;
	}

	/**
	 * checkTime is -1 for an open note or a check time. orderPosition is stored in note_subject,
	 * which the note queries sort by, and parentRef must be the owning task's _id.
	 */
	public long insertNote(String text, long editTime, long checkTime, int orderPosition, long parentRef) {
		ContentValues values = new ContentValues();
		values.put("note_text", text);
		values.put("note_edited", editTime);
		values.put("note_checked", checkTime);
		values.put("note_subject", orderPosition);
		values.put("note_task_ref", parentRef);
		values.put("school_termID", currentTermId);
		return db.insert("notesTable", null, values);
	}

	/**
	 * Removes all notes of a task, for example before writing a fresh set with insertNote.
	 */
	public void deleteNotesForTask(long taskId) {
		String where = "note_task_ref=" + taskId;
		db.delete("notesTable", where, null);
	}

	/**
	 * Adds a local event (source id -1) to the current term and returns its new id.
	 */
	public long insertEvent(String title, int color, String location,
	                        String description, long subjectId, long startTime,
	                        long endTime, boolean allDay, boolean notify) {
		ContentValues values = new ContentValues();
		values.put("event_title", title);
		values.put("event_color", color);
		values.put("event_location", location);
		values.put("event_description", description);
		values.put("event_subject", subjectId);
		values.put("event_start_time", startTime);
		values.put("event_end_time", endTime);
		values.put("event_all_day", allDay);
		values.put("event_notify", notify);
		values.put("school_termID", currentTermId);
		values.put("event_source_id", -1);
		values.put("last_edit_time", System.currentTimeMillis());
		return db.insert("eventTable", null, values);
	}

	/**
	 * Deduplicates imported events by their source and sync ids. If one exists, its id is returned
	 * and the stored fields are not updated. Otherwise a new row is inserted in the current term
	 * with notifications off.
	 */
	public long getOrCreateEvent(long source, long sync, long subjectId, int color, String title,
	                    String location, String description, long startTime, long endTime, boolean allDay) {
		long eventId;
		String cond = "event_source_id=" + source + " AND event_sync_id=" + sync;
		Cursor cursor = db.query("eventTable", new String[]{BaseColumns._ID,
						"event_source_id", "event_sync_id"},
				cond, null, null, null, null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			eventId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
			cursor.close();
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("event_source_id", source);
			values.put("event_sync_id", sync);
			values.put("event_subject", subjectId);
			values.put("event_color", color);
			values.put("event_title", title);
			values.put("event_location", location);
			values.put("event_description", description);
			values.put("event_start_time", startTime);
			values.put("event_end_time", endTime);
			values.put("event_all_day", allDay);
			values.put("event_notify", false);
			values.put("last_edit_time", System.currentTimeMillis());
			values.put("school_termID", currentTermId);
			eventId = db.insert("eventTable", null, values);
		}
		return eventId;
	}

	/**
	 * Overwrites the event and marks it local. Its type 1 reminder row is deleted, so the caller
	 * has to insert one again. eventId is returned whether or not a row matched.
	 */
	public long updateEvent(long eventId, String title, int color, String location,
	                        String description, long subjectId, long startTime,
	                        long endTime, boolean allDay, boolean notify) {
		String where = BaseColumns._ID + "=" + eventId;
		ContentValues values = new ContentValues();
		values.put("event_title", title);
		values.put("event_color", color);
		values.put("event_location", location);
		values.put("event_description", description);
		values.put("event_subject", subjectId);
		values.put("event_start_time", startTime);
		values.put("event_end_time", endTime);
		values.put("event_all_day", allDay);
		values.put("event_notify", notify);
		values.put("event_source_id", -1);
		values.put("last_edit_time", System.currentTimeMillis());
		db.update("eventTable", values, where, null);
		db.delete("notifyTable",
				"notify_connection_id=" + eventId + " AND notify_type=1", null);
		return eventId;
	}

	/**
	 * Returns null for an unknown id. event_all_day is read as true only when stored as 1, and the
	 * reminder time is -1 when there is no type 1 row.
	 */
	public Lesson getEvent(long eventId) {
		Lesson event = null;
		Cursor cursor = db
				.rawQuery(
						"SELECT A._id AS EVENT_KEY, event_sync_id, event_source_id, event_title, event_color, event_start_time, event_end_time, event_all_day, " +
								"event_subject, event_location, event_description, subject_name_name, subject_name_hidden, user_firstName, user_lastName, A.last_edit_time FROM eventTable A " +
								"LEFT JOIN subject_name_Table B ON (event_subject=B._id) LEFT JOIN userTable C ON (C._id= A.event_source_id) WHERE A._id=" + eventId, null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			event = new Lesson(
					cursor.getLong(cursor.getColumnIndex("EVENT_KEY")),
					cursor.getLong(cursor.getColumnIndex("event_source_id")),
					joinNames(cursor.getString(cursor.getColumnIndex("user_firstName")),
							cursor.getString(cursor.getColumnIndex("user_lastName"))),
					cursor.getLong(cursor.getColumnIndex("event_sync_id")),
					cursor.getString(cursor.getColumnIndex("event_title")),
					cursor.getInt(cursor.getColumnIndex("event_color")),
					cursor.getLong(cursor.getColumnIndex("event_subject")),
					cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) == 0 ?
							cursor.getString(cursor.getColumnIndex("subject_name_name")) : null,
					cursor.getString(cursor.getColumnIndex("event_description")),
					cursor.getString(cursor.getColumnIndex("event_location")),
					cursor.getLong(cursor.getColumnIndex("event_start_time")),
					cursor.getLong(cursor.getColumnIndex("event_end_time")),
					cursor.getInt(cursor.getColumnIndex("event_all_day")) == 1,
					cursor.getLong(cursor.getColumnIndex("last_edit_time")),
					getNotificationTime(1, eventId));
		}
		cursor.close();
		return event;
	}

	/**
	 * With rangeStart 100, rangeEnd 200 and allDay true, the filter becomes term AND ((start>=100
	 * AND start<=200) OR (start<100 AND end>=100)). allDay adds events still running at
	 * rangeStart, whatever their own all-day flag, and a rangeEnd of -1 drops the upper bound.
	 */
	public List<Lesson> getEventsInRange(long rangeStart, long rangeEnd,
	                                     boolean allDay) {
		List<Lesson> events = new ArrayList<>();
		String where = "A.school_termID=" + currentTermId + " AND ((event_start_time>=" + rangeStart;
		if(rangeEnd != -1) {
			where += " AND event_start_time<= " + rangeEnd;
		}
		where += ")";
		if(allDay) {
			where += " OR (event_start_time<" + rangeStart +
					" AND event_end_time>= " + rangeStart + ")";
		}
		where += ")";
		Lesson event;
		Cursor cursor = db.rawQuery(
						"SELECT A._id AS EVENT_KEY, event_sync_id, event_source_id, event_title, event_color, event_start_time, event_end_time, event_all_day, " +
								"event_subject, event_location, event_description, subject_name_name, subject_name_hidden, user_firstName, user_lastName, A.last_edit_time FROM eventTable A " +
								"LEFT JOIN subject_name_Table B ON (event_subject=B._id) LEFT JOIN userTable C ON (C._id= A.event_source_id) WHERE " + where +
								" ORDER BY event_start_time ASC", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			event = new Lesson(
					cursor.getLong(cursor.getColumnIndex("EVENT_KEY")),
					cursor.getLong(cursor.getColumnIndex("event_source_id")),
					joinNames(cursor.getString(cursor.getColumnIndex("user_firstName")),
					cursor.getString(cursor.getColumnIndex("user_lastName"))),
					cursor.getLong(cursor.getColumnIndex("event_sync_id")),
					cursor.getString(cursor.getColumnIndex("event_title")),
					cursor.getInt(cursor.getColumnIndex("event_color")),
					cursor.getLong(cursor.getColumnIndex("event_subject")),
					cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) == 0 ?
							cursor.getString(cursor.getColumnIndex("subject_name_name")) : null,
					cursor.getString(cursor.getColumnIndex("event_description")),
					cursor.getString(cursor.getColumnIndex("event_location")),
					cursor.getLong(cursor.getColumnIndex("event_start_time")),
					cursor.getLong(cursor.getColumnIndex("event_end_time")),
					cursor.getInt(cursor.getColumnIndex("event_all_day")) == 1,
					cursor.getLong(cursor.getColumnIndex("last_edit_time")),
					getNotificationTime(1,
							cursor.getLong(cursor.getColumnIndex("EVENT_KEY"))));
			events.add(event);
			cursor.moveToNext();
		}
		cursor.close();
		return events;
	}

	/**
	 * Current-term events whose start falls in [startTime, endTime], both ends included. These
	 * Lesson objects are built without a reminder time.
	 */
	public List<Lesson> getEventsBetween(long startTime, long endTime) {
		List<Lesson> events = new ArrayList<>();
		Lesson event;
		String where = "A.school_termID=" + currentTermId + " AND event_start_time>=" + startTime
				+ " AND event_start_time<= " + endTime;
		Cursor cursor = db.rawQuery(
				"SELECT A._id AS EVENT_KEY, event_sync_id, event_source_id, event_title, event_color, event_start_time, event_end_time, event_all_day, " +
				"event_subject, event_location, event_description, subject_name_name, subject_name_hidden, user_firstName, user_lastName, A.last_edit_time FROM eventTable A " +
				"LEFT JOIN subject_name_Table B ON (event_subject=B._id) LEFT JOIN userTable C ON (C._id= A.event_source_id) WHERE " + where +
				" ORDER BY event_start_time ASC", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			event = new Lesson(
					cursor.getLong(cursor.getColumnIndex("EVENT_KEY")),
					cursor.getLong(cursor.getColumnIndex("event_source_id")),
					joinNames(cursor.getString(cursor.getColumnIndex("user_firstName")),
							cursor.getString(cursor.getColumnIndex("user_lastName"))),
					cursor.getLong(cursor.getColumnIndex("event_sync_id")),
					cursor.getString(cursor.getColumnIndex("event_title")),
					cursor.getInt(cursor.getColumnIndex("event_color")),
					cursor.getLong(cursor.getColumnIndex("event_subject")),
					cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) == 0 ?
							cursor.getString(cursor.getColumnIndex("subject_name_name")) : null,
					cursor.getString(cursor.getColumnIndex("event_description")),
					cursor.getString(cursor.getColumnIndex("event_location")),
					cursor.getLong(cursor.getColumnIndex("event_start_time")),
					cursor.getLong(cursor.getColumnIndex("event_end_time")),
					cursor.getInt(cursor.getColumnIndex("event_all_day")) == 1,
					cursor.getLong(cursor.getColumnIndex("last_edit_time")));
			events.add(event);
			cursor.moveToNext();
		}
		cursor.close();
		return events;
	}

	/**
	 * Events of the subject that are still running or that start after referenceTime.
	 */
	public List<Lesson> getEventsForSubjectAfter(long subjectId, long referenceTime) {
		String where = "event_subject="
				+ subjectId + " AND (event_end_time > "
				+ referenceTime + " OR event_start_time > " + referenceTime + ")";
		return queryEvents(where);
	}

	/**
	 * Shared event reader: a null where selects the whole current term, and a non-null where is
	 * combined with the term filter by AND. Results are ordered by start and carry no reminder
	 * time.
	 */
	public List<Lesson> queryEvents(String where) {
		List<Lesson> events = new ArrayList<>();
		Lesson event;
		if(where != null) {
			where = "A.school_termID=" + currentTermId +
					" AND " + where;
		} else {
			where = "A.school_termID=" + currentTermId;
		}
		Cursor cursor = db
				.rawQuery(
						"SELECT A._id AS EVENT_KEY, event_sync_id, event_source_id, event_title, event_color, event_start_time, event_end_time, event_all_day, " +
						"event_subject, event_location, event_description, subject_name_name, subject_name_hidden, user_firstName, user_lastName, A.last_edit_time FROM eventTable A " +
						"LEFT JOIN subject_name_Table B ON (event_subject=B._id) LEFT JOIN userTable C ON (C._id= A.event_source_id) WHERE " + where +
						" ORDER BY event_start_time ASC", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			event = new Lesson(
					cursor.getLong(cursor.getColumnIndex("EVENT_KEY")),
					cursor.getLong(cursor.getColumnIndex("event_source_id")),
					joinNames(cursor.getString(cursor.getColumnIndex("user_firstName")),
							cursor.getString(cursor.getColumnIndex("user_lastName"))),
					cursor.getLong(cursor.getColumnIndex("event_sync_id")),
					cursor.getString(cursor.getColumnIndex("event_title")),
					cursor.getInt(cursor.getColumnIndex("event_color")),
					cursor.getLong(cursor.getColumnIndex("event_subject")),
					cursor.getInt(cursor.getColumnIndex("subject_name_hidden")) == 0 ?
							cursor.getString(cursor.getColumnIndex("subject_name_name")) : null,
					cursor.getString(cursor.getColumnIndex("event_description")),
					cursor.getString(cursor.getColumnIndex("event_location")),
					cursor.getLong(cursor.getColumnIndex("event_start_time")),
					cursor.getLong(cursor.getColumnIndex("event_end_time")),
					cursor.getInt(cursor.getColumnIndex("event_all_day")) == 1,
					cursor.getLong(cursor.getColumnIndex("last_edit_time")));
			events.add(event);
			cursor.moveToNext();
		}
		cursor.close();
		return events;
	}

	/**
	 * Adds a category to the current term and returns its id.
	 */
	public long insertGradeCategory(String title, long subjectId, int weight) {
		ContentValues values = new ContentValues();
		values.put("gradeCategory_title", title);
		values.put("gradeCategory_subject", subjectId);
		values.put("gradeCategory_weight", weight);
		values.put("school_termID", currentTermId);
		values.put("last_edit_time", System.currentTimeMillis());
		return db.insert("gradeCategoryTable", null, values);
	}

	/**
	 * A null title, or -1 for subject or weight, leaves that column unchanged. Returns the number
	 * of rows updated.
	 */
	public long updateGradeCategory(long id, String title, long subjectId, int weight) {
		String where = id + "=" + BaseColumns._ID;
		ContentValues values = new ContentValues();
		if(title != null) {
			values.put("gradeCategory_title", title);
		}
		if(subjectId != -1) {
			values.put("gradeCategory_subject", subjectId);
		}
		if(weight != -1) {
			values.put("gradeCategory_weight", weight);
		}
		values.put("last_edit_time", System.currentTimeMillis());
		return db.update("gradeCategoryTable", values, where, null);
	}

	/**
	 * Returns null for an unknown id.
	 */
	public Course getGradeCategory(long id) {
		String where = id + "=" + BaseColumns._ID;
		Course course = null;
		Cursor cursor = db.query("gradeCategoryTable",
				gradeCategoryColumns, where, null, null, null, null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			course = new Course(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
					cursor.getString(cursor.getColumnIndex("gradeCategory_title")),
					cursor.getInt(cursor.getColumnIndex("gradeCategory_weight")));
		}
		cursor.close();
		return course;
	}

	/**
	 * Finds categories of other subjects in the current term whose titles are not in exclude.
	 * GROUP BY title returns one row per distinct title, and SQLite picks which row of each group
	 * supplies _id and weight.
	 */
	public List<Course> getCategoriesExcluding(long subjectId, List<String> exclude) {
		String where = "gradeCategory_subject<>"
				+ subjectId + " AND school_termID=" + currentTermId;
		List<Course> categories = new ArrayList<>();
		Course course;
		for(String title : exclude) {
			where += " AND gradeCategory_title<> " + quoteString(title);
		}
		Cursor cursor = db.query("gradeCategoryTable", gradeCategoryColumns,
				where, null, "gradeCategory_title", null,
				"gradeCategory_title ASC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			course = new Course(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
					cursor.getString(cursor.getColumnIndex("gradeCategory_title")),
					cursor.getInt(cursor.getColumnIndex("gradeCategory_weight")));
			categories.add(course);
			cursor.moveToNext();
		}
		cursor.close();
		return categories;
	}

	/**
	 * Grades of the category are moved to the default category (-1) first, so none point at a
	 * deleted row.
	 */
	public void deleteGradeCategory(long id) {
		ContentValues values = new ContentValues();
		values.put("grade_categoryId", -1);
		db.update("gradeTable", values, "grade_categoryId=" + id, null);
		deleteById(id, "gradeCategoryTable");
	}

	/**
	 * Copies every category of sourceTerm into targetTerm with the same subject, title and weight.
	 * The copies get new ids, and grades are not copied.
	 */
	public void copyGradeCategories(long sourceTerm, long targetTerm) {
		Cursor cursor = db.query("gradeCategoryTable", gradeCategoryColumns,
				"school_termID=" + sourceTerm, null, null, null, null);
		ContentValues values;
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			values = new ContentValues();
			values.put("gradeCategory_title", cursor.getString(cursor.getColumnIndex("gradeCategory_title")));
			values.put("gradeCategory_subject", cursor.getString(cursor.getColumnIndex("gradeCategory_subject")));
			values.put("gradeCategory_weight", cursor.getInt(cursor.getColumnIndex("gradeCategory_weight")));
			values.put("school_termID", targetTerm);
			values.put("last_edit_time", System.currentTimeMillis());
			db.insert("gradeCategoryTable", null, values);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * The copy goes into the current term, because insertGradeCategory stamps currentTermId, and
	 * it is attached to targetSubjectId. An unknown id copies nothing.
	 */
	public void copyGradeCategory(long categoryId, long targetSubjectId) {
		String where = BaseColumns._ID + "=" + categoryId;
		Cursor cursor = db.query("gradeCategoryTable", gradeCategoryColumns, where, null, null, null, null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			insertGradeCategory(cursor.getString(cursor.getColumnIndex("gradeCategory_title")),
					targetSubjectId, cursor.getInt(cursor.getColumnIndex("gradeCategory_weight")));
		}
		cursor.close();
	}

	/**
	 * Counts grades of the category across all terms.
	 */
	public int countGradesInCategory(long categoryId) {
		String where = "grade_categoryId=" + categoryId;
		Cursor cursor = db.query("gradeTable", new String[] {"grade_title"},
				where, null, null, null, null);
		int rows = cursor.getCount();
		cursor.close();
		return rows;
	}

	/**
	 * Adds a value to the current term. Values are per term, so a new term needs its own set, for
	 * example through copyGradeValues.
	 */
	public long insertGradeValue(String title, int value) {
		ContentValues values = new ContentValues();
		values.put("gradeValue_title", title);
		values.put("gradeValue_value", value);
		values.put("school_termID", currentTermId);
		return db.insert("gradeValueTable", null, values);
	}
	
	/**
	 * Returns false when no value row has that id.
	 */
	public boolean updateGradeValue(long gradeValueId, String title, int value) {
		String where = BaseColumns._ID + "=" + gradeValueId;
		ContentValues values = new ContentValues();
		values.put("gradeValue_title", title);
		values.put("gradeValue_value", value);
		return db.update("gradeValueTable", values, where, null) != 0;
	}

	/**
	 * Checks grades in every term, not only the current one.
	 */
	public boolean isGradeValueUsed(long id) {
		String where = "grade_valueId=" + id;
		Cursor cursor = db.query("gradeTable", gradeColumns, where, null, null, null, null);
		boolean inUse = cursor.getCount() > 0;
		cursor.close();
		return inUse;
	}

	/**
	 * Copies each value of sourceTerm into targetTerm under a new id.
	 */
	public void copyGradeValues(long sourceTerm, long targetTerm) {
		Cursor cursor = db.query("gradeValueTable", gradeValueColumns,
				"school_termID=" + sourceTerm, null, null, null, null);
		ContentValues values;
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			values = new ContentValues();
			values.put("gradeValue_title", cursor.getString(cursor.getColumnIndex("gradeValue_title")));
			values.put("gradeValue_value", cursor.getInt(cursor.getColumnIndex("gradeValue_value")));
			values.put("school_termID", targetTerm);
			db.insert("gradeValueTable", null, values);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * True if the current term has at least one grade.
	 */
	public boolean hasGrades() {
		String where = "school_termID=" + currentTermId;
		Cursor cursor = db.query("gradeTable", gradeColumns, where, null, null, null, null);
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	/**
	 * Current-term values, highest value first.
	 */
	public List<Category> getGradeValues() {
		List<Category> categories = new ArrayList<>();
		String where = "school_termID=" + currentTermId;
		Cursor cursor = db.query("gradeValueTable", gradeValueColumns,
				where, null, null, null, "gradeValue_value DESC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			categories.add(new Category(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
					cursor.getString(cursor.getColumnIndex("gradeValue_title")),
					cursor.getInt(cursor.getColumnIndex("gradeValue_value"))));
			cursor.moveToNext();
		}
		cursor.close();
		return categories;
	}

	// Title of the grade value closest to the given value, or the value itself if none exist.
	public String getGradeValueTitle(int value) {
		String where = "school_termID=" + currentTermId;
		// Sorting by distance puts the closest value first. For example, with values 10 and 20 and
		// an input of 14, the distances are 4 and 6, so the title of 10 is returned. SQLite
		// decides ties.
		Cursor cursor = db.query("gradeValueTable", gradeValueColumns, where, null, null, null,
				"ABS(gradeValue_value - " + value + " )");
		String item = String.valueOf(value);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			item = cursor.getString(cursor.getColumnIndex("gradeValue_title"));
		}
		cursor.close();
		return item;
	}

	/**
	 * Stores a grade in the current term. categoryId may be -1 for the default category, and the
	 * new id is returned.
	 */
	public long insertGrade(String title, long date, long valueId, int weight,
	                        long categoryId, long subject) {
		ContentValues values = new ContentValues();
		values.put("grade_title", title);
		values.put("grade_date", date);
		values.put("grade_valueId", valueId);
		values.put("grade_weight", weight);
		values.put("grade_categoryId", categoryId);
		values.put("grade_subject", subject);
		values.put("school_termID", currentTermId);
		values.put("last_edit_time", System.currentTimeMillis());
		return db.insert("gradeTable", null, values);
	}

	/**
	 * A null title, or -1 for date, value or weight, keeps the stored field. categoryId and
	 * subject are always written, so the caller must pass their current values.
	 */
	public boolean updateGrade(long gradeKey, String title, long subject, long date,
	                           long valueId, int weight, long categoryId) {
		String where = BaseColumns._ID + "=" + gradeKey;
		ContentValues values = new ContentValues();
		if(title != null) {
			values.put("grade_title", title);
		}
		if(date != -1) {
			values.put("grade_date", date);
		}
		if(valueId != -1) {
			values.put("grade_valueId", valueId);
		}
		if(weight != -1) {
			values.put("grade_weight", weight);
		}
		values.put("grade_categoryId", categoryId);
		values.put("grade_subject", subject);
		values.put("last_edit_time", System.currentTimeMillis());
		return db.update("gradeTable", values, where, null) != 0;
	}

	/**
	 * Resolves the grade's value and category rows. Category -1 becomes the default category with
	 * weight 1. Returns null when the grade, its value row or its non-default category row is
	 * missing.
	 */
	public Mark getGrade(long id) {
		String where = BaseColumns._ID + "=" + id;
		Cursor cursor = db.query("gradeTable", gradeColumns, where, null,
				null, null, null);
		cursor.moveToFirst();
		Mark grade = null;
		if(!cursor.isAfterLast()) {
			long key = cursor.getLong(cursor.getColumnIndex("grade_valueId"));
			where = BaseColumns._ID + "=" + key;
			Cursor valueCursor = db.query("gradeValueTable", gradeValueColumns, where, null,
					null, null, null);
			Course course;
			if(cursor.getLong(cursor.getColumnIndex("grade_categoryId")) == -1) {
				course = new Course(-1, context.getString(R.string.label_grade_category_default), 1);
			} else {
				where = BaseColumns._ID + "=" + cursor.getLong(cursor.getColumnIndex("grade_categoryId"));
				Cursor catCursor = db.query("gradeCategoryTable", gradeCategoryColumns, where,
						null, null, null, null);
				catCursor.moveToFirst();
				if(!catCursor.isAfterLast()) {
					course = new Course(
							catCursor.getLong(catCursor
									.getColumnIndex(BaseColumns._ID)),
							catCursor.getString(catCursor
									.getColumnIndex("gradeCategory_title")),
							catCursor.getInt(catCursor
									.getColumnIndex("gradeCategory_weight")));
				} else {
					course = null;
				}
				catCursor.close();
			}
			valueCursor.moveToFirst();
			if(!valueCursor.isAfterLast() && course != null) {
				grade = new Mark(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)),
						cursor.getString(cursor
								.getColumnIndex("grade_title")),
						cursor.getLong(cursor
								.getColumnIndex("grade_date")),
						cursor.getInt(cursor
								.getColumnIndex("grade_weight")),
						cursor.getLong(cursor
								.getColumnIndex("grade_subject")),
						course,
						new Category(
								valueCursor.getLong(valueCursor
										.getColumnIndex(BaseColumns._ID)),
								valueCursor.getString(valueCursor
										.getColumnIndex("gradeValue_title")),
								valueCursor.getInt(valueCursor
										.getColumnIndex("gradeValue_value"))));
			}
			valueCursor.close();
		}
		cursor.close();
		return grade;
	}

	/**
	 * Current-term grades of a subject, newest first, resolved as in getGrade. Grades whose value
	 * or category row is missing are skipped, and the Category here is built without an id.
	 */
	public List<Mark> getGradesForSubject(long subjectId) {
		String where = "grade_subject=" + subjectId + " AND school_termID=" + currentTermId;
		List<Mark> grades = new ArrayList<>();
		Mark grade;
		Cursor cursor = db.query("gradeTable", gradeColumns, where, null, null,
				null, "grade_date DESC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			long key = cursor.getLong(cursor.getColumnIndex("grade_valueId"));
			where = BaseColumns._ID + "=" + key;
			Cursor valueCursor = db.query("gradeValueTable", gradeValueColumns, where, null,
					null, null, null);
			Course course;
			if(cursor.getLong(cursor.getColumnIndex("grade_categoryId")) == -1) {
				course = new Course(-1, context.getString(R.string.label_grade_category_default), 1);
			} else {
				where = BaseColumns._ID + "=" + cursor.getLong(cursor.getColumnIndex("grade_categoryId"));
				Cursor catCursor = db.query("gradeCategoryTable",
						gradeCategoryColumns, where, null, null, null, null);
				catCursor.moveToFirst();
				if(!catCursor.isAfterLast()) {
					course = new Course(
							catCursor.getLong(catCursor
									.getColumnIndex(BaseColumns._ID)),
							catCursor.getString(catCursor
									.getColumnIndex("gradeCategory_title")),
							catCursor.getInt(catCursor
									.getColumnIndex("gradeCategory_weight")));
				} else {
					course = null;
				}
				catCursor.close();
			}
			valueCursor.moveToFirst();
			if(!valueCursor.isAfterLast() && course != null) {
				grade = new Mark(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)),
						cursor.getString(cursor
								.getColumnIndex("grade_title")),
						cursor.getLong(cursor
								.getColumnIndex("grade_date")),
						cursor.getInt(cursor
								.getColumnIndex("grade_weight")),
						cursor.getLong(cursor
								.getColumnIndex("grade_subject")),
						course,
						new Category(valueCursor.getString(valueCursor
								.getColumnIndex("gradeValue_title")),
								valueCursor.getInt(valueCursor
										.getColumnIndex("gradeValue_value"))));
				grades.add(grade);
			}
			valueCursor.close();
			cursor.moveToNext();
		}
		cursor.close();
		return grades;
	}

	/**
	 * Current-term categories of a subject, sorted by title. The default category (-1) is not
	 * stored and so never appears.
	 */
	public List<Course> getGradeCategoriesForSubject(long subjectId) {
		List<Course> categories = new ArrayList<>();
		Course course;
		String where = "gradeCategory_subject="
				+ subjectId + " AND school_termID=" + currentTermId;
		Cursor cursor = db.query("gradeCategoryTable", gradeCategoryColumns, where, null, null, null,
				"gradeCategory_title ASC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			course = new Course(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
					cursor.getString(cursor.getColumnIndex("gradeCategory_title")),
					cursor.getInt(cursor.getColumnIndex("gradeCategory_weight")));
			categories.add(course);
			cursor.moveToNext();
		}
		cursor.close();
		return categories;
	}

	// Groups the subject's grades by category; grades are sorted by category so each group is contiguous.
	public List<Course> getGradeCategoriesWithGrades(long subjectId) {
		List<Course> categories = new ArrayList<>();
		Course category;
		List<Mark> grades;
		String where = "grade_subject=" + subjectId + " AND school_termID=" + currentTermId;
		Mark grade;
		Cursor cursor = db.query("gradeTable", gradeColumns, where, null, null, null,
				"grade_categoryId ASC, grade_date DESC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			// The inner loop moves the cursor through one category's rows. The outer loop never
			// advances it and ends once the inner loop reaches the end.
			long id = cursor.getLong(cursor.getColumnIndex("grade_categoryId"));
			grades = new ArrayList<>();
			while(!cursor.isAfterLast() && id == cursor.getLong(cursor
					.getColumnIndex("grade_categoryId"))) {
				long key = cursor.getLong(cursor.getColumnIndex("grade_valueId"));
				where = BaseColumns._ID + "=" + key;
				Cursor valueCursor = db.query("gradeValueTable", gradeValueColumns,
						where, null, null, null, null);
				valueCursor.moveToFirst();
				// A grade whose value row is missing is skipped, and the group may end up empty.
				if(!valueCursor.isAfterLast()) {
					grade = new Mark(cursor.getLong(cursor
							.getColumnIndex(BaseColumns._ID)),
							cursor.getString(cursor
									.getColumnIndex("grade_title")),
							cursor.getLong(cursor
									.getColumnIndex("grade_date")),
							cursor.getInt(cursor.getColumnIndex("grade_weight")),
							new Category(valueCursor.getLong(valueCursor.getColumnIndex(
									BaseColumns._ID)), valueCursor.getString(valueCursor.getColumnIndex(
									"gradeValue_title")),
									valueCursor.getInt(valueCursor.getColumnIndex("gradeValue_value"))));
					grades.add(grade);
				}
				valueCursor.close();
				cursor.moveToNext();
			}
			// The default group is added even when it is empty. A stored category is added only
			// when its row exists and it has at least one grade.
			if(id == -1) {
				category = new Course(-1, context.getString(R.string.label_grade_category_default),
						1, grades);
				categories.add(category);
			} else {
				where = id + "=" + BaseColumns._ID;
				Cursor categoryCursor = db.query("gradeCategoryTable", gradeCategoryColumns,
						where, null, null, null, null);
				categoryCursor.moveToFirst();
				if(!categoryCursor.isAfterLast() && grades.size() > 0) {
					category = new Course(categoryCursor.getLong(
							categoryCursor.getColumnIndex(BaseColumns._ID)),
							categoryCursor.getString(categoryCursor.getColumnIndex(
									"gradeCategory_title")),
							categoryCursor.getInt(categoryCursor.getColumnIndex(
									"gradeCategory_weight")), grades);
					categories.add(category);
				}
				categoryCursor.close();
			}
		}
		cursor.close();
		return categories;
	}

	/**
	 * Deletes grades, events and tasks of the subject in every term, since forCurrent is false.
	 */
	public void deleteSubjectData(long subjectId) {
		deleteWhereColumn("grade_subject", subjectId, "gradeTable", false);
		deleteWhereColumn("event_subject", subjectId, "eventTable", false);
		deleteWhereColumn("task_subject", subjectId, "taskTable", false);
	}

	/**
	 * Runs deleteRowsById on _id, limited to the current term.
	 */
	public void deleteByIds(String tableName, String[] selection) {
		deleteRowsById(tableName, selection, BaseColumns._ID, true);
	}

	/**
	 * Reads the distinct selection columns of the whole table, then deletes the rows that match
	 * each value of referenceColumn. referenceColumn must be in selection, or
	 * getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	public void deleteRowsById(String tableName, String[] selection, String referenceColumn, boolean forCurrent) {
		Cursor cursor = queryDistinct(tableName, selection);
		final int INDEX = cursor.getColumnIndexOrThrow(referenceColumn);
		if(cursor.moveToFirst()) {
			do {
				deleteWhereColumn(referenceColumn, cursor.getLong(INDEX), tableName, forCurrent);
			} while(cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Builds column=value, adds the current-term filter when forCurrent is set, and reports
	 * whether any row was deleted.
	 */
	public boolean deleteWhereColumn(String column, long value, String tableName, boolean forCurrent) {
		String condition = column + "=" + value;
		if(forCurrent) {
			condition += " AND school_termID=" + currentTermId;
		}
		return db.delete(tableName, condition, null) != 0;
	}

	/**
	 * Deletes in any term and reports whether a row matched.
	 */
	public boolean deleteById(long id, String tableName) {
		return db.delete(tableName, BaseColumns._ID + "=" + id, null) != 0;
	}

	/**
	 * DISTINCT over the whole table, already on its first row. The caller owns the cursor and must
	 * close it.
	 */
	public Cursor queryDistinct(String tableName, String[] selection) {
		Cursor cursor = db.query(true, tableName, selection, null, null, null,
				null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns the row with that _id, already on its first row. The caller closes the cursor.
	 */
	public Cursor queryById(long id, String tableName, String[] columns) {
		Cursor cursor = db.query(true, tableName, columns, BaseColumns._ID
						+ "=" + id, null, null, null, null,
				null);
		if(cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * A time already in the past is stored as alerted, so getUnalertedNotifications and
	 * getAndMarkNotification will not return it.
	 */
	public long insertNotification(long conId, int type, long notificationTime) {
		ContentValues values = new ContentValues();
		values.put("notify_connection_id", conId);
		values.put("notify_type", type);
		values.put("notify_time", notificationTime);
		values.put("notify_alerted", notificationTime < System.currentTimeMillis());
		return db.insert("notifyTable", null, values);
	}

	// Reminder rows of a deleted task (type 0) or event (type 1)
	public boolean deleteNotifications(long conId, int type) {
		// Ids are passed as bound arguments. Returns whether any row was removed.
		return db.delete("notifyTable", "notify_connection_id=? AND notify_type=?",
				new String[]{String.valueOf(conId), String.valueOf(type)}) != 0;
	}

	/**
	 * Hands out a reminder only once: the first call returns it and sets notify_alerted to 1.
	 * Later calls, or an unknown key, return null.
	 */
	public Period getAndMarkNotification(long notificationKey) {
		String where = BaseColumns._ID + "=" + notificationKey;
		Cursor cursor = db.query("notifyTable", notifyColumns, where, null,
				null, null, null);
		cursor.moveToFirst();
		Period period = null;
		if(!cursor.isAfterLast()) {
			if(cursor.getInt(cursor.getColumnIndex("notify_alerted")) == 0) {
				period = new Period(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)), cursor.getLong(cursor
						.getColumnIndex("notify_time")), false, cursor
						.getInt(cursor
								.getColumnIndex("notify_type")), cursor.getLong(cursor
						.getColumnIndex("notify_connection_id")));
				ContentValues values = new ContentValues();
				values.put("notify_alerted", 1);
				db.update("notifyTable", values, BaseColumns._ID + "="
						+ notificationKey, null);
			}
		}
		cursor.close();
		return period;
	}

	/**
	 * Every reminder not yet handed out, across all terms, in table order.
	 */
	public List<Period> getUnalertedNotifications() {
		List<Period> notifications = new ArrayList<>();
		Cursor cursor = db.query("notifyTable", notifyColumns,
				"notify_alerted=0", null, null, null, null);
		cursor.moveToFirst();
		Period period;
		while(!cursor.isAfterLast()) {
			period = new Period(cursor.getLong(cursor
							.getColumnIndex(BaseColumns._ID)), cursor.getLong(cursor
					.getColumnIndex("notify_time")), false, cursor
					.getInt(cursor.getColumnIndex("notify_type")),
					cursor.getLong(cursor.getColumnIndex("notify_connection_id")));
			notifications.add(period);
			cursor.moveToNext();
		}
		cursor.close();
		return notifications;
	}

	/**
	 * Time of the first reminder row for this task (type 0) or event (type 1), or -1 when there is
	 * none.
	 */
	private long getNotificationTime(int typeKey, long referenceKey) {
		String where = "notify_connection_id="
				+ referenceKey + " AND notify_type="
				+ typeKey;
		Cursor cursor = db.query("notifyTable", notifyColumns, where, null,
				null, null, null);
		cursor.moveToFirst();
		long notificationTime = -1;
		if(!cursor.isAfterLast()) {
			notificationTime = cursor.getLong(cursor
					.getColumnIndex("notify_time"));
		}
		cursor.close();
		return notificationTime;
	}

	/**
	 * Rewrites rows whose subject column still holds the text oldReference so they hold subjectId
	 * instead, in every term and in four tables. For example, a stored 'Math' becomes the new id
	 * in events, grades, tasks and categories. Each rewritten row also gets a new edit time.
	 */
	void updateSubjectReferences(String oldReference, long subjectId) {
		String condition = "=" + quoteString(oldReference);
		ContentValues values = new ContentValues();
		values.put("event_subject", subjectId);
		values.put("last_edit_time", System.currentTimeMillis());
		db.update("eventTable", values, "event_subject" + condition, null);
		values.clear();
		values.put("grade_subject", subjectId);
		values.put("last_edit_time", System.currentTimeMillis());
		db.update("gradeTable", values, "grade_subject" + condition, null);
		values.clear();
		values.put("task_subject", subjectId);
		values.put("last_edit_time", System.currentTimeMillis());
		db.update("taskTable", values, "task_subject" + condition, null);
		values.clear();
		values.put("gradeCategory_subject", subjectId);
		values.put("last_edit_time", System.currentTimeMillis());
		db.update("gradeCategoryTable", values, "gradeCategory_subject" + condition, null);
	}

	// Joins first and last name; null when there is no first name.
	private String joinNames(String firstName, String lastName) {
		// For example, ("A", "B") gives "A B", ("A", null) gives "A", and ("", "B") gives null.
		if(TextUtils.isEmpty(firstName)) {
			firstName = null;
		} else if(!TextUtils.isEmpty(lastName)) {
			firstName = firstName + " " + lastName;
		}
		return firstName;
	}

	private String quoteString(String value) {
		// Wraps the value in single quotes and doubles any quote inside, so it's becomes 'it''s'.
		// A null value throws NullPointerException.
		return "'" + value.replaceAll("'", "''") + "'";
	}
}
