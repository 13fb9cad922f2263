/*
 * Serves read-only queries over six tables held in two databases, picked by the URI path. onCreate
 * creates both database helpers and registers the URI codes that query switches on, so it must run
 * before any query. Every query is limited to rows whose school_termID equals the school year id
 * stored in Preferences, and any caller selection is added after it with AND. insert, update,
 * delete and getType do nothing and return null or 0. All methods synchronize on the provider
 * instance.
 */
package de.brimetia.network.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import de.brimetia.network.util.Preferences;

/**
 * Provider, lädt Daten aus Datenbankinhalten.
 */
public class ProviderScOr extends ContentProvider {
	private DatabaseTimetable timetableDb;
	private SchoolDatabase taskDb;
	private UriMatcher uriMatcher;

	@Override
	public synchronized boolean onCreate() {
		timetableDb = new DatabaseTimetable(getContext());
		taskDb = new SchoolDatabase(getContext());

		// Codes 0 to 5 must stay in step with the cases in query. Any other path matches NO_MATCH
		// and ends in the IllegalArgumentException there.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("de.brimetia.network.provider", "timetable", 0);
		uriMatcher.addURI("de.brimetia.network.provider", "t_manager", 1);
		uriMatcher.addURI("de.brimetia.network.provider", "subject", 2);
		uriMatcher.addURI("de.brimetia.network.provider", "teacher", 3);
		uriMatcher.addURI("de.brimetia.network.provider", "task", 4);
		uriMatcher.addURI("de.brimetia.network.provider", "event", 5);

		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		SQLiteDatabase db;
		String defSelection;
		// Path names and tables differ: timetable reads subject_Table and subject reads
		// subject_name_Table. The first four paths use timetableDb, and task and event use taskDb.
		switch (uriMatcher.match(uri)) {
			case 0:
				builder.setTables("subject_Table");
				db = timetableDb.openReadableDatabase();
				// The school year id from Preferences is concatenated into the SQL text, e.g. id 7
				// gives 7=school_termID.
				defSelection = Preferences.getPersonSchoolYearId(getContext()) + "=school_termID";
				break;
			case 1:
				builder.setTables("timetableManager_Table");
				db = timetableDb.openReadableDatabase();
				defSelection = Preferences.getPersonSchoolYearId(getContext()) + "=school_termID";
				break;
			case 2:
				builder.setTables("subject_name_Table");
				db = timetableDb.openReadableDatabase();
				defSelection = Preferences.getPersonSchoolYearId(getContext()) + "=school_termID";
				break;
			case 3:
				builder.setTables("teacher_table");
				db = timetableDb.openReadableDatabase();
				defSelection = Preferences.getPersonSchoolYearId(getContext()) + "=school_termID";
				break;
			case 4:
				builder.setTables("taskTable");
				db = taskDb.getDatabase();
				defSelection = Preferences.getPersonSchoolYearId(getContext()) + "=school_termID";
				break;
			case 5:
				builder.setTables("eventTable");
				db = taskDb.getDatabase();
				defSelection = Preferences.getPersonSchoolYearId(getContext()) + "=school_termID";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: {" + uri.toString() + "}");
		}

		// Set selection statement
		if (selection == null || selection.length() <= 0) {
			// A null or empty caller selection leaves only the term filter. Otherwise term 7 and
			// selection day=2 give 7=school_termID AND (day=2).
			selection = defSelection;
		} else {
			selection = defSelection + " AND (" + selection + ")";
		}

		// Get cursor
		Cursor c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the URI lets holders of this cursor be told when a change is notified for
		// it. This step is skipped when there is no context.
		if (getContext() != null)
			c.setNotificationUri(getContext().getContentResolver(), uri);

		// Return
		return c;
	}

	@Override
	public synchronized String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
