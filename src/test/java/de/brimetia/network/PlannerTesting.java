package de.brimetia.network;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.shadows.ShadowLooper;

/** Small helpers shared by the tasks, calendar, dashboard, grades and settings tests. */
final class PlannerTesting {

    private PlannerTesting() {
    }

    /** Creates the timetable database, which the task and event queries join. */
    static void timetable(Context context) {
        new DatabaseTimetable(context).openWritableDatabase().close();
    }

    /** A subject of the current term; returns its id. */
    static long subject(Context context, String name) {
        DatabaseTimetable timetable = new DatabaseTimetable(context);
        timetable.openWritableDatabase();
        long id = timetable.saveSubjectName(name, name, 0xFF3F51B5);
        timetable.close();
        return id;
    }

    /** Runs the main looper (and lets loaders' background threads finish) until the condition holds. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs what is due on the main looper, without moving its clock, until the condition holds;
     * loaders answer from a background thread.
     */
    static void awaitIdle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** Gives the main looper and loaders' background threads a while. */
    static void idle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The list once its loader has delivered an adapter. */
    static RecyclerView list(Activity activity, int id) {
        await(() -> activity.findViewById(id) != null && ((RecyclerView) activity.findViewById(id)).getAdapter() != null);
        return activity.findViewById(id);
    }

    /** A new adapter delivered after a reload. */
    static void reloaded(RecyclerView list, RecyclerView.Adapter old) {
        await(() -> list.getAdapter() != old);
    }

    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static View row(RecyclerView list, int position) {
        return holder(list, position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Reads from the school database. */
    static <T> T read(Context context, Function<SchoolDatabase, T> query) {
        SchoolDatabase db = new SchoolDatabase(context);
        db.openReadable(true);
        T value = query.apply(db);
        db.close();
        return value;
    }

    static String snackbarText(Activity activity) {
        await(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    static View snackbarAction(Activity activity) {
        snackbarText(activity);
        return activity.findViewById(android.support.design.R.id.snackbar_action);
    }

    /** A stand-in for the device's calendar provider, which the tests only query. */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
