/*
 * JobService counterpart of ServiceTimetable, scheduled by BroadcastReceiver where JobScheduler is
 * available, with the same sync gating, EventBus handling, receiver actions and notifications.
 * onStartJob keeps the job parameters and starts TimetableUpdater. The updater then calls
 * onLessonChanged, requestSync and finally onUpdateFinished. onUpdateFinished ends the job through
 * jobFinished and stops the service unless the lesson notification should stay. Both notifications
 * post to one channel created in onCreate, and downloads go through the webuntis ServiceTimetable
 * and return as an EventBus ConnectionFinishedEvent.
 */
package de.brimetia.network;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import de.brimetia.network.model.Note;
import de.brimetia.network.model.NoteList;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.util.AndroidVersion;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.util.TimetableUpdater;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.widget.TimetableDayWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * API 21 is the level at which JobService became available.
 */
@TargetApi(21)
public class ServiceTimetableV21 extends JobService implements TimetableUpdater.TimetableUpdateListener {

    private TimetableUpdater updater;
    /**
     * The platform NotificationManager, used both for channel creation and for the
     * notifications-enabled check in onStartJob.
     */
    private NotificationManager notificationManager;
    private boolean isSyncing;

    private final String ACTION_REFRESH = "service_refresh";
    private final String ACTION_ADD = "service_add";

    /**
     * Shared by the lesson notification and the changes notification; it differs from the reminder
     * channel used in BroadcastReceiver.
     */
    private final String CHANNEL_ID = "scor_notification_timetable_channel";

    /**
     * -1 lets the first 15-minute check pass.
     */
    private long lastSyncTime = -1;

    /**
     * Null until onStartJob has run; onUpdateFinished finishes the job through it.
     */
    private JobParameters jobParameters;

