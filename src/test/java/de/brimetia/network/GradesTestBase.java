/*
 * Sets up Robolectric grade tests. Each test instance is registered on the default EventBus before
 * its test and records the value of every IntValue posted to it. Helpers open a term, create
 * subjects, open SchoolDatabase and start activities. After each test, the instance is
 * unregistered, every activity it started is paused, stopped and destroyed in start order, and
 * BillingTestAccount is cleared. term() and subject() close their databases themselves, while db()
 * hands back an open one that the caller must close.
 */
package de.brimetia.network;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.BillingTestAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.Preferences;

/** Shared set-up of the grades tests: a term, subjects, the EventBus codes posted, loaders awaited. */
public abstract class GradesTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onPosted in order of arrival, one entry per IntValue posted while the test is
     * registered.
     */
    final List<Integer> posted = new ArrayList<>();
    /**
     * Controllers kept only so finish() can tear the activities down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * EventBus calls this for each IntValue posted while this instance is registered.
     */
    @Subscribe
    public void onPosted(IntValue value) {
        posted.add(value.getValue());
    }

    @Before
    public void listen() {
        // Registered before the test body, so events posted while activities are set up are
        // recorded too.
        EventBus.getDefault().register(this);
    }

    @After
    public void finish() {
        // Unregistered first, because the default EventBus outlives the test. Events posted while
        // the activities are destroyed are therefore not recorded.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : started) {
            // Runs the rest of the lifecycle that setup() began.
            controller.pause().stop().destroy();
        }
        BillingTestAccount.clear();
    }

    /** Opens (or starts) the current term; returns its id. */
    long term() {
        SchoolDatabase db = db();
        db.loadCurrentTerm();
        db.close();
        // Read after the database is closed, so the id is whatever loadCurrentTerm left in the
        // preferences.
        return Preferences.getPersonSchoolYearId(app);
    }

    long subject(String name, int color) {
        DatabaseTimetable timetable = new DatabaseTimetable(app);
        timetable.openWritableDatabase();
        // Opens and closes its own DatabaseTimetable, so callers get only the id.
        long id = timetable.getOrCreateSubjectName(name, color);
        timetable.close();
        return id;
    }

    SchoolDatabase db() {
        SchoolDatabase db = new SchoolDatabase(app);
        // Opened for writing and returned open. The caller closes it.
        db.openWritable();
        return db;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass changes the intent that was passed in. setup() drives the activity through
        // create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        started.add(controller);
        return controller.get();
    }

    /** The row view at an adapter position, with every row laid out. */
    static View row(RecyclerView list, int position) {
        // Fixed sizes of 480 by 4000 pixels lay out enough rows that
        // findViewHolderForAdapterPosition finds a holder. For a row that is not laid out it
        // returns null, and reading itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
