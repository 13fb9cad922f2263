/*
 * Wearable notification page for the running lesson. It reads the PeriodItem that
 * NotificationHelper packed into the launch extras and fills a progress bar plus subject, teacher,
 * room and change labels. Every label comes from the period's first subject item.
 */
package de.brimetia.network;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brimetia.network.list.PeriodItem;
import de.brimetia.network.util.Backend;
import de.brimetia.network.util.NotificationHelper;

public class WearNotificationCurrent extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_current);

        PeriodItem currentLesson = NotificationHelper.getPeriodItem(getIntent().getExtras());

        ProgressBar currentProgress = (ProgressBar) findViewById(R.id.activity_notification_current_progress);
        TextView currentSubject = (TextView) findViewById(R.id.activity_notification_current_subject);
        TextView currentTeacher = (TextView) findViewById(R.id.activity_notification_current_teacher);
        TextView currentRoom = (TextView) findViewById(R.id.activity_notification_current_room);
        TextView currentChange = (TextView) findViewById(R.id.activity_notification_current_change);

        // The bar's maximum is the lesson's length, and its progress is the time elapsed since the
        // start. Example: 8:00 to 8:45 at 8:30 gives 30 of 45.
        currentProgress.setMax(Backend.getTimeDif(currentLesson.getStartTime(), currentLesson.getEndTime()));
        currentProgress.setProgress(Backend.getTimeDif(currentLesson.getStartTime(), Backend.getDatabaseTimestampHHMM()));
        currentSubject.setText(currentLesson.getSubjectItems().get(0).getSubject());
        currentTeacher.setText(currentLesson.getSubjectItems().get(0).getTeacher());
        // Teacher, room and change labels are hidden when their flag is false, so absent data
        // leaves no blank line.
        currentTeacher.setVisibility(currentLesson.getSubjectItems().get(0).hasTeacher() ? View.VISIBLE : View.GONE);
        currentRoom.setText(currentLesson.getSubjectItems().get(0).getRoom());
        currentRoom.setVisibility(currentLesson.getSubjectItems().get(0).hasRoom() ? View.VISIBLE : View.GONE);
        currentChange.setText(Backend.getChangedState(this, currentLesson.getSubjectItems().get(0).getChangeType()));
        currentChange.setVisibility(currentLesson.getSubjectItems().get(0).isChanged() ? View.VISIBLE : View.GONE);
    }

}
