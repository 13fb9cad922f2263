/*
 * Tracks the loaded day's lessons and, about once a minute, tells a listener which lesson is
 * running or next and which notification title to show for it. It also mirrors an on/off status to
 * a connected wearable. update() must run first: it loads the lessons from the current term's
 * database and calls refresh(). After that the instance reposts itself as a Runnable on a Handler,
 * and each run calls refresh() again. release() stops the reposting, sends a final off status that
 * disconnects the wearable client, and sets an alarm two hours ahead that fires the
 * broadcastLaunchService broadcast.
 */
package de.brimetia.network.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;

import de.brimetia.network.ActivityMain;
import de.brimetia.network.BroadcastReceiver;
import de.brimetia.network.R;
import de.brimetia.network.model.Day;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;

public class TimetableUpdater implements Runnable
{
    /**
     * requestSync returning true ends refresh() at once with no further post.
     * onUpdateFinished(false) means no lesson is left today; onUpdateFinished(true) is sent while
     * the first lesson is still more than two hours away.
     */
    public interface TimetableUpdateListener
    {
        void onUpdateFinished(boolean active);

        void onLessonChanged(int lessonIndex, String text);

        boolean requestSync(boolean forceUpdate);
    }

    private Context context;
    private Day timetable;
    private Handler handler;
    private TimetableUpdateListener listener;
    private GoogleApiClient wearableClient;

