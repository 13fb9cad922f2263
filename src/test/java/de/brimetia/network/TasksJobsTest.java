/*
 * Checks the tasks page in ActivityMain, the ActivityTask editor with its checklist, and task
 * reminders. task() writes tasks with their note lines straight into SchoolDatabase, stored()
 * reads a task back, taskList() opens the tasks page, and rows() turns the list into the texts of
 * its rows. Each test seeds the database, drives the screen through clicks, menu actions or
 * broadcasts, and then checks the database, the scheduled alarms or the posted notifications.
 */
package de.brimetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.brimetia.network.adapter.NoteAdapter;
import de.brimetia.network.listener.SwipeCallback;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.Task;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 4: the tasks list, ActivityTask with its checklist, and task reminders. */
@RunWith(RobolectricTestRunner.class)
public class TasksJobsTest {

    /**
     * One hour is 3,600,000 ms, so DAY is 86,400,000 ms.
     */
    static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private final Context context = RuntimeEnvironment.getApplication();

    /** A task with its note lines, stored as ActivityTask stores it. */
    static long task(Context context, String title, long subjectId, long due, int priority, boolean done, String... notes) {
        // Calls PlannerTesting.timetable before opening the database for the inserts.
        PlannerTesting.timetable(context);
        SchoolDatabase db = new SchoolDatabase(context);
        db.openWritable();
        // Every task seeded here gets the same color value and false as the last argument; title,
        // subject, due time and priority come from the caller.
        long id = db.insertTask(title, subjectId, due, 0xFF4CAF50, priority, false);
        for (int i = 0; i < notes.length; i++) {
            // A line of a done task gets the current time as its third argument, and -1 otherwise;
            // i is the line's index in notes.
            db.insertNote(notes[i], 1, done ? System.currentTimeMillis() : -1, i, id);
        }
        // Closed before any activity opens the database itself.
        db.close();
        return id;
    }

    private Homework stored(long id) {
        // Returns null once the task has been deleted, as activityTaskDeletesTheTask checks.
        return PlannerTesting.read(context, db -> db.getTask(id));
    }

    private RecyclerView taskList(ActivityMain activity) {
        activity.selectDrawerItem(R.id.menu_drawer_main_fragments_tasks);
        // Idling runs the work that selecting the drawer item posted, so the tasks page is in
        // place before its list is looked up.
        ShadowLooper.idleMainLooper();
        return PlannerTesting.list(activity, R.id.fragment_task_recycler);
    }

