/*
 * On each update, reads today's lessons from the current term's database, formats them as one line
 * per lesson, and writes that same text into every widget instance that asks for an update.
 */
package de.brimetia.network.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import de.brimetia.network.R;
import de.brimetia.network.model.Day;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.CalendarUtils;

/**
 * Home-screen widget with today's lessons (time, subject, room). The lesson services send it
 * ACTION_APPWIDGET_UPDATE after each reload of the timetable.
 */
public class TimetableDayWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DatabaseTimetable database = new DatabaseTimetable(context);
        database.openCurrentTerm(true);
        // The -1 date key is the same one the test helper uses to store lessons of today.
        Day day = database.getDaySubjects(CalendarUtils.getDateKey(-1));
        // The database is closed right after the read; all formatting works on the loaded Day.
        database.close();

        StringBuilder lessons = new StringBuilder();
        for (SchoolEntry lesson : day.getLessons()) {
            // The newline goes only between lessons, so the text has no trailing line break.
            if (lessons.length() > 0)
                lessons.append('\n');
            lessons.append(CalendarUtils.formatTime(context, lesson.getStartTime()))
                    .append(' ').append(lesson.getSubjectText(true));
            if (lesson.hasRoom())
                lessons.append(", ").append(lesson.getRoomName());
            // The status label is appended after the room: a cancelled lesson yields a line ending
            // in "Physics, Lab (Cancelled)", as the widget test expects.
            lessons.append(CalendarUtils.getStatusLabel(context, lesson.getChangeType(), true));
        }
        // With no lessons, the widget shows the empty-day string instead of a blank text.
        String text = lessons.length() > 0 ? lessons.toString() : context.getString(R.string.widget_timetable_day_empty);

        // A fresh RemoteViews object is built for each widget id, and all of them get the same
        // text.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_timetable_day);
            views.setTextViewText(R.id.widget_timetable_day_lessons, text);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
