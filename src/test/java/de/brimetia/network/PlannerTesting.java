package de.brimetia.network;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.brimetia.network.provider.DatabaseTimetable;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Small helpers shared by the tasks and calendar tests. */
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

    static String snackbarText(Activity activity) {
        await(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    static View snackbarAction(Activity activity) {
        snackbarText(activity);
        return activity.findViewById(android.support.design.R.id.snackbar_action);
    }
}