    /**
     * Same handling as in ServiceTimetable: screen-on refreshes with false, the refresh button
     * refreshes with true, and the add button opens ActivityTask.
     */
    private android.content.BroadcastReceiver actionReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // check if screen turned on
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                updater.refresh(false);
            }

            if(intent.getAction().equals(ACTION_REFRESH)) {
                updater.refresh(true);
            }

            if(intent.getAction().equals(ACTION_ADD)) {
                // Launch an activity from the service

                // create Task Intent
                Intent taskIntent = new Intent(ServiceTimetableV21.this, ActivityTask.class);
                // NEW_TASK is required because a service, not an activity, starts it.
                taskIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // send broadcast to close the notification shade
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // Collapses the notification shade first, so the activity is not hidden behind it.
                sendBroadcast(closeDialog);

                startActivity(taskIntent);
            }
        }
    };

    /**
     * Relies on notificationManager assigned in onCreate, which the system runs before the first
     * job is started.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // stop the service if notifications are disabled
        if(AndroidVersion.canCheckNotificationsEnabled() && !notificationManager.areNotificationsEnabled()) {
            stopSelf();
            // Returning false tells the scheduler the job is already done, so nothing waits for
            // jobFinished.
            return false;
        }

        // initiate update of timetable / instance
        jobParameters = params;
        // The parameters are stored before the update starts, so onUpdateFinished can finish this
        // job. Returning true below keeps the job open until then.
        updater.update();

        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // subscribe to network and timetable events
        EventBus.getDefault().register(this);

        isSyncing = false;
        // Assigned here so onStartJob can use it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // notification channels
        if(AndroidVersion.supportsNotificationChannels()) {
            // NotificationChannel(String id, CharSequence name, int importance)
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_category_timetable_title), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            // Creating an existing channel id again does not duplicate it, so every new instance
            // may repeat this.
            notificationManager.createNotificationChannel(channel);
        }

        // register receiver to detect if screen is turned on and for the notification actions
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD);
        filter.addAction(ACTION_REFRESH);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(actionReceiver, filter);

        // TimetableUpdater listeners
        updater = new TimetableUpdater(this, this);
    }

    /**
     * Returning false means a job stopped by the system is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Called at the end of an update. It drops the lesson notification and shows today's changes
     * summary. Unless the updater wants the notification kept, it then finishes the job without
     * rescheduling and stops the service.
     */
    @Override
    public void onUpdateFinished(boolean showNotification) {

        // stop foreground service
        stopForegroundNotification();

        // show the changes notification if needed
        showChangesNotification(false);

        // keep the service running only if requested
        if(!showNotification) {
            // Skipped when onStartJob has not run yet, as jobParameters is still null then.
            if(jobParameters != null)
                jobFinished(jobParameters, false);
            stopSelf();
        }
    }

    /**
     * Returns true only when startSync ran. Example: on the very first call, lastSyncTime is -1,
     * so -1 + 900,000 is below the current time and the gate passes. If refresh is false and the
     * stored refresh time is one hour old, that time is neither older than 7,200,000 ms nor in the
     * future, so false is returned and no download starts.
     */
    @Override
    public boolean requestSync(boolean refresh) {
        // check for new timetable, if necessary
        boolean isNecessary = false;

        // do not start sync, if the last sync attempt was less than 15 minutes ago
        if ((!isSyncing)
                && lastSyncTime + 900000 < System.currentTimeMillis()) {

            // sync if forced, if the last sync is older than 2 hours or lies in the future
            if ((refresh || Preferences.getNetworkTimetableRefreshTime(this) < System.currentTimeMillis() - 2 * 3600 * 1000)
                    || Preferences.getNetworkTimetableRefreshTime(this) > System.currentTimeMillis()) {
                isNecessary = true;
                startSync();
            }
        }

        return isNecessary;
    }

    @Override
    public void onDestroy() {

        // Unregistered first, so no event can trigger the updater after it is released below.
        EventBus.getDefault().unregister(this);

        // stop foreground service
        stopForegroundNotification();

        // unregister receiver for screen on broadcast
        unregisterReceiver(actionReceiver);

        // Released after the receiver that calls it has been unregistered.
        updater.release();

        super.onDestroy();
    }

    private void stopForegroundNotification() {
        // The argument true also removes the notification.
        stopForeground(true);
    }

    private void startSync() {
        // Re-checked here, so a second download cannot start while one is already running.
        if(!isSyncing) {
            isSyncing = true;
            lastSyncTime = System.currentTimeMillis();

            // connect network util and update database instance
            Intent networkTimetable = new Intent(this, de.brimetia.network.webuntis.ServiceTimetable.class);
            // The result comes back over EventBus as a ConnectionFinishedEvent.
            startService(networkTimetable);
        }
    }

    /**
     * Ends a sync: stores the result, reloads through onTimetableChanged, then clears isSyncing.
     * After that, requestSync may start a new download, subject to the 15-minute gate.
     */
    @Subscribe
    public void onNetworkConnectionFinished(ConnectivityUtil.ConnectionFinishedEvent event) {
        // save the connection result
        Preferences.setWebuntisResult(getApplicationContext(), event);

        // reload timetable
        onTimetableChanged(new IntValue(238100));

        // allow the next sync
        isSyncing = false;
    }

    @Subscribe
    public void onTimetableChanged(IntValue event) {
        // Only 238000 and 238100 reload the updater and widgets; other values pass through
        // unhandled.
        switch (event.getValue()) {
            case 238000:
            case 238100:
                updater.update();
                updateWidgets();
                break;
        }
    }

    /**
     * Posts the ongoing lesson notification in the foreground when nextLesson is below the
     * updater's lesson count and the preference is on. Otherwise, the foreground state and its
     * notification are removed.
     */
    @Override
    public void onLessonChanged(int nextLesson, String lessonString) {
        // show notification?
        if (nextLesson < updater.getLessonCount() && Preferences.getBooleanPreference(this, "currentLessonNotify")) {

            Intent refreshTimetable = new Intent(ACTION_REFRESH);
            // Both button PendingIntents use request code 0, and the different actions keep them
            // apart.
            PendingIntent piRefresh = PendingIntent.getBroadcast(this, 0, refreshTimetable, 0);

            Intent addTask = new Intent(ACTION_ADD);
            PendingIntent piAddTask = PendingIntent.getBroadcast(this, 0, addTask, 0);

            // On devices with notification channels, the importance of the channel created in
            // onCreate governs, not this builder priority.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentIntent(updater.getContentIntent())
                    .setContentTitle(updater.getLessonTitle(nextLesson, lessonString))
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setLargeIcon(updater.getLessonIcon(nextLesson))
                    .setOngoing(true)
                    .setSound(null)
                    .setColor(CalendarUtils.getSubjectColor(this))
                    .addAction(R.drawable.ic_action_add_24dp, getString(R.string.notification_action_add), piAddTask)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            if(Preferences.showRefreshAction(this))
                mBuilder.addAction(R.drawable.ic_action_refresh_24dp, getString(R.string.notification_action_refresh), piRefresh);

            mBuilder.setContentText(updater.getLessonText(nextLesson));
            // The fixed id makes each lesson change update the same notification in place.
            startForeground(118889829, mBuilder.build());

        } else {
            stopForegroundNotification();
        }
    }

    /**
     * Summarises today's changes, or tomorrow's when dayAfter is true. The title shows the weekday
     * and the count, the first change is the collapsed text, and every change is an inbox line.
     */
    private void showChangesNotification(boolean dayAfter) {
        if (Preferences.getBooleanPreference(this, "changesNotify")) {

            // start calendar, add 1 day if desired
            Calendar c = Calendar.getInstance();
            DatabaseTimetable database = new DatabaseTimetable(this);
            database.openCurrentTerm(true);

            if (dayAfter)
                c.add(Calendar.DAY_OF_YEAR, 1);

            // get all changes if more than 0
            NoteList noteList = database.getDayChanges(CalendarUtils.getDateKey(c.getTimeInMillis()), Preferences.takeNetworkTimetableChangeRequest(this));
            // Closed before building, since the note list holds all that is needed.
            database.close();

            // Skipped when there are no changes, and on Sunday. Calendar numbers SUNDAY as 1 and
            // MONDAY as 2, so only Sunday gives a negative difference (1 - 2 = -1).
            if (!noteList.hasNotes()
                    || (c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY < 0))
                return;

            // weekday
            SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            String weekday = weekdayFormat.format(c.getTime());

            String content = getResources().getString(
                    R.string.notification_content_change_lesson,
                    CalendarUtils.getStatusLabel(this,
                            noteList.getNote(0).getChangeType(), false),
                    noteList.getNote(0).getSubjectName(),
                    DateFormat.getTimeFormat(this).format(new Date(noteList.getNote(0).getStartTime())));

            // The room is added only for a change that has one and is not "cancelled"; the type
            // compare ignores case.
            if(!noteList.getNote(0).getChangeType().equalsIgnoreCase("cancelled")
                    && noteList.getNote(0).hasRoom())
                content += " " + getString(R.string.notification_content_inside_room) + " " + noteList.getNote(0).getRoom();

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setTicker(weekday + getResources().getQuantityString(R.plurals.notification_title_changes_count, noteList.getNotes().size(), noteList.getNotes().size()))
                    .setContentTitle(weekday + getResources().getQuantityString(R.plurals.notification_title_changes_count, noteList.getNotes().size(), noteList.getNotes().size()))
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setColor(CalendarUtils.getSubjectColor(this))
                    .setPriority(NotificationCompat.PRIORITY_LOW);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(weekday + getResources().getQuantityString(R.plurals.notification_title_changes_count, noteList.getNotes().size(), noteList.getNotes().size()));

            for (Note change : noteList.getNotes()) {

                String subText = getResources().getString(
                        R.string.notification_content_change_lesson,
                        CalendarUtils.getStatusLabel(this,
                                change.getChangeType(), false),
                        change.getSubjectName(),
                        DateFormat.getTimeFormat(this).format(new Date(change.getStartTime())));

                if(!change.getChangeType().equalsIgnoreCase("cancelled")
                        && change.hasRoom())
                    subText += " " + getString(R.string.notification_content_inside_room) + " " + change.getRoom();

                inboxStyle.addLine(subText);
            }
            mBuilder.setStyle(inboxStyle);

            // A fixed id, so a new summary replaces the old one.
            notificationManager.notify(63896751, mBuilder.build());

        }
    }

    /**
     * Asks every placed day widget to redraw by sending the update action with all of its ids; an
     * empty id array reaches the provider when none are placed.
     */
    private void updateWidgets() {
        Intent promptWidgetIntent = new Intent(this, TimetableDayWidgetProvider.class);
        promptWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        promptWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), TimetableDayWidgetProvider.class)));
        sendBroadcast(promptWidgetIntent);
    }
}
