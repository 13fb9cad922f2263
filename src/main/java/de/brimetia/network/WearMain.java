/*
 * Entry screen offering a two-row choice between tasks and events. A clicked row opens
 * WearTaskEvent with the matching item type.
 */
package de.brimetia.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableRecyclerView;

public class WearMain extends Activity implements AdapterTypeChoice.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WearableRecyclerView listView = (WearableRecyclerView) findViewById(R.id.activity_main_list);
        DatabaseMain databaseMain = new DatabaseMain(this);
        databaseMain.open();
        listView.setAdapter(new AdapterTypeChoice(this, this));
        databaseMain.close();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, WearTaskEvent.class);
        // Position 0 means tasks and 1 means events. Any other position sets no extra, and
        // WearTaskEvent then defaults to the task list.
        switch (position) {
            case 0:
                intent.putExtra(WearTaskEvent.EXTRA_ITEM_TYPE, WearTaskEvent.EXTRA_ITEM_TYPE_TASK);
                break;
            case 1:
                intent.putExtra(WearTaskEvent.EXTRA_ITEM_TYPE, WearTaskEvent.EXTRA_ITEM_TYPE_EVENT);
                break;
        }
        startActivity(intent);
    }
}
