/*
 * RecyclerView adapter for a short dashboard summary of schedule entries, homework or lessons,
 * showing at most the first three. Each row shows the entry's color, title, subject, and a
 * long-format date, with the lesson location appended when there is one. Row clicks go to
 * SummaryClickListener with a type code and the entry id. removeItemAt lets the caller drop an
 * entry from the list it shares with the adapter.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.Lesson;
import de.brimetia.network.model.ScheduleEntry;
import de.brimetia.network.view.ColorButton;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class DashboardSummaryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ScheduleEntry> items;
    private DateFormat dateFormat;
    private SummaryClickListener clickListener;

    public DashboardSummaryAdapter(Context context,
                                   List<ScheduleEntry> items) {
        this.context = context;
        this.items = items;

        // Long date format from the device's locale settings, created once and reused for every
        // row.
        dateFormat = android.text.format.DateFormat.getLongDateFormat(this.context);
    }

    public List<ScheduleEntry> getItems() {
        return items;
    }

    /**
     * Removes the entry from the list passed to the constructor, which the caller also holds. It
     * returns true once one or no entries remain; for example, removing from two items leaves one
     * and returns true.
     */
    public boolean removeItemAt(int index) {
        items.remove(index);
        notifyItemRemoved(index);
        return items.size() <= 1;
    }

    public void setClickListener(SummaryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSummaryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSummaryHolder((SummaryViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The list may hold more than three entries, but only indexes 0 to 2 are ever bound.
        return items.size() < 3 ? items.size() : 3;
    }

    public SummaryViewHolder createSummaryHolder(ViewGroup parent,
                                                 int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        ViewGroup container = new LinearLayout(context);
        return new SummaryViewHolder(layoutInflater.inflate(
                R.layout.adapter_dashboard_summary_item, container, false));
    }

    public void bindSummaryHolder(SummaryViewHolder holder, int position) {
        holder.bindItem(items.get(position));
    }

    public interface SummaryClickListener {
        void onSummaryClick(int type, long itemId);
    }

    class SummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ScheduleEntry item;
        private ColorButton colorButton;
        private TextView titleView, subjectView, dateLocationView;

        SummaryViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            colorButton = (ColorButton) itemView.findViewById(R.id.adapter_dashboard_summary_item_color);
            titleView = (TextView) itemView.findViewById(R.id.adapter_dashboard_summary_item_title);
            subjectView = (TextView) itemView.findViewById(R.id.adapter_dashboard_summary_item_subject);
            dateLocationView = (TextView) itemView.findViewById(R.id.adapter_dashboard_summary_item_dateLocation);
        }

        private void bindItem(ScheduleEntry item) {
            this.item = item;
            colorButton.setChosenColor(item.getColor());
            titleView.setText(item.getTitle());
            Date date = new Date(item.getDate());
            // A lesson with location "Room 12" shows "<date>, Room 12"; other entries, and lessons
            // with an empty location, show only the date.
            dateLocationView.setText(dateFormat.format(date) +
                    (item instanceof Lesson &&
                            ((Lesson) item).getLocationOrEmpty().length() > 0 ?
                            ", " + ((Lesson) item).getLocation() : ""));
            if (item.getSubjectNameOrEmpty() != null)
                subjectView.setText(item.getSubjectNameOrEmpty());
        }

        boolean isTask() {
            return item != null && item instanceof Homework;
        }

        @Override
        public void onClick(View v) {
            // Type codes are 0 for Homework, 2 for a lesson that is a device calendar event, and 1
            // for other lessons. Any entry that is not Homework is cast to Lesson here.
            if (clickListener != null)
                clickListener.onSummaryClick(item instanceof Homework ? 0 :
                                ((Lesson) item).isDeviceCalendarEvent() ? 2 : 1,
                        item.getId());
        }
    }
}
