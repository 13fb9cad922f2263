/*
 * Shows a flat list of month headers, lessons and empty markers in a RecyclerView, where the Java
 * type of each entry picks its row: a Long is a month header's timestamp, a Lesson is an event
 * row, and anything else, such as null, is an empty marker. Callers grow the list at either end
 * with prependItems and appendItems, and findPosition bisects the same list by time. An event row
 * leaves its day and weekday blank when the item just above it is a lesson on the same calendar
 * day. Month headers leave out the year for dates in the year the adapter was created, and taps on
 * an event's colour view go to the listener.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.Lesson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> items;
    private Context context;
    /**
     * Epoch-millisecond bounds, inclusive, of the calendar year in the default time zone that held
     * the construction time. formatMonth uses them, and they are not updated later.
     */
    private long rangeStart, rangeEnd;
    private EventClickListener listener;

    public EventAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();

        // Initialize the span of the current year
        Calendar c = Calendar.getInstance();
        // Calendar.set with year, month, day, hour and minute keeps the current seconds and
        // milliseconds, so those are zeroed next to reach the first millisecond of 1 January.
        c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        this.rangeStart = c.getTimeInMillis();
        // The same Calendar is reused, so only the fields set here move it to the last millisecond
        // of 31 December in that same year.
        c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        this.rangeEnd = c.getTimeInMillis();
    }

    public void setListener(EventClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inserts the batch before the current first item, keeping its order, and reports positions 0
     * to n-1 so existing rows shift rather than rebind.
     */
    public void prependItems(List<Object> newItems) {
        items.addAll(0, newItems);
        notifyItemRangeInserted(0, newItems.size());
    }

    /**
     * The old size is where the first new item lands, e.g. 10 items plus 3 new ones notify
     * positions 10 to 12.
     */
    public void appendItems(List<Object> newItems) {
        int insertIndex = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(insertIndex, newItems.size());
    }

    /**
     * 1 is a lesson, 0 a month header (Long), and 2 anything else, including null;
     * onCreateViewHolder and onBindViewHolder switch on these same numbers.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        return object instanceof Lesson ? 1 :
                object instanceof Long  ? 0 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new HeaderViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.adapter_event_header, parent, false));
                break;
            case 1:
                holder = new EventViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.adapter_event_event, parent, false));
                break;
            case 2:
                holder = new EmptyViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.adapter_event_empty, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position) instanceof Lesson ?
                ((Lesson)items.get(position)).getId() : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 2 has nothing to bind, as EmptyViewHolder holds no views.
        switch (getItemViewType(position)) {
            case 0:
                ((HeaderViewHolder)holder).bind((Long)items.get(position));
                break;
            case 1:
                Lesson event = (Lesson)items.get(position);
                // A previous lesson is passed only when the row directly above is a lesson, so
                // after a header or at position 0 the day is always shown.
                int previousIndex = position-1;
                Lesson previous = (previousIndex >= 0 && items.get(previousIndex) instanceof Lesson) ?
                        (Lesson)items.get(previousIndex) :
                        null;
                ((EventViewHolder)holder).bind(event, previous);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The bisection relies on items being in ascending time order.
     */
    public int findPosition(long time) {
        // Bisects towards the item whose time is closest to the given time,
        // widening the range when the middle item carries no time; the empty marker
        // of a month without events takes the time of its month header just before it
        int start = 0, end = items.size() - 1;
        // Stops once the window spans four or fewer steps. E.g. 100 items and a time after all of
        // them move start 0, 49, 74, 86, 92, 95 with end at 99, and the last step returns 97.
        while (end - start > 4 && start < items.size()) {
            Object middle = items.get(((end - start) / 2) + start);
            if (middle == null) middle = items.get(((end - start) / 2) + start - 1);
            long value = -1;
            if (middle instanceof  Long) value = (Long)middle;
            if (middle instanceof Lesson) value = ((Lesson)middle).getDate();
            // -1 marks a middle item with no time, so the window grows by one on each side to
            // shift the next midpoint.
            if (value != -1) {
                if (value > time) {
                    end = ((end - start) / 2) + start;
                } else {
                    start = ((end - start) / 2) + start;
                }
            } else {
                // A window that already covers the whole list cannot grow, so start is moved
                // forward instead; otherwise the same midpoint would repeat forever.
                if (start <= 0 && end >= items.size() - 1) {
                    start++;
                    continue;
                }
                if (start > 0) start--;
                if (end < items.size() - 1) end++;
            }
        }
        // Returns the middle of the final window. An empty list (end -1) or a single item gives 0.
        if (end > 0) start += (end - start) / 2;
        return start;
    }

    public String getHeaderTitle(int position) {
        Object header = items.get(position);
        return header instanceof Long ?
                formatMonth((Long)header) : "";
    }

    /**
     * Dates inside the construction year show only the month, other dates add the year, both in
     * the default locale.
     */
    private String formatMonth(long date) {
        String formatPattern = date >= rangeStart && date <= rangeEnd ?
                "MMMM" :
                "MMMM yyyy";
        SimpleDateFormat monthSdf = new SimpleDateFormat(formatPattern, Locale.getDefault());
        return monthSdf.format(new Date(date));
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected View headerView;
        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.adapter_event_header_tv);
        }

        public void bind(Long header) {
            titleView.setText(formatMonth(header));
        }

    }

    private class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dayView, weekDayView, titleView, detailView;
        View colorView;
        Lesson event;

        EventViewHolder(View itemView) {
            super(itemView);
            dayView = (TextView) itemView.findViewById(R.id.adapter_event_event_day);
            weekDayView = (TextView) itemView.findViewById(R.id.adapter_event_event_weekDay);
            titleView = (TextView) itemView.findViewById(R.id.adapter_event_event_title);
            detailView = (TextView) itemView.findViewById(R.id.adapter_event_event_datePlace);
            colorView = itemView.findViewById(R.id.adapter_event_event_color);
            colorView.setOnClickListener(this);
        }

        void bind(Lesson event, Lesson previous) {
            this.event = event;
            Calendar cur = Calendar.getInstance(), prev = Calendar.getInstance();
            cur.setTimeInMillis(event.getDate());
            if (previous != null) prev.setTimeInMillis(previous.getDate());

            // Day, month and year are all compared so that, e.g., the 5th of two different months
            // does not count as the same day.
            if (previous != null &&
                    prev.get(Calendar.DAY_OF_MONTH) == cur.get(Calendar.DAY_OF_MONTH) &&
                    prev.get(Calendar.MONTH) == cur.get(Calendar.MONTH) &&
                    prev.get(Calendar.YEAR) == cur.get(Calendar.YEAR)) {
                dayView.setText("");
                weekDayView.setText("");
            } else {
                dayView.setText(String.valueOf(cur.get(Calendar.DAY_OF_MONTH)));
                SimpleDateFormat weekdaySdf = new SimpleDateFormat("EE", Locale.getDefault());

                weekDayView.setText(weekdaySdf.format(cur.getTime()));
            }
            titleView.setText(event.getTitle());

            // -1 means no colour, so the grey resource is used.
            if (event.getColor() != -1) {
                colorView.setBackgroundColor(event.getColor());
            } else {
                colorView.setBackgroundResource(R.color.grey);
            }

            // Order of choice: the all-day label; then, for a start in hour 0 with no location,
            // the description; otherwise the local time format, plus ", location" when the
            // location is not empty.
            if (event.isAllDay()) {
                detailView.setText(context.getString(R.string.label_event_all_day));
            } else if (cur.get(Calendar.HOUR_OF_DAY) == 0 && event.getLocationOrEmpty().length() <= 0) {
                detailView.setText(event.getDescription());
            } else {
                detailView.setText(DateFormat.getTimeFormat(context).format(cur.getTime()) + (
                        event.getLocation() != null && event.getLocation().length() > 0 ?
                                ", " + event.getLocation() : ""));
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores taps before any bind and lessons with id -1. Device calendar events go to
            // onEventClick, and other events go to onEventClickAt together with the tapped view.
            if (listener != null && event != null && event.getId() != -1) {
                if (event.isDeviceCalendarEvent()) {
                    listener.onEventClick(event.getId());
                } else {
                    listener.onEventClickAt(v, event.getId());
                }
            }
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface EventClickListener {
        void onEventClick(long eventId);
        void onEventClickAt(View view, long eventId);
    }

}
