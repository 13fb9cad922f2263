/*
 * Shows the task list in a RecyclerView whose adapter is built off the main thread by the nested
 * TaskLoader, which reads tasks from SchoolDatabase in the order set by the stored sort mode. Sort
 * menu choices, task toggles and EventBus messages carrying 238000 or 238102 all end in
 * onTaskItemsChanged. It starts the loader on first use and restarts it afterwards, so a fresh
 * adapter arrives in onLoadFinished. Toggling a task writes to the database at once and offers an
 * undo snackbar that toggles the same row again. The host must be an ActivityMain, since onAttach
 * casts its context to that type.
 */
package de.brimetia.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import de.brimetia.network.adapter.TaskAdapter;
import de.brimetia.network.custom.ListDividerDecoration;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.AnalyticsHelper;
import de.brimetia.network.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TaskFragment extends ToolbarNavigationFragment implements LoaderManager.LoaderCallbacks<TaskAdapter>, TaskAdapter.TaskListener {

    /**
     * Set in onAttach, which runs before onCreate, so the analytics call and every later use find
     * it filled.
     */
    private ActivityMain host;
    private RecyclerView list;
    /**
     * Id of the most recently toggled task; -1 means nothing has been toggled yet. The undo
     * listener reads this field when clicked instead of capturing an id, so it acts on whichever
     * task was toggled last.
     */
    private long pendingUndoId = -1;

    public static TaskFragment newInstance() {
        return new TaskFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (ActivityMain) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString("Fragment_Type", "FragmentTask");
        AnalyticsHelper.logAnalyticsEvent(host, "FragmentView", bundle);
    }

    @Override
    public int getTitleResId() {
        return R.string.drawer_item_tasks;
    }

    @Override
    public boolean isShowingSubpage() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_task, container, false);

        setupToolbar(root.findViewById(R.id.fragment_task_toolbar), R.menu.fragment_task_dashboard);

        list = (RecyclerView) root.findViewById(R.id.fragment_task_recycler);
        list.setLayoutManager(new LinearLayoutManager(host));
        ListDividerDecoration decoration = new ListDividerDecoration(getActivity(), null, true, true);
        list.addItemDecoration(decoration);

        // Called directly because the EventBus registration comes on the next line; list was just
        // assigned and has no adapter, so this takes the initLoader branch.
        onTaskItemsChanged(new IntValue(238102));
        // Paired with the unregister in onDestroyView, so events only arrive while the list view
        // exists.
        EventBus.getDefault().register(this);
        return root;
    }

    @Subscribe
    public void onTaskItemsChanged(IntValue value) {
        // Any value other than 238000 and 238102 is ignored.
        switch (value.getValue()) {
            case 238000:
            case 238102:
                // Before onCreateView runs, list is null and no load starts.
                if (list != null) {
                    // initLoader reuses an existing loader and its cached adapter, for example
                    // when the view is recreated. restartLoader drops it and queries again, so a
                    // new sort order or a toggled task shows up.
                    if (list.getAdapter() == null)
                        getLoaderManager().initLoader(R.id.menu_drawer_main_fragments_tasks, null, this);
                    else
                        getLoaderManager().restartLoader(R.id.menu_drawer_main_fragments_tasks, null, this);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    void tintMenu(Menu menu) {
        super.tintMenu(menu);
        // Modes 0, 1 and 2 map to the alphabetical, priority and date items; any other stored
        // value leaves none checked.
        switch (Preferences.getTaskSortMode(host)) {
            case 0:
                MenuItem item = menu.findItem(R.id.menu_task_group_alphabetical);
                if (item != null)
                    item.setChecked(true);
                break;
            case 1:
                item = menu.findItem(R.id.menu_task_group_priority);
                if (item != null)
                    item.setChecked(true);
                break;
            case 2:
                item = menu.findItem(R.id.menu_task_group_date);
                if (item != null)
                    item.setChecked(true);
                break;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_task_group_alphabetical:
            case R.id.menu_task_group_priority:
            case R.id.menu_task_group_date:
                item.setChecked(true);
                sortTasks(item.getItemId());
                return true;
        }
        return false;
    }

    /**
     * Stores the mode number that tintMenu and TaskLoader.loadTasks read back, then reloads
     * through the same path as an EventBus refresh.
     */
    private void sortTasks(int menuId) {
        switch (menuId) {
            case R.id.menu_task_group_alphabetical:
                Preferences.setTaskSortMode(host, 0);
                break;
            case R.id.menu_task_group_priority:
                Preferences.setTaskSortMode(host, 1);
                break;
            case R.id.menu_task_group_date:
                Preferences.setTaskSortMode(host, 2);
        }
        // A direct call rather than a post, so only this fragment reloads.
        onTaskItemsChanged(new IntValue(238102));
    }

    @Override
    public void onTaskChecked(long id, boolean checked) {
        pendingUndoId = id;
        // Each write opens its own database helper and closes it before the event is posted.
        SchoolDatabase database = new SchoolDatabase(host);
        database.openWritable();

        int res;
        // A true flag leads to uncheckNote with the pending message; a false flag leads to
        // checkNote with the done message.
        if (checked) {
            res = R.string.snackBar_message_task_pending;
            database.uncheckNote(id);
        } else {
            res = R.string.snackBar_message_task_done;
            database.checkNote(id);
        }

        database.close();
        // Posting 238102 reloads this list through onTaskItemsChanged and also reaches any other
        // subscriber.
        EventBus.getDefault().post(new IntValue(238102));

        host.showSnackbar(res, Snackbar.LENGTH_SHORT, R.string.snackBar_action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo calls toggleNoteChecked on the stored id rather than the opposite of the
                // call made above, then posts the same reload event.
                if (pendingUndoId != -1) {
                    SchoolDatabase database = new SchoolDatabase(host);
                    database.openWritable();
                    database.toggleNoteChecked(pendingUndoId);
                    database.close();
                    EventBus.getDefault().post(new IntValue(238102));
                }
            }
        });
    }

    @Override
    public void onTaskClick(long id) {
        // The activity's floating action button is the shared element under the fab_transition
        // name, so the started activity needs a view with that name for the animation to pair up.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(host, host.findViewById(R.id.activity_main_fab), getString(R.string.fab_transition));
        Intent taskIntent = new Intent(host, ActivityTask.class);
        taskIntent.putExtra("extra_item_id", id);
        ActivityCompat.startActivity(host, taskIntent, options.toBundle());
    }

    @Override
    public Loader<TaskAdapter> onCreateLoader(int i, Bundle bundle) {
        // Id and bundle are ignored; each call builds a new TaskLoader.
        return new TaskLoader(host);
    }

    @Override
    public void onLoadFinished(Loader<TaskAdapter> loader, TaskAdapter data) {
        // Each load yields a new adapter, so the listener is attached every time before it
        // replaces the list's adapter. A null result or a missing list leaves the old adapter in
        // place.
        if (data != null) {
            if (list != null) {
                data.setListener(this);
                list.setAdapter(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<TaskAdapter> loader) {

    }

    /**
     * Static, so it holds no reference to the fragment. It caches the last adapter it delivered in
     * data.
     */
    private static class TaskLoader extends AsyncTaskLoader<TaskAdapter> {

        private Context context;
        private TaskAdapter data;

        TaskLoader(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onStartLoading() {
            // A cached adapter is handed back at once when loading starts again.
            if (data != null) {
                deliverTasks(data);
            }

            // A new query runs only when nothing is cached or a content change was flagged;
            // otherwise the cached adapter stands.
            if (takeContentChanged() || data == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels a running background load.
            cancelLoad();
        }

        public TaskAdapter loadTasks() {
            String order;
            // Maps the sort mode to an ORDER BY clause. In mode 1, tasks of equal priority come
            // out oldest timestamp first. An unknown mode passes null.
            switch (Preferences.getTaskSortMode(getContext())) {
                case 0:
                    order = "task_title ASC, task_priority ASC";
                    break;
                case 1:
                    order = "task_priority ASC, task_timestamp ASC";
                    break;
                case 2:
                    order = "task_timestamp ASC, task_priority ASC";
                    break;
                default:
                    order = null;
            }
            SchoolDatabase database = new SchoolDatabase(getContext());
            database.openReadable(true);
            List<Homework> list = database.queryTasksOrdered(null, order, false);
            database.close();

            // The adapter gets the sort mode, read again from preferences, and the context given
            // to the constructor rather than getContext().
            return new TaskAdapter(context, list, Preferences.getTaskSortMode(getContext()));
        }

        public void deliverTasks(TaskAdapter data) {
            // After a reset the result is neither cached nor delivered.
            if (!isReset()) {
                this.data = data;
                super.deliverResult(this.data);
            }
        }

        @Override
        protected void onReset() {
            // Cancels any running load, then drops the cache so the next start queries again.
            onStopLoading();
            data = null;
        }

        @Override
        public void deliverResult(TaskAdapter data) {
            // Routes base-class deliveries through deliverTasks so each result is cached.
            deliverTasks(data);
        }

        @Override
        public TaskAdapter loadInBackground() {
            // Runs on a background thread; the database query happens here.
            return loadTasks();
        }
    }
}
