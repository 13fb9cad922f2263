/*
 * Keeps an ongoing foreground notification for the lesson that is running or coming up next in
 * today's timetable, and refreshes it every minute until the day is over. onCreate loads today's
 * periods into mPeriodItems once and calls checkServiceStateHandler. That method picks the current
 * index, builds the countdown text, rebuilds the notification, then posts this service as a
 * Runnable on mHandler to repeat a minute later. The notification has a main page for the current
 * lesson and optional wearable pages for the next lesson and the whole day, each opening its own
 * activity.
 */
package de.brimetia.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import de.brimetia.network.list.PeriodItem;
import de.brimetia.network.list.SubjectItem;
import de.brimetia.network.util.AndroidVersion;
import de.brimetia.network.util.Backend;
import de.brimetia.network.util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationService extends Service implements Runnable {

    private Handler mHandler;
    /**
     * Filled once in onCreate and never reloaded. getCurrentLesson scans it from the end and stops
     * at the first period that has ended, so the result is only correct if the list is in time
     * order.
     */
    private List<PeriodItem> mPeriodItems;

    /**
     * Used both to create the channel and by the builder in setLessonNotification, so the two
     * always refer to the same channel.
     */
    private static final String CHANNEL_ID = "scor_notification_timetable_channel";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs as a started service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service after killing it, so the minute loop ends with
        // the process. All setup happens in onCreate, so repeated start commands neither reload
        // the timetable nor start a second loop.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so every posted run of this service
        // also executes there.
        mHandler = new Handler();

        // a foreground notification needs its channel from API 26 on
        if (AndroidVersion.supportsNotificationChannels()) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_category_timetable_title), NotificationManager.IMPORTANCE_DEFAULT);
            // Clearing the sound keeps the channel silent even though its importance is default.
            channel.setSound(null, null);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        DatabaseMain databaseMain = new DatabaseMain(this);
        databaseMain.open();
        // Must be filled before checkServiceStateHandler below, which indexes into it. The
        // database is closed straight after reading.
        mPeriodItems = databaseMain.getTimetableForToday();
        databaseMain.close();
        checkServiceStateHandler();
    }

    @Override
    public void run() {
        checkServiceStateHandler();
    }

    private void checkServiceStateHandler() {
        int currentLesson = getCurrentLesson();

        // A result of -1 means no periods were loaded, and size() means every period has already
        // ended. In either case the notification is removed and the service stops.
        if (currentLesson >= mPeriodItems.size() || currentLesson < 0) {
            cancelLessonNotification();
            stopSelf();
            return;
        }

        // dif is the gap from now to the period's end, and timeDif is the period's length. If dif
        // is larger, now lies before the start: for a period 45 long with dif 70, tilStartTime is
        // 25.
        int dif = getProgress(currentLesson);
        int timeDif = Backend.getTimeDif(mPeriodItems.get(currentLesson).getStartTime(), mPeriodItems.get(currentLesson).getEndTime());

        String timeStamp;
        if (dif > timeDif) {
            int tilStartTime = dif - timeDif;
            // Only for the day's first period: while it is more than 60 away, nothing is shown and
            // the service stops. Gaps before later periods keep the notification.
            if (currentLesson == 0 && tilStartTime > 60) {
                cancelLessonNotification();
                stopSelf();
                return;
            }
            // With tilStartTime 45, the title shows the start clock time; with 25, it shows "25
            // till next". During a running period it shows the remaining dif.
            if (tilStartTime > 30)
                timeStamp = getTimeStamp(2, mPeriodItems.get(currentLesson).getStartTime());
            else
                timeStamp = getTimeStamp(0, tilStartTime);
        } else
            timeStamp = getTimeStamp(1, dif);

        setLessonNotification(currentLesson, timeStamp);
        // Removing any pending run first keeps at most one run queued, even when this method is
        // called from both onCreate and run.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
    }

    private void cancelLessonNotification() {
        // Passing true also removes the notification, not just the foreground state.
        stopForeground(true);
    }

    private int getCurrentLesson() {
        // Stays -1 for a null or empty list. Otherwise it counts down from size().
        int lesson = -1;
        if (mPeriodItems != null && mPeriodItems.size() != 0) {
            lesson = mPeriodItems.size();
            boolean searching = true;
            for (int i = mPeriodItems.size() - 1; i >= 0 && searching; i--) {
                // Walks backwards and stops at the first period whose end is not after now.
                // Example: ends 8:45, 9:30, 10:15 at 9:00 gives index 1. At 10:30 it stops at once
                // and returns 3, which equals size(). A period ending exactly now counts as ended.
                if (Backend.getTimeDif(Backend.getDatabaseTimestampHHMM(), mPeriodItems.get(i).getEndTime()) <= 0)
                    searching = false;
                else
                    lesson--;
            }
        }
        return lesson;
    }

    @Override
    public void onDestroy() {
        cancelLessonNotification();
        // Stops the minute loop so run cannot fire after the service is gone.
        mHandler.removeCallbacks(this);
        super.onDestroy();
    }

    public void setLessonNotification(int currentLesson, String timeStamp) {
        //Main
        Intent mainLaunchIntent = new Intent(this, WearNotificationCurrent.class);
        mainLaunchIntent = NotificationHelper.getLaunchIntent(mainLaunchIntent, mPeriodItems.get(currentLesson));
        // All three PendingIntents share request code 0 but target different activity classes, so
        // they stay distinct. FLAG_UPDATE_CURRENT replaces their extras on each refresh.
        PendingIntent mainLaunchPendingIntent = PendingIntent.getActivity(this, 0, mainLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        List<Notification> secondPages = new ArrayList<>();

        //optional
        if (mPeriodItems.size() > currentLesson+1) {
            // Added only when a period follows the current one. Its background reflects the first
            // subject's change type of that next period.
            Intent mainNextLaunchIntent = new Intent(this, WearNotificationNext.class);
            mainNextLaunchIntent = NotificationHelper.getLaunchIntent(mainNextLaunchIntent, mPeriodItems.get(currentLesson+1));
            PendingIntent mainNextLaunchPendingIntent = PendingIntent.getActivity(this, 0, mainNextLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification page2 = new Notification.Builder(this)
                    .extend(
                            new Notification.WearableExtender().setDisplayIntent(mainNextLaunchPendingIntent)
                                    .setCustomSizePreset(Notification.WearableExtender.SIZE_LARGE)
                                    .setBackground(getChangeBitmap(mPeriodItems.get(currentLesson+1).getSubjectItems().get(0).getChangeType()))
                    ).build();
            secondPages.add(page2);
        }
        // The day page needs at least two periods after the current one.
        if (mPeriodItems.size() > currentLesson+2) {

            Intent mainDetailLaunchIntent = new Intent(this, WearNotificationDay.class);
            mainDetailLaunchIntent = WearNotificationDay.getLaunchIntent(mainDetailLaunchIntent, mPeriodItems);
            PendingIntent mainDetailLaunchPendingIntent = PendingIntent.getActivity(this, 0, mainDetailLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Uses the default background, because getChangeBitmap(null) falls through to it.
            Notification page3 = new Notification.Builder(this)
                    .extend(
                            new Notification.WearableExtender().setDisplayIntent(mainDetailLaunchPendingIntent)
                                    .setCustomSizePreset(Notification.WearableExtender.SIZE_LARGE)
                                    .setBackground(getChangeBitmap(null))
                    ).build();
            secondPages.add(page3);
        }

        List<NotificationCompat.Action> actions = new ArrayList<>();

        // The first subject item stands for the whole period, so each period must have at least
        // one. The content text joins room and teacher with ", " only when both exist.
        SubjectItem currentSubject = mPeriodItems.get(currentLesson).getSubjectItems().get(0);
        //Build notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentText(currentSubject.getRoom() + (currentSubject.hasTeacher() && currentSubject.hasRoom() ? ", " : "") + currentSubject.getTeacher())
                .setContentTitle(currentSubject.getSubject() + timeStamp)
                .extend(new NotificationCompat.WearableExtender()
                                .setDisplayIntent(mainLaunchPendingIntent)
                                .setCustomSizePreset(Notification.WearableExtender.SIZE_LARGE)
                                .addPages(secondPages)
                                .addActions(actions)
                                .setBackground(getChangeBitmap(currentSubject.getChangeType()))

                ).build();

        // A fixed id on every call replaces the same notification each minute instead of adding
        // new ones. setOnlyAlertOnce keeps those updates from alerting again.
        startForeground(118889829, notification);
    }

    private int getProgress(int currentLesson) {
        // Returns -1 for an out-of-range index. checkServiceStateHandler calls it only after its
        // own range check.
        return mPeriodItems.size() > currentLesson && currentLesson >= 0
                ? Backend.getTimeDif(Backend.getDatabaseTimestampHHMM(), mPeriodItems.get(currentLesson).getEndTime())
                : -1;
    }

    private String getTimeStamp(int type, int dif) {
        // Starts with ": " because the result is appended to the subject in the title. Unknown
        // types return an empty string with no separator.
        String startEndText = ": ";
        switch (type) {
            case 0:  // Minutes till next
                // The quantity string picks its plural form from dif and also inserts dif as the
                // number.
                startEndText += getResources().getQuantityString(R.plurals.card_title_minutes_till_next, dif, dif);
                break;
            case 1:  // Minutes until end
                startEndText += getResources().getQuantityString(R.plurals.card_title_minutes_remaining, dif, dif);
                break;
            case 2:  // At time, ...
                // Here dif carries a start time for Backend.getHourMinute to format, not a count.
                startEndText += getResources().getString(R.string.card_title_at_time, Backend.getHourMinute(this, dif));
                break;
            default:
                startEndText = "";
                break;
        }
        return startEndText;
    }


    private Bitmap getChangeBitmap(String changedType) {
        // A null type, or one matching none of these such as cancelled, falls through to the
        // default blue background.
        if (changedType != null) {
            if (changedType.equals(ValuesShared.WEBUNTIS_LESSON_CHANGED) || changedType.equals(ValuesShared.WEBUNTIS_LESSON_CHANGED_ROOM) || changedType.equals(ValuesShared.WEBUNTIS_LESSON_CHANGED_TEACHER))
                return BitmapFactory.decodeResource(getResources(), R.drawable.background_changed);
            else if (changedType.equals(ValuesShared.WEBUNTIS_LESSON_ADDED))
                return BitmapFactory.decodeResource(getResources(), R.drawable.background_added);
        }
        return BitmapFactory.decodeResource(getResources(), R.drawable.network_blue_background);
    }
}
