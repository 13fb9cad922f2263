/*
 * Handles three broadcasts, chosen by action. After boot, it re-arms reminder alarms read from
 * SchoolDatabase and then starts the timetable service. On "broadcastLaunchService" it only starts
 * that service. On "notifyUserAboutTask" it posts a reminder notification. Each re-armed alarm
 * broadcasts back to this same receiver with the "notifyUserAboutTask" action and the reminder id
 * in "notifyID", which closes the loop. The timetable service is ServiceTimetableV21 through
 * JobScheduler where AndroidVersion reports support, otherwise the started ServiceTimetable.
 */
package de.brimetia.network;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import de.brimetia.network.model.Period;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.AndroidVersion;

import java.util.List;

public class BroadcastReceiver extends android.content.BroadcastReceiver {

    /**
     * Set in onReceive only for the reminder action, before showNotification runs;
     * showNotification posts through it and would fail if reached by another path first.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // task no. 1:
        // if BOOT_COMPLETED, get all reminders that have not been shown yet and
        // reschedule the alarms of those that are not older than 24h
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            // The list is read and the database closed before any alarm is scheduled, so no
            // connection stays open during the loop.
            SchoolDatabase db = new SchoolDatabase(context);
            db.openReadable(false);
            List<Period> unalerted = db.getUnalertedNotifications();
            db.close();

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for(Period period : unalerted) {
                // Only reminders due no earlier than 24 hours ago (24 * 3600 * 1000 = 86,400,000
                // ms) are re-armed. For example, a reminder due 30 hours ago is dropped, while one
                // due 2 hours ago is kept and, its time being past, fires as soon as AlarmManager
                // handles it.
                if(period.getTime() >= (System.currentTimeMillis() - (24 * 3600 * 1000))) {
                    Intent alarmIntent = new Intent(context, de.brimetia.network.BroadcastReceiver.class);
                    alarmIntent.putExtra("notifyID", period.getId());
                    alarmIntent.setAction("notifyUserAboutTask");

                    // The reminder id, cast to int, is the request code, so each reminder gets its
                    // own PendingIntent instead of replacing another reminder's; FLAG_ONE_SHOT
                    // lets it be sent once.
                    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context,
                            (int) period.getId(), alarmIntent,
                            PendingIntent.FLAG_ONE_SHOT);

                    // schedule the reminder
                    alarmManager.set(AlarmManager.RTC_WAKEUP, period.getTime(), alarmPendingIntent);
                }
            }
        }

        // task no. 2:
        // if BOOT_COMPLETED (again) or launch requested, start the background service (and check for time table)
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals("broadcastLaunchService")) {
            if(AndroidVersion.supportsJobScheduler()) {
                // Fixed job id 45, so scheduling again replaces a pending job instead of adding a
                // second one. One second of minimum latency and NETWORK_TYPE_NONE let the job run
                // almost at once, with no network required.
                JobInfo.Builder builder = new JobInfo.Builder(45, new ComponentName(context, ServiceTimetableV21.class.getName()));
                builder.setMinimumLatency(DateUtils.SECOND_IN_MILLIS);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            } else {
                // Devices without JobScheduler get a plain started service, which keeps running
                // until it stops itself.
                context.startService(new Intent(context, ServiceTimetable.class));
            }
        }

        // task no. 3:
        // reminder alarm fired => write notification to notification area
        if (intent.getAction().equals("notifyUserAboutTask")) {

            // Kept in the field because showNotification posts through it.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // notification channel
            if(AndroidVersion.supportsNotificationChannels()) {
                // NotificationChannel(String id, CharSequence name, int importance)
                NotificationChannel channel = new NotificationChannel("scor_notification_reminder_channel", context.getString(R.string.notification_category_reminder_title), NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
                // Creating a channel whose id already exists does not add a duplicate, so this may
                // run on every alarm; the id is the same one the builder in showNotification uses.
                notificationManager.createNotificationChannel(channel);
            }

            // -1 is passed when the extra is missing; the database lookup then decides whether
            // anything is shown.
            showNotification(context, intent.getLongExtra("notifyID", -1));
        }
    }

    /**
     * Looks up the reminder, marks it as alerted, reads its task row (type 0) or event row (type
     * 1), and posts a notification that opens that item. It returns without posting when the
     * reminder is unknown, when the type is neither 0 nor 1, or when the item row no longer
     * exists.
     */
    private void showNotification(Context context, long reminderId) {
        PendingIntent pendingIntent;
        Intent contentIntent = null;

        // query database
        SchoolDatabase db = new SchoolDatabase(context);
        // Opened writable because the lookup also marks the reminder.
        db.openWritable();
        Period period = db.getAndMarkNotification(reminderId);
        // A null result means there is nothing to show; the database is still closed before
        // returning.
        if(period == null) {
            db.close();
            return;
        }

        Cursor queryCursor = null;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "scor_notification_reminder_channel");
        switch (period.getType()) {
            case 0:
                queryCursor = db.queryById(period.getItemId(), "taskTable", SchoolDatabase.taskColumns);
                queryCursor.moveToFirst();
                // An empty cursor leaves contentIntent null, and the check after the switch then
                // ends the method without a notification.
                if (!queryCursor.isAfterLast()) {
                    contentIntent = new Intent(context, ActivityTask.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    contentIntent.putExtra("extra_item_id", period.getItemId());

                    mBuilder.setContentTitle(context.getString(R.string.notification_title_reminder))
                            .setContentText(queryCursor.getString(queryCursor.getColumnIndex("task_title")))
                            .setColor(queryCursor.getInt(queryCursor.getColumnIndex("task_color")));

                }
                break;
            case 1:
                queryCursor = db.queryById(period.getItemId(), "eventTable", SchoolDatabase.eventColumns);
                queryCursor.moveToFirst();
                if (!queryCursor.isAfterLast()) {
                    contentIntent = new Intent(context, ActivityEvent.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    contentIntent.putExtra("extra_item_id", period.getItemId());

                    mBuilder.setContentTitle(context.getString(R.string.notification_title_event))
                            .setContentText(queryCursor.getString(queryCursor.getColumnIndex("event_title")))
                            .setColor(queryCursor.getInt(queryCursor.getColumnIndex("event_color")));
                }
                break;
        }

        // queryCursor stays null for an unknown type, hence the check. Cursor and database are
        // closed before the notification is built, because every value it needs has already been
        // read.
        if(queryCursor != null)
            queryCursor.close();
        db.close();

        if(contentIntent == null)
            return;

        // one request code per reminder, so each notification keeps the extras of its own item
        pendingIntent = PendingIntent.getActivity(context, (int) period.getId(), contentIntent, 0);

        mBuilder.setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setGroup("notifyUserSCOR")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // tasks and events use separate notification id ranges
        int notificationId = (period.getType() == 0 ? 43846387 : 3494399) + (int) period.getItemId();

        // Worked example: a task with item id 5 gets 43846387 + 5 = 43846392. Posting again for
        // the same item replaces that notification rather than adding a second one.
        notificationManager.notify(notificationId, mBuilder.build());
    }

}
