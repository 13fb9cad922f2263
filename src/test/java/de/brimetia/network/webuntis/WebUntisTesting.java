package de.brimetia.network.webuntis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webuntis.server.WebUntisStubServer;

/**
 * Base of the WebUntis tests: the stand-in server (one for each test class) and shared steps: an
 * account, the term, the tables.
 */
abstract class WebUntisTesting {

    static WebUntisStubServer server;

    final Application app = RuntimeEnvironment.getApplication();

    /** Started in the first test's set-up, where the test's own security providers are in place. */
    @Before
    public void serverUp() throws Exception {
        if (server == null) {
            server = startServer();
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The stand-in server with its certificate trusted; background tasks run at once. */
    static WebUntisStubServer startServer() throws Exception {
        WebUntisStubServer server = new WebUntisStubServer(0).start();
        server.trustInThisJvm();
        return server;
    }

    /** The first term, and AsyncTasks that run in execute() with their result posted to the main looper. */
    static void startTerm(Context context) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SchoolDatabase db = new SchoolDatabase(context);
        db.openWritable();
        db.loadCurrentTerm();
        db.close();
    }

    /** A stored WebUntis account on the stand-in (type 1 class, 2 personal, 5 name). */
    static void account(Context context, WebUntisStubServer server, String user, int type) {
        Preferences.setWebuntisUserSchoolUrl(context, server.getAddress());
        Preferences.setWebuntisUserSchoolName(context, WebUntisStubServer.SCHOOL);
        Preferences.setWebuntisUserUsername(context, user);
        Preferences.setWebuntisUserPassword(context, WebUntisStubServer.PASSWORD);
        Preferences.setWebuntisUserType(context, type);
        Preferences.setPersonClass(context, "1a");
    }

    static void insertLesson(Context context, long date) {
        DatabaseTimetable db = new DatabaseTimetable(context);
        db.openWritableDatabase();
        db.insertSubject(999, date, 1500, 1545, db.saveSubjectName("OLD", "Old subject", 0), -1, "R9", "");
        db.close();
    }

    static long rows(Context context, String database, String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(database).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        long rows = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return rows;
    }

    static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what is posted on the EventBus. */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }
}
