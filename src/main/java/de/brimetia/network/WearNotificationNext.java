/*
 * Wearable notification page for the lesson after the current one. It reads the PeriodItem packed
 * into the launch extras by NotificationHelper and shows the first subject's name, start and end
 * times, teacher, room and change state. Empty teacher, room or change information hides that
 * label.
 */
package de.brimetia.network;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.brimetia.network.list.PeriodItem;
import de.brimetia.network.util.Backend;
import de.brimetia.network.util.NotificationHelper;

public class WearNotificationNext extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_next);

        PeriodItem nextLesson = NotificationHelper.getPeriodItem(getIntent().getExtras());

        TextView currentSubject = (TextView) findViewById(R.id.activity_notification_next_subject);
        TextView startTime = (TextView) findViewById(R.id.activity_notification_next_startTime);
        TextView endTime = (TextView) findViewById(R.id.activity_notification_next_endTime);
        TextView currentTeacher = (TextView) findViewById(R.id.activity_notification_next_teacher);
        TextView currentRoom = (TextView) findViewById(R.id.activity_notification_next_room);
        TextView currentChange = (TextView) findViewById(R.id.activity_notification_next_change);

        currentSubject.setText(nextLesson.getSubjectItems().get(0).getSubject());
        // Each time line is a localized label, then ": ", then the time formatted by
        // Backend.getHourMinute, the same formatter the service uses for its start time.
        startTime.setText(getString(R.string.label_day_start_colon) + ": " + Backend.getHourMinute(this, nextLesson.getStartTime()));
        endTime.setText(getString(R.string.label_day_end_colon) + ": " + Backend.getHourMinute(this, nextLesson.getEndTime()));
        currentTeacher.setText(nextLesson.getSubjectItems().get(0).getTeacher());
        // Visibility comes from the subject's own flags, not from the text length, so the flags
        // decide what shows.
        currentTeacher.setVisibility(nextLesson.getSubjectItems().get(0).hasTeacher() ? View.VISIBLE : View.GONE);
        currentRoom.setText(nextLesson.getSubjectItems().get(0).getRoom());
        currentRoom.setVisibility(nextLesson.getSubjectItems().get(0).hasRoom() ? View.VISIBLE : View.GONE);
        currentChange.setText(Backend.getChangedState(this, nextLesson.getSubjectItems().get(0).getChangeType()));
        // Change text is always set, but it is visible only when the subject reports a change.
        currentChange.setVisibility(nextLesson.getSubjectItems().get(0).isChanged() ? View.VISIBLE : View.GONE);
    }

}
