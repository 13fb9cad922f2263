/*
 * Shows one task or event on its own screen. The type and id come from the launch intent, which
 * WearTaskEvent fills when an item is clicked. onCreate loads the item from DatabaseMain. A
 * missing item shows a toast and finishes; otherwise the shared BaseItem fields are bound, and
 * events also show their location.
 */
package de.brimetia.network;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.brimetia.network.list.BaseItem;
import de.brimetia.network.list.EventItem;
import de.brimetia.network.list.TaskItem;

public class WearDetail extends Activity {

    public static final String EXTRA_START_TYPE = "extra_type";
    public static final String EXTRA_START_ID = "extra_id";

    private View background;
    private TextView titleView;
    private TextView descriptionView;
    private TextView dateView;
    private TextView subjectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        background = findViewById(R.id.activity_detail_color);
        titleView = (TextView) findViewById(R.id.activity_detail_title);
        descriptionView = (TextView) findViewById(R.id.activity_detail_description);
        dateView = (TextView) findViewById(R.id.activity_detail_date);
        subjectView = (TextView) findViewById(R.id.activity_detail_subject);

        // A missing type defaults to 0, which equals WearTaskEvent.EXTRA_ITEM_TYPE_TASK. Any value
        // other than the task type is treated as an event.
        int launchType = getIntent().getIntExtra(EXTRA_START_TYPE, 0);
        long launchItemId = getIntent().getLongExtra(EXTRA_START_ID, -1);

        DatabaseMain databaseMain = new DatabaseMain(this);
        databaseMain.open();
        if (launchType == WearTaskEvent.EXTRA_ITEM_TYPE_TASK) {
            TaskItem item = databaseMain.getTask(launchItemId);
            if (item == null)
                displayErrorNotFound(R.string.toast_error_task_not_found);
            else
                setUpTask(item);
        } else {
            EventItem item = databaseMain.getEvent(launchItemId);
            if (item == null)
                displayErrorNotFound(R.string.toast_error_event_not_found);
            else
                setUpEvent(item);
        }
        // finish() does not return from onCreate, so the database is closed here even after the
        // not-found branch.
        databaseMain.close();
    }

    private void displayErrorNotFound(int toastStringId) {
        Toast.makeText(this, toastStringId, Toast.LENGTH_SHORT).show();
        // Shows the given message briefly, then closes the screen so no empty detail view remains.
        WearDetail.this.finish();
    }

    private void setUpTask(TaskItem item) {
        setBaseItem(item);
    }

    private void setUpEvent(EventItem item) {
        setBaseItem(item);
        // Replaces the description set by setBaseItem. It adds a blank line between description
        // and location only when both exist, so an event with just a location shows it alone.
        descriptionView.setText(item.getDescription() + ((item.hasLocation() && item.hasDescription()) ? "\n\n" : "") + item.getLocationNonNull());
        // Visibility depends on the combined text, so a location-only event still shows this view.
        descriptionView.setVisibility(descriptionView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setBaseItem(BaseItem item) {
        background.setBackgroundColor(item.getColor());
        titleView.setText(item.getTitle());
        descriptionView.setText(item.getDescription());
        descriptionView.setVisibility(item.hasDescription() ? View.VISIBLE : View.GONE);
        String textSubject = item.getSubject();
        subjectView.setText(textSubject);
        // Relies on getSubject returning non-null, since length() is called on it directly. An
        // empty subject hides the view.
        subjectView.setVisibility(textSubject.length() <= 0 ? View.GONE : View.VISIBLE);
        // Shows the start time with weekday, date, year and an abbreviated month.
        dateView.setText(DateUtils.formatDateTime(this, item.getStartTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
    }
}
