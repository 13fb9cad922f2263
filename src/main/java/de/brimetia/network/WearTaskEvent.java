/*
 * Lists either every task or every event from DatabaseMain, depending on the type extra that
 * WearMain sets. An empty result shows an error text instead of a list. Clicking an item opens
 * WearDetail with the same type and the item's id, and WearDetail reloads the item from the
 * database.
 */
package de.brimetia.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableRecyclerView;
import android.view.View;
import android.widget.TextView;

import de.brimetia.network.list.EventItem;
import de.brimetia.network.list.TaskItem;

import java.util.List;

public class WearTaskEvent extends Activity implements AdapterBaseItem.OnItemClickListener {

    /**
     * Task is 0, which also matches the default for a missing extra both here and in WearDetail.
     */
    public static final int EXTRA_ITEM_TYPE_TASK = 0;
    public static final int EXTRA_ITEM_TYPE_EVENT = 1;
    public static final String EXTRA_ITEM_TYPE = "extra_type";


    /**
     * Kept as a field because displayErrorMessage and onItemClicked both need the type after
     * onCreate.
     */
    private int launchType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_event);
        launchType = getIntent().getIntExtra(EXTRA_ITEM_TYPE, 0);
        WearableRecyclerView listView = (WearableRecyclerView) findViewById(R.id.activity_task_event_list);
        DatabaseMain databaseMain = new DatabaseMain(this);
        databaseMain.open();

        // Any type other than the task type shows events.
        if (launchType == EXTRA_ITEM_TYPE_TASK) {
            List<TaskItem> taskItems = databaseMain.getTasks();
            if (taskItems.size() > 0)
                listView.setAdapter(new AdapterBaseItem(this, taskItems, this));
            else
                displayErrorMessage();
        } else {
            List<EventItem> eventItems = databaseMain.getEvents();
            if (eventItems.size() > 0)
                listView.setAdapter(new AdapterBaseItem(this, eventItems, this));
            else
                displayErrorMessage();
        }
        databaseMain.close();
    }

    private void displayErrorMessage() {
        TextView errorTextView = (TextView) findViewById(R.id.activity_task_event_error);
        errorTextView.setVisibility(View.VISIBLE);
        // The message matches the list that came back empty.
        errorTextView.setText(launchType == EXTRA_ITEM_TYPE_TASK ? R.string.error_no_tasks_added : R.string.error_no_events_added);
    }

    @Override
    public void onItemClicked(long id) {
        Intent intent = new Intent(this, WearDetail.class);
        // Forwarding launchType lets WearDetail pick the task or event lookup with the same
        // constants.
        intent.putExtra(WearDetail.EXTRA_START_TYPE, launchType);
        intent.putExtra(WearDetail.EXTRA_START_ID, id);
        startActivity(intent);
    }
}