    public TimetableUpdater(Context context, TimetableUpdateListener listener)
    {
        super();

        this.listener = listener;
        this.context = context;
        // Created on the constructing thread, so that thread needs a Looper, and every posted
        // refresh runs on it.
        handler = new Handler();

        // Connects asynchronously and sends STATUS ON once connected; until then, off-status sends
        // are dropped because WearableUtil checks isConnected.
        wearableClient = new GoogleApiClient.Builder(context)
            .addApi(Wearable.API)
            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
            {
                @Override
                public void onConnected(Bundle bundle)
                {
                    WearableUtil.sendStatusOn(wearableClient);
                }

                @Override
                public void onConnectionSuspended(int result)
                {
                    return;
                }
            })
            .build();
        wearableClient.connect();
    }

    public void update()
    {
        DatabaseTimetable databaseTimetable = new DatabaseTimetable(context);
        databaseTimetable.openCurrentTerm(true);
        // The database is closed right after loading, so later refreshes work only on this
        // in-memory Day until update() runs again.
        timetable = databaseTimetable.loadSubjects(false, false);
        databaseTimetable.close();

        refresh(false);
    }

    @Override
    public void run()
    {
        refresh(false);
    }

    public void refresh(boolean forceUpdate)
    {
        // requestSync is called only for a WebUntis term. When it returns true, this method
        // neither notifies the listener nor schedules its next run.
        if (Preferences.isWebuntisTerm(context) && listener.requestSync(forceUpdate))
        {
            return;
        }

        int activeLessonIndex = findCurrentLessonIndex();
        int lessonCount = getLessonCount();

        // An index equal to the lesson count means every lesson has ended; -1 means there are no
        // lessons.
        if (activeLessonIndex >= lessonCount || activeLessonIndex < 0)
        {
            sendStatusOff();
            listener.onUpdateFinished(false);
            return;
        }

        int minutesToEnd = getMinutesToLessonEnd(activeLessonIndex);
        String title = "";
        int lessonMinutes = CalendarUtils.getMinutesBetween(getLesson(activeLessonIndex).getStartTime(),
            getLesson(activeLessonIndex).getEndTime());

        // More minutes to the end than the lesson lasts means the lesson hasn't started, and the
        // difference is the wait until its start. For a 08:00–08:45 lesson, at 07:40 the
        // difference is 65 − 45 = 20, so the title is mode 0 with 20 minutes. At 07:00 it is 60 >
        // 30, so mode 2 shows the start time. At 08:10, 35 ≤ 45, so mode 1 shows 35 minutes
        // remaining.
        if ((minutesToEnd > lessonMinutes))
        {
            int minutesDifference = minutesToEnd - lessonMinutes;
            // Before the day's first lesson, with more than 120 minutes to go, no lesson is
            // announced; the wearable gets an off status and the next check is 30 minutes later
            // instead of one.
            if (activeLessonIndex == 0 && minutesDifference > 120)
            {
                listener.onUpdateFinished(true);
                sendStatusOff();
                handler.removeCallbacks(this);
                handler.postDelayed(this, 30 * DateUtils.MINUTE_IN_MILLIS);
                return;
            }

            if (minutesDifference > 30)
            {
                title = buildNotificationTitle(2, getLesson(activeLessonIndex).getStartTime());
            }
            else
            {
                title = buildNotificationTitle(0, minutesDifference);
            }
        }
        else
        {
            title = buildNotificationTitle(1, minutesToEnd);
        }
        listener.onLessonChanged(activeLessonIndex, title);

        // Removing pending runs before posting keeps at most one scheduled run of this Runnable,
        // even when refresh() is also called directly.
        handler.removeCallbacks(this);
        handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
    }

    private int findCurrentLessonIndex()
    {
        // Walks from the last lesson backwards, stepping the index down for each lesson that
        // hasn't ended, and stops at the first one that has. With three lessons where only the
        // first has ended, it goes 3 → 2 → 1 and stops at index 0, giving 1. With lessons in time
        // order this is the first lesson that hasn't ended; all ended gives the count, and a null
        // or empty day gives -1.
        int activeLessonIndex = -1;

        if (timetable != null && timetable.getLessons().size() != 0)
        {
            activeLessonIndex = timetable.getLessons().size();
            boolean found = true;

            for (int i = timetable.getLessons().size() - 1; (i >= 0) && found; i--)
            {
                int minutesToEnd = CalendarUtils.getMinutesBetween(CalendarUtils.getCurrentTime(), getLesson(i).getEndTime());

                if (minutesToEnd <= 0)
                {
                    found = false;
                }
                else
                {
                    activeLessonIndex--;
                }
            }
        }

        return activeLessonIndex;
    }

    public int getLessonCount()
    {
        return timetable.size();
    }

    public SchoolEntry getLesson(int index)
    {
        return timetable.getLesson(index);
    }

    private int getMinutesToLessonEnd(int lessonIndex)
    {
        // -1 for an index outside the loaded lessons.
        if (timetable.getLessons().size() <= lessonIndex || lessonIndex < 0)
        {
            return -1;
        }

        return CalendarUtils.getMinutesBetween(CalendarUtils.getCurrentTime(), getLesson(lessonIndex).getEndTime());
    }

    private void sendStatusOff()
    {

        WearableUtil.sendStatusOff(wearableClient, false);
    }

    public Bitmap getLessonIcon(int index)
    {
        int color = getLesson(index).getColor();
        // A transparent lesson color means none is set, so the stored normal status color is used.
        if (color == Color.TRANSPARENT) color = Preferences.getTimetableColorStatusNormal(context);

        Resources resources = context.getResources();
        Bitmap icon = BitmapFactory.decodeResource(resources, R.drawable.ic_stat_large_notification_tt);

        Bitmap circleIcon = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleIcon);

        RectF rectf = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawOval(rectf, paint);

        // Centers the icon in the 150 × 150 px circle; a 96 px icon, for example, is drawn at
        // offset (150 − 96) / 2 = 27 on both axes.
        int top = (canvas.getHeight() - icon.getHeight()) / 2;
        int left = (canvas.getWidth() - icon.getWidth()) / 2;
        canvas.drawBitmap(icon, left, top, null);

        return circleIcon;
    }

    public PendingIntent getContentIntent()
    {
        Intent notifyIntent = new Intent(context, ActivityMain.class);
        // SINGLE_TOP reuses an ActivityMain already at the top of its task instead of stacking a
        // new one.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(context, 0, notifyIntent, 0);
    }

    public String getLessonTitle(int index, String startTime)
    {
        // Concatenates the status label, the subject text and the given startTime text as they
        // are, with no separators added here.
        return CalendarUtils.getStatusLabel(context, getLesson(index).getChangeType(), false) +
            getLesson(index).getSubjectText(true) + startTime;
    }

    public String getLessonText(int index)
    {
        String content = "";

        int minutesDifference = getMinutesToLessonEnd(index);
        // With a following lesson and fewer than 16 minutes left, the text previews the next
        // lesson's subject, room and status; e.g. 10 minutes left shows "next" content. Otherwise
        // it shows the current teacher and, if present, the room.
        if (getLessonCount() > index + 1 && minutesDifference < 16)
        {
            content += context.getString(R.string.notification_content_subject_next) + ": ";
            content += getLesson(index + 1).getSubjectText(true);
            if (getLesson(index + 1).hasRoom())
            {
                content += " " + context.getString(R.string.notification_content_inside_room) + " " + getLesson(index + 1).getRoomName();
            }
            content += CalendarUtils.getStatusLabel(context, getLesson(index + 1).getChangeType(), true);
        }
        else
        {
            content += getLesson(index).getTeacherName();
            if (getLesson(index).hasRoomInfo())
            {
                content += ", " + getLesson(index).getDisplayRoom();
            }
        }

        return content;
    }

    /**
     * Build title for notification containing information about next or current lesson.
     *
     * @param mode    mode to show. 0 for "next lesson in ()", 1 for "() minutes remaining" and 2 for
     *                ": at 12:30" using "at" keyword for current language. Any other mode gives an empty title.
     * @param minutes minutes for modes 0 and 1, the time to format for mode 2.
     * @return title for notification from arguments and resources.
     */
    private String buildNotificationTitle(int mode, int minutes)
    {
        String title;
        switch (mode)
        {
            case 0:
                // The quantity argument picks the plural form and the second argument fills in the
                // number.
                title = context.getResources().getQuantityString(R.plurals.notification_title_minutes_till_next, minutes, minutes);
                break;
            case 1:
                title = context.getResources().getQuantityString(R.plurals.notification_title_minutes_remaining, minutes, minutes);
                break;
            case 2:
                title = ": " + context.getString(R.string.notification_at_time) + " " + CalendarUtils.formatTime(context, minutes);
                break;
            default:
                title = "";
                break;
        }
        return title;
    }

    public void release()
    {
        // Stops the repeating refresh; without this the Handler would keep reposting after
        // release.
        handler.removeCallbacks(this);

        // a connected client is disconnected by the sending thread once STATUS OFF is sent
        WearableUtil.sendStatusOff(wearableClient, true);

        scheduleAlarm();
    }

    private void scheduleAlarm()
    {
        Intent intent = new Intent(context, BroadcastReceiver.class);
        intent.setAction("broadcastLaunchService");

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent. AlarmManager.set
        // with the same PendingIntent replaces a pending alarm, so repeated releases keep a single
        // alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 4759328, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR, 2);

        // RTC does not wake the device; the broadcast is delivered once the device is awake after
        // the two hours.
        alarm.set(AlarmManager.RTC, time.getTimeInMillis(), pIntent);
    }
}
