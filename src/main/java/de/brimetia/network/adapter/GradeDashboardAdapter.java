/*
 * Lists grade subjects below one summary header in a RecyclerView. Position 0 is a bar graph of
 * how many grades each subject has, and each later position shows one subject from the caller's
 * list, offset by one. The list is kept by reference, so changes to it show up once the caller
 * notifies the adapter. Each subject row shows its weighted categories with their averages and the
 * subject average. A tap on a row reports the subject id, which is stored as the view's tag, to
 * the listener.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;

import de.brimetia.network.R;
import de.brimetia.network.model.Course;
import de.brimetia.network.model.GroupOverview;
import de.brimetia.network.view.ColorButton;

import java.util.ArrayList;
import java.util.List;

public class GradeDashboardAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GroupOverview> subjects;
    private SubjectClickListener listener;

    public GradeDashboardAdapter(Context context, List<GroupOverview> subjects) {
        super();
        this.context = context;
        this.subjects = subjects;
    }

    public void setListener(SubjectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every other position is a subject row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new DashboardHeaderViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.adapter_grade_dashboard_header, parent, false));
                break;
            default:
                holder = new SubjectViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.adapter_grade_dashboard_subject, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the position, not the view type; this agrees with getItemViewType because
        // position 0 alone is the header.
        switch (position) {
            case 0:
                ((DashboardHeaderViewHolder)holder).populateBars();
                break;
            default:
                // Subtracts the header slot. The bounds check skips binding when the index falls
                // outside the list, and the row then keeps what it showed before.
                int index = position - 1;
                if (index >= 0 && index < subjects.size()) {
                    ((SubjectViewHolder) holder).bind(subjects.get(index));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return subjects.size() + 1; // subjects + header
    }

    private class DashboardHeaderViewHolder extends RecyclerView.ViewHolder {

        private BarGraph graph;

        public DashboardHeaderViewHolder(View itemView) {
            super(itemView);
            graph = (BarGraph) itemView.findViewById(R.id.adapter_grade_dashboard_header_graph);
        }

        /**
         * Rebuilds the bars from the current subjects on every bind and leaves out subjects with
         * no grades. E.g. subjects with 3, 0 and 5 grades give two bars, labelled 3 and 5, in
         * their subject colours.
         */
        public void populateBars() {
            ArrayList<com.echo.holographlibrary.Bar> bars = new ArrayList<>();
            for (GroupOverview subject : subjects) {
                if (subject.getMarkCount() <= 0) continue;
                com.echo.holographlibrary.Bar bar = new com.echo.holographlibrary.Bar();
                bar.setValueString(String.valueOf(subject.getMarkCount()));
                bar.setValue(subject.getMarkCount());
                bar.setColor(subject.getColor());
                bar.setName(subject.getName());
                bars.add(bar);
            }
            graph.setBars(bars);
        }
    }

    private class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private TextView titleView, descriptionView, averageView;
        private ColorButton colorView;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.adapter_grade_dashboard_subject_title);
            descriptionView = (TextView) itemView.findViewById(R.id.adapter_grade_dashboard_subject_desc);
            averageView = (TextView) itemView.findViewById(R.id.adapter_grade_dashboard_subject_averageGrade);
            colorView = (ColorButton) itemView.findViewById(R.id.adapter_grade_dashboard_subject_color);
        }

        public void bind(GroupOverview subject) {
            // The id is stored on the row so that onClick can report it without keeping the
            // subject. onClick reads it back as a Long.
            itemView.setTag(subject.getId());

            titleView.setText(subject.getName());

            // Starts as null so that ", " goes only between entries. Categories with weight 0 or
            // less are skipped, and if none are left the "no grades" string is shown. E.g. two
            // weighted categories produce "A: avg, B: avg".
            StringBuilder categoryBuilder = null;
            for (Course category : subject.getCourses()) {
                if (category.getWeight() > 0) {
                    if (categoryBuilder == null) {
                        categoryBuilder = new StringBuilder();
                    } else {
                        categoryBuilder.append(", ");
                    }
                    categoryBuilder.append(category.getName());
                    categoryBuilder.append(": ");
                    categoryBuilder.append(category.getAverageText(context));
                }
            }
            String description = categoryBuilder == null ?
                    context.getString(R.string.adapter_grade_subject_no_grades) :
                    categoryBuilder.toString();

            descriptionView.setText(description);
            averageView.setText(subject.getAverageText(context));
            colorView.setChosenColor(subject.getColor());
        }

        @Override
        public void onClick(View v) {
            // Does nothing when no listener is set.
            if (listener != null) listener.onSubjectClick((Long)v.getTag());
        }
    }

    public interface SubjectClickListener {
        void onSubjectClick(long subjectId);
    }
}
