/*
 * Lists a subject's upcoming tasks, events and grades in one RecyclerView as three sections. Each
 * section is a header followed by its rows, or by a single placeholder row when its list is empty.
 * getItemViewType and onBindViewHolder walk the same position arithmetic, so the holder built in
 * onCreateViewHolder matches the cast used when binding. Row clicks pass the item's id to an
 * optional SubjectListener set after construction.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.Attachment;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.Lesson;
import de.brimetia.network.model.Mark;
import de.brimetia.network.view.ColorButton;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<Attachment> attachments;
    private List<Homework> tasks;
    private List<Lesson> events;
    private List<Mark> grades;

    /**
     * Null until setListener is called; clicks are ignored while it is null.
     */
    private SubjectListener listener;

    public SubjectAdapter(Context context, List<Attachment> attachments,
                          List<Homework> tasks, List<Lesson> events, List<Mark> grades) {
        this.context = context;
        this.attachments = attachments;
        this.tasks = tasks;
        this.events = events;
        this.grades = grades;
    }

    public void setListener(SubjectListener listener) {
        this.listener = listener;
    }

    // sections: tasks, events, grades; each has a header and at least one row
    @Override
    public int getItemViewType(int position) {
        // Type codes are 0 for a header, 1 for a task, 2 for an event, 3 for a grade and 4 for the
        // placeholder of an empty section.
        if (position == 0) {
            return 0;
        }
        int pos = position - 1;
        if (pos == 0 && tasks.size() == 0) {
            return 4;
        }
        if (pos < tasks.size()) {
            return 1;
        }
        // Skips the task rows, or the one placeholder if there are none. Example with 2 tasks, 0
        // events and 1 grade: position 4 gives pos 3, minus 2 is 1, the header check decrements it
        // to 0, and the empty events list yields 4.
        pos -= Math.max(1, tasks.size());
        if (pos == 0) {
            return 0;
        } else pos--;
        if (pos == 0 && events.size() == 0) {
            return 4;
        }
        if (pos < events.size()) {
            return 2;
        }
        pos -= Math.max(1, events.size());
        if (pos == 0) {
            return 0;
        } else pos--;
        // Whatever remains is a grade index. In the example above, position 6 reaches pos 0 here
        // and returns 3.
        if (pos == 0 && grades.size() == 0) {
            return 4;
        } else {
            return 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0: viewHolder = new HeaderViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.adapter_subject_header, parent, false)); break;
            case 1: viewHolder = new TaskViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.adapter_subject_task, parent, false)); break;
            case 2: viewHolder = new EventViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.adapter_subject_event, parent, false)); break;
            case 3: viewHolder = new GradeViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.adapter_subject_grade, parent, false)); break;
            case 4: viewHolder = new EmptyViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.adapter_subject_no_data, parent, false)); break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Must mirror getItemViewType step for step; the casts below fail if the two ever
        // disagree.
        if (position == 0) {
            ((HeaderViewHolder)holder).setTitle(R.string.listview_subject_category_tasks);
            return;
        }
        int pos = position - 1;
        if (pos == 0 && tasks.size() == 0) {
            ((EmptyViewHolder)holder).setMessage(R.string.listview_subject_no_upcoming_tasks);
            return;
        }
        if (pos < tasks.size()) {
            ((TaskViewHolder)holder).bind(tasks.get(pos));
            return;
        }
        pos -= Math.max(1, tasks.size());
        if (pos == 0) {
            ((HeaderViewHolder)holder).setTitle(R.string.listview_subject_category_events);
            return;
        } else pos--;
        if (pos == 0 && events.size() == 0) {
            ((EmptyViewHolder)holder).setMessage(R.string.listview_subject_no_upcoming_events);
            return;
        }
        if (pos < events.size()) {
            ((EventViewHolder)holder).bind(events.get(pos));
            return;
        }
        pos -= Math.max(1, events.size());
        if (pos == 0) {
            ((HeaderViewHolder)holder).setTitle(R.string.listview_subject_category_grades);
            return;
        } else pos--;
        if (pos == 0 && grades.size() == 0) {
            ((EmptyViewHolder)holder).setMessage(R.string.listview_subject_no_grades_added);
            return;
        } else {
            ((GradeViewHolder)holder).bind(grades.get(pos));
        }
    }

    @Override
    public int getItemCount() {
        // Three headers plus at least one row per section. For example, 2 tasks, 0 events and 1
        // grade give 3 + 2 + 1 + 1 = 7 items.
        return 1 + 2 + Math.max(1, tasks.size()) + Math.max(1, events.size()) + Math.max(1, grades.size());
    }

    /**
     * Uses the full date style in the default locale, with a new formatter created on each call.
     */
    private String formatDate(long time) {
        java.text.DateFormat format = DateFormat.getDateInstance(java.text.DateFormat.FULL, Locale.getDefault());
        return format.format(new Date(time));
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleText;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            // The root of the inflated header layout is itself the TextView.
            titleText = (TextView) itemView;
        }

        private void setTitle(int resId) {
            titleText.setText(resId);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        protected TextView textView;

        private EmptyViewHolder(View itemView) {
            super(itemView);
            // As with the header, the placeholder layout's root view is the TextView that shows
            // the message.
            textView = (TextView) itemView;
        }

        private void setMessage(int resId) {
            textView.setText(resId);
        }
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected View itemView;
        protected ColorButton colorButton;
        protected TextView titleText, timeText;

        private TaskViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            colorButton = (ColorButton) itemView.findViewById(R.id.adapter_subject_task_color);
            titleText = (TextView) itemView.findViewById(R.id.adapter_subject_task_title);
            timeText = (TextView) itemView.findViewById(R.id.adapter_subject_task_time);
        }

        private void bind(final Homework task) {
            colorButton.setChosenColor(task.getColor());
            titleText.setText(task.getTitle());
            timeText.setText(formatDate(task.getDate()));
            // The id tag is read back in onClick and passed to the listener. The click listener is
            // attached again on each bind.
            itemView.setTag(task.getId());
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The (Long) cast expects the id tag set in bind().
            if (listener != null) listener.onTaskClicked((Long)v.getTag());
        }
    }

    private class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected View itemView;
        protected ColorButton colorButton;
        protected TextView titleText, timeText;

        private EventViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            colorButton = (ColorButton)itemView.findViewById(R.id.adapter_subject_event_color);
            titleText = (TextView)itemView.findViewById(R.id.adapter_subject_event_title);
            timeText = (TextView)itemView.findViewById(R.id.adapter_subject_event_time);
        }

        private void bind(Lesson event) {
            itemView.setTag(event.getId());
            itemView.setOnClickListener(this);
            colorButton.setChosenColor(event.getColor());
            titleText.setText(event.getTitle());
            // The location is appended after a separator only when it is non-empty; otherwise only
            // the date shows.
            String location = event.getLocationOrEmpty();
            timeText.setText(formatDate(event.getDate()) +
                    (location.length() > 0 ? " " +
                    context.getString(R.string.adapter_date_location_separator) +
                    " " + location : ""));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onEventClicked((Long)v.getTag());
        }
    }

    private class GradeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected View itemView;
        protected TextView titleText, gradeText, weightText;

        private GradeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = (TextView)itemView.findViewById(R.id.adapter_subject_grade_title);
            gradeText = (TextView)itemView.findViewById(R.id.adapter_subject_grade_grade);
            weightText = (TextView)itemView.findViewById(R.id.adapter_subject_grade_weight);
        }

        private void bind(Mark grade) {
            itemView.setTag(grade.getId());
            itemView.setOnClickListener(this);
            titleText.setText(grade.getTitle());
            gradeText.setText(context.getString(R.string.label_grade_colon) +
                    " " + grade.getCategoryName());
            // The weight line is the label, a space, the weight, then the n-fold suffix with no
            // space before it.
            weightText.setText(context.getString(R.string.label_add_grade_weight_colon) +
                    " " + grade.getWeight() +
                    context.getString(R.string.label_add_grade_n_fold));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onGradeClicked((Long)v.getTag());
        }
    }

    /**
     * The ids are those set as row tags by the task, event and grade holders.
     */
    public interface SubjectListener {
        void onTaskClicked(long id);
        void onEventClicked(long id);
        void onGradeClicked(long id);
    }
}