    /** Each row: a header's text, or a task's title. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = PlannerTesting.row(list, i);
            TextView title = row.findViewById(R.id.adapter_task_item_title);
            // A task row is read by its item title and a checklist card by its note title; a
            // header row has neither and is itself a TextView, e.g. "Done".
            if (title == null) title = row.findViewById(R.id.adapter_task_note_title);
            rows.add((title != null ? title : (TextView) row).getText().toString());
        }
        return rows;
    }

    @Test
    public void taskListIsGroupedAndSortedByTheSortMode() {
        long subject = PlannerTesting.subject(context, "X");
        long now = System.currentTimeMillis();
        // Essay: subject X, due in 3 days, priority 0, one open line. Algebra: no subject, due in
        // 1 day, priority 1, two open lines. Chemistry: no subject, due in 2 days, all lines done.
        task(context, "Essay", subject, now + 3 * DAY, 0, false, "Outline");
        task(context, "Algebra", -1, now + DAY, 1, false, "Page 4", "Page 5");
        task(context, "Chemistry", -1, now + 2 * DAY, 0, true, "Lab report");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = taskList(activity);

        // default: by due date, done tasks last under their own header
        List<String> rows = rows(list);
        // Three tasks plus three headers: header, Algebra, header, Essay, Done, Chemistry; the
        // texts of the two date headers are not checked.
        assertEquals(6, rows.size());
        assertEquals("Algebra", rows.get(1));
        assertEquals("Essay", rows.get(3));
        assertEquals("Done", rows.get(4));
        assertEquals("Chemistry", rows.get(5));
        // one open line shows as a task row, several as a checklist card
        View essay = PlannerTesting.row(list, 3);
        assertEquals("X", ((TextView) essay.findViewById(R.id.adapter_task_item_subject)).getText().toString());
        assertEquals("Outline", ((TextView) essay.findViewById(R.id.adapter_task_item_desc)).getText().toString());
        // Algebra has two open lines, so row 1 is a checklist card whose note layout holds two
        // children.
        assertEquals(2, ((android.view.ViewGroup) PlannerTesting.row(list, 1).findViewById(R.id.adapter_task_note_layout)).getChildCount());

        Toolbar toolbar = activity.findViewById(R.id.fragment_task_toolbar);
        RecyclerView.Adapter old = list.getAdapter();
        toolbar.getMenu().performIdentifierAction(R.id.menu_task_group_alphabetical, 0);
        PlannerTesting.reloaded(list, old);
        // Alphabetical grouping is stored as sort mode 0, and each open task then sits under its
        // first letter.
        assertEquals(0, Preferences.getTaskSortMode(context));
        assertEquals(List.of("A", "Algebra", "E", "Essay", "Done", "Chemistry"), rows(list));

        old = list.getAdapter();
        toolbar.getMenu().performIdentifierAction(R.id.menu_task_group_priority, 0);
        PlannerTesting.reloaded(list, old);
        // Essay, priority 0, is listed under High and Algebra, priority 1, under Medium; the done
        // task stays last in both modes.
        assertEquals(List.of("High", "Essay", "Medium", "Algebra", "Done", "Chemistry"), rows(list));

        // a reused row of a task without subject shows no initial
        RecyclerView.ViewHolder holder = PlannerTesting.holder(list, 1);
        TextView initial = holder.itemView.findViewById(R.id.adapter_task_item_subject);
        assertEquals("X", initial.getText().toString());
        // Rebinding Essay's holder (subject X) to row 5, Chemistry with no subject, must clear the
        // initial instead of keeping the stale "X".
        list.getAdapter().onBindViewHolder(holder, 5);
        assertEquals("Chemistry", ((TextView) holder.itemView.findViewById(R.id.adapter_task_item_title)).getText().toString());
        assertEquals("", initial.getText().toString());
    }

    @Test
    public void tickingATaskDoneOrPendingCanBeUndone() {
        long id = task(context, "Essay", -1, System.currentTimeMillis() + DAY, 0, false, "Outline");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = taskList(activity);

        RecyclerView.Adapter old = list.getAdapter();
        // Row 1 is the only open task; ticking it shows the "Task done" snackbar, whose Undo view
        // is kept before the snackbar goes away.
        PlannerTesting.row(list, 1).findViewById(R.id.adapter_task_item_checkTask).performClick();
        assertEquals("Task done", PlannerTesting.snackbarText(activity));
        View undo = PlannerTesting.snackbarAction(activity);
        PlannerTesting.reloaded(list, old);
        assertTrue(stored(id).allTasksCompleted());
        // With no open task left, the Done header becomes row 0.
        assertEquals("Done", rows(list).get(0));

        // Undo restores the line; ticking the done task again makes it pending
        old = list.getAdapter();
        undo.performClick();
        PlannerTesting.reloaded(list, old);
        assertFalse(stored(id).allTasksCompleted());
        // Waits until the first snackbar is gone, so the snackbar text read later belongs to the
        // second tick.
        PlannerTesting.await(() -> activity.findViewById(android.support.design.R.id.snackbar_text) == null);
        SchoolDatabase db = new SchoolDatabase(context);
        db.openWritable();
        // Marks the task's latest line done straight in the database; the page does not show this
        // until the IntValue event is posted on the default EventBus.
        db.checkNote(stored(id).getLatestTaskId());
        db.close();
        old = list.getAdapter();
        EventBus.getDefault().post(new IntValue(238102));
        PlannerTesting.reloaded(list, old);
        // Ticking a task that is already done makes it pending and shows "Task pending again".
        PlannerTesting.row(list, 1).findViewById(R.id.adapter_task_item_checkTask).performClick();
        assertFalse(stored(id).allTasksCompleted());
        assertEquals("Task pending again", PlannerTesting.snackbarText(activity));
    }

    @Test
    public void tappingATaskOpensActivityTask() {
        long id = task(context, "Essay", -1, System.currentTimeMillis() + DAY, 0, false, "Outline");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        PlannerTesting.row(taskList(activity), 1).performClick();
        // Robolectric records the started intent instead of opening the activity; it must name
        // ActivityTask and carry the tapped task's id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityTask.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra("extra_item_id", -1));
    }

    @Test
    public void activityTaskCreatesATaskWithItsChecklist() {
        PlannerTesting.timetable(context);
        // Started with no item id, so ActivityTask creates a new task.
        ActivityTask activity = Robolectric.buildActivity(ActivityTask.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_task_title)).setText("Essay");
        RecyclerView list = PlannerTesting.list(activity, R.id.activity_task_recycler);
        ((EditText) PlannerTesting.row(list, 0).findViewById(R.id.adapter_task_note_item_text)).setText("Outline");
        // a line is ticked, and another removed, right after it is typed (before the list is drawn again)
        View sources = PlannerTesting.row(list, 0);
        ((EditText) sources.findViewById(R.id.adapter_task_note_item_text)).setText("Sources");
        sources.findViewById(R.id.adapter_task_note_item_check).performClick();
        View draft = PlannerTesting.row(list, 0);
        ((EditText) draft.findViewById(R.id.adapter_task_note_item_text)).setText("Draft");
        draft.findViewById(R.id.adapter_task_note_item_remove).performClick();

        // Going back saves and finishes: Outline stays open, Sources is stored ticked, and Draft,
        // removed right away, is not stored.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        List<Homework> tasks = PlannerTesting.read(context, db -> db.queryTasksOrdered(null, null, false));
        assertEquals(1, tasks.size());
        assertEquals("Essay", tasks.get(0).getTitle());
        assertEquals(2, tasks.get(0).getTasks().size());
        assertEquals("Outline", tasks.get(0).getTasks().get(0).getTitle());
        assertFalse(tasks.get(0).getTasks().get(0).isCompleted());
        assertEquals("Sources", tasks.get(0).getTasks().get(1).getTitle());
        assertTrue(tasks.get(0).getTasks().get(1).isCompleted());
    }

    @Test
    public void activityTaskEditsTheChecklist() {
        // Priority 2 with three open lines: One, Two, Three.
        long id = task(context, "Essay", -1, System.currentTimeMillis() + DAY, 2, false, "One", "Two", "Three");
        ActivityTask activity = Robolectric.buildActivity(ActivityTask.class,
                new Intent(context, ActivityTask.class).putExtra("extra_item_id", id)).setup().get();
        RecyclerView list = PlannerTesting.list(activity, R.id.activity_task_recycler);
        // rows: new-line placeholder, One, Two, Three, form
        ((EditText) PlannerTesting.row(list, 2).findViewById(R.id.adapter_task_note_item_text)).setText("Two!");
        // Row 1 is One; ticking it moves it under the checked-items header at the end.
        PlannerTesting.row(list, 1).findViewById(R.id.adapter_task_note_item_check).performClick();
        ShadowLooper.idleMainLooper();
        // Two!, Three, "1 checked item" header, One (collapsed)
        new SwipeCallback((NoteAdapter) list.getAdapter()).onMove(list,
                PlannerTesting.holder(list, 2), PlannerTesting.holder(list, 1));
        PlannerTesting.row(list, 2).findViewById(R.id.adapter_task_note_item_remove).performClick();
        ShadowLooper.idleMainLooper();

        activity.onBackPressed();
        // Expected result: Three open, then One ticked; Two! was removed.
        List<Task> notes = stored(id).getTasks();
        assertEquals(2, notes.size());
        assertEquals("Three", notes.get(0).getTitle());
        assertFalse(notes.get(0).isCompleted());
        assertEquals("One", notes.get(1).getTitle());
        assertTrue(notes.get(1).isCompleted());
    }

    @Test
    public void activityTaskDeletesTheTask() {
        long id = task(context, "Essay", -1, System.currentTimeMillis() + DAY, 2, false, "One");
        ActivityTask activity = Robolectric.buildActivity(ActivityTask.class,
                new Intent(context, ActivityTask.class).putExtra("extra_item_id", id)).setup().get();
        // Chooses delete from the menu and confirms the dialog's positive button; the activity
        // must finish and the task must be gone from the database.
        shadowOf(activity).clickMenuItem(R.id.menu_view_item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNull(stored(id));
    }

    @Test
    public void taskReminderFiresAndOpensTheTask() {
        long due = System.currentTimeMillis() + 2 * DAY;
        long id = task(context, "Essay", -1, due, 2, false, "One");
        ActivityTask activity = Robolectric.buildActivity(ActivityTask.class,
                new Intent(context, ActivityTask.class).putExtra("extra_item_id", id)).setup().get();
        RecyclerView list = PlannerTesting.list(activity, R.id.activity_task_recycler);
        // The last row of the list is the task form that holds the reminder spinner.
        Spinner notify = PlannerTesting.row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.adapter_task_editNotify);
        notify.setSelection(3); // 1 day before
        // Idling runs the posted selection callback before the back press saves the task.
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();

        // the preset is stored as a time before the due time, and the alarm set for it
        assertEquals(due - DAY, stored(id).getReminderTime());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // With due = now + 2 days, both the stored reminder and the alarm are at now + 1 day.
        assertEquals(due - DAY, alarm.getTriggerAtMs());
        // The intent inside the alarm's PendingIntent, which must carry the notifyUserAboutTask
        // action.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("notifyUserAboutTask", fired.getAction());

        // Sends the saved intent the way the alarm would when it fires; one notification is
        // expected, with the task title as its text.
        context.sendBroadcast(fired);
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Essay", shadowOf(shown.get(0)).getContentText());
        // After the first reminder is shown, the reminder channel must exist.
        assertNotNull(manager.getNotificationChannel("scor_notification_reminder_channel"));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityTask.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("extra_item_id", -1));

        // the reminder of another task, shown next: each notification opens its own task
        long other = task(context, "Poster", -1, due, 2, false, "One");
        SchoolDatabase db = new SchoolDatabase(context);
        db.openWritable();
        // The returned reminder id is what the broadcast below passes as notifyID.
        long reminder = db.insertNotification(other, 0, due);
        db.close();
        context.sendBroadcast(new Intent(context, BroadcastReceiver.class).setAction("notifyUserAboutTask").putExtra("notifyID", reminder));
        ShadowLooper.idleMainLooper();
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            long opens = shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("extra_item_id", -1);
            // Each notification must open the task whose title it shows: Essay opens id and Poster
            // opens other.
            assertEquals("Essay".equals(shadowOf(notification).getContentText()) ? id : other, opens);
        }
    }

    @Test
    public void afterARebootOnlyRemindersOfTheLastDayAreSetAgain() {
        long id = task(context, "Essay", -1, System.currentTimeMillis(), 2, false, "One");
        long now = System.currentTimeMillis();
        // Reminders 2 hours ago, 30 hours ago and 2 hours ahead.
        long[] times = {now - 2 * HOUR, now - 30 * HOUR, now + 2 * HOUR};
        SchoolDatabase db = new SchoolDatabase(context);
        db.openWritable();
        for (long time : times) db.insertNotification(id, 0, time);
        db.close();
        SQLiteDatabase raw = context.openOrCreateDatabase("networkDataBase", 0, null);
        ContentValues unalerted = new ContentValues();
        unalerted.put("notify_alerted", 0);
        // Writes straight to notifyTable in networkDataBase so that all three reminders count as
        // not yet alerted.
        raw.update("notifyTable", unalerted, null, null);
        raw.close();

        // Sends the broadcast the system sends after a reboot.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        List<Long> rearmed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            rearmed.add(alarm.getTriggerAtMs());
        }
        // Only now - 2 h and now + 2 h are set again; the reminder from 30 hours ago lies outside
        // the last day and is dropped.
        assertEquals(2, rearmed.size());
        assertTrue(rearmed.contains(times[0]));
        assertTrue(rearmed.contains(times[2]));
    }
}
