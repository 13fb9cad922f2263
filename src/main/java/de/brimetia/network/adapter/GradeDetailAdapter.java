/*
 * Shows one subject's grades as a flat RecyclerView list derived from its courses: a graph header
 * at position 0, then, for each course, a category row followed by that course's marks. No
 * position table is stored. getItemViewType, onBindViewHolder and getItemCount each walk the
 * course list, counting 1 plus the mark count per course, to map a position to a course or mark,
 * and findPositionForGrade maps the other way. When the subject is null or has no marks, every row
 * after the header is the placeholder type 3. The graph plots the running weighted average of all
 * marks in date order. The adapter handles each grade's menu itself and passes edit and delete
 * choices to the listener with the grade id.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.echo.holographlibrary.LineGraph;

import de.brimetia.network.R;
import de.brimetia.network.model.Course;
import de.brimetia.network.model.GroupOverview;
import de.brimetia.network.model.Mark;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GradeDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private GradeActionListener listener;
    private GroupOverview subject;

    public GradeDetailAdapter(Context context, GroupOverview subject) {
        super();
        this.context = context;
        this.subject = subject;
    }

    public void setListener(GradeActionListener listener) {
        this.listener = listener;
    }

    public GroupOverview getSubject() {
        return subject;
    }

    /**
     * Scans the subject's marks in order and sets gradeId to -1 as a found flag, which ends the
     * loop with i at the matching mark. The position is getCourseIndices(i)[0] + 2 + i, e.g. 1 + 2
     * + 4 = 7 when [0] is 1 and i is 4. A null subject gives 0.
     */
    public int findPositionForGrade(long gradeId) {
        int position = 0;
        if (subject != null) {
            int i = 0;
            while (i < subject.getMarkCount() && gradeId != -1) {
                if (gradeId == subject.getMark(i).getId()) {
                    gradeId = -1;
                } else {
                    i++;
                }
            }
            position = subject.getCourseIndices(i)[0] + 2 + i;
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Types 1 and 3 share the category layout; type 3 is bound with null to show the "no
        // grades" text.
        switch (viewType) {
            case 0:
                holder = new GraphHeaderViewHolder(inflater.inflate(
                        R.layout.adapter_grade_detail_header, parent, false));
                break;
            case 1:
            case 3:
                holder = new CategoryViewHolder(inflater.inflate(
                        R.layout.adapter_grade_detail_category, parent, false));
                break;
            case 2:
                holder = new GradeViewHolder(inflater.inflate(
                        R.layout.adapter_grade_detail_grade, parent, false));
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ((GraphHeaderViewHolder)holder).bindHeader();
                break;
            case 1:
                if (subject != null) {
                    // Find category for position
                    int index = position - 1;
                    List<Course> categories = subject.getCourses();
                    Course category = null;
                    for (int i = 0; i < categories.size() && category == null; i++) {
                        if (index == 0) {
                            category = categories.get(i);
                        } else {
                            index -= categories.get(i).getMarkCount() + 1;
                        }
                    }
                    ((CategoryViewHolder)holder).bind(category);
                }
                break;
            case 2:
                if (subject != null) {
                    // Find grade for position
                    int index = position - 2;
                    List<Course> categories = subject.getCourses();
                    Mark grade = null;
                    for (int i = 0; i < categories.size() && grade == null; i++) {
                        List<Mark> grades = categories.get(i).getMarks();
                        if (index >= 0 && index < grades.size()) {
                            grade = grades.get(index);
                        } else {
                            index -= categories.get(i).getMarkCount() + 1;
                        }
                    }
                    ((GradeViewHolder)holder).bind(grade);
                }
                break;
            case 3:
                ((CategoryViewHolder)holder).bind(null);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the graph header. With no marks, every other row is the placeholder
        // type 3. Otherwise the walk returns 1 when the position lands exactly on a category row
        // and 2 for anything else.
        if (position == 0) return 0;
        if (subject == null || subject.getMarkCount() == 0) {
            return 3;
        }
        // Find out if it is a category
        List<Course> categories = subject.getCourses();
        int index = position - 1;
        for (int i = 0; i < categories.size() && index >= 0; i++) {
            if (index == 0) return 1;
            else index -= categories.get(i).getMarkCount() + 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        int items = 1; // Header
        if (subject != null) {
            for (Course category : subject.getCourses()) {
                items += 1 + category.getMarkCount(); // Category headers + Grades
            }
        }
        return items == 1 ? 2 : items; // No grades overall => header + one empty category
    }

    /**
     * Click handler shared by the overflow views of all grade rows. The grade id is read from the
     * view's tag when a menu item is chosen, not when the menu opens.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.adapter_grade_detail_grade_context:
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenuInflater().inflate(R.menu.adapter_task, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_adapter_task_edit:
                                if (listener != null) listener.onGradeEdit((long) view.getTag());
                                break;
                            case R.id.menu_adapter_task_delete:
                                if (listener != null) listener.onGradeDelete((long) view.getTag());
                                break;
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                popup.show();
                break;
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, weightView;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_category_title);
            weightView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_category_weight);
        }

        private void bind(Course category) {
            if (category == null) {
                titleView.setText(context.getString(R.string.adapter_grade_subject_no_grades));
                weightView.setText("");
            } else {
                titleView.setText(category.getName());
                // The weight is shown as a number followed by the localized n-fold suffix.
                weightView.setText(category.getWeight() + context.getString(R.string.label_add_grade_n_fold));
            }
        }
    }

    private class GradeViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, gradeView, dateView, weightView;
        private View contextView;

        private GradeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_title);
            gradeView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_grade);
            dateView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_date);
            weightView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_weight);
            contextView = itemView.findViewById(R.id.adapter_grade_detail_grade_context);

            // Every grade row shares the adapter as its click listener, so the menu logic lives in
            // GradeDetailAdapter.onClick.
            contextView.setOnClickListener(GradeDetailAdapter.this);
        }

        private void bind(Mark grade) {
            // With a null grade nothing is set, so the row and its tag keep what they held before.
            if (grade != null) {
                contextView.setTag(grade.getId());
                titleView.setText(grade.getTitle());
                gradeView.setText(grade.getCategoryName());
                Calendar gradeDate = Calendar.getInstance();
                gradeDate.setTimeInMillis(grade.getDate());
                dateView.setText(DateFormat.getDateFormat(context).format(gradeDate.getTime()));
                weightView.setText(context.getString(R.string.label_add_grade_weight_colon) + " "
                        + grade.getWeight() + context.getString(R.string.label_add_grade_n_fold));
            }
        }
    }

    private class GraphHeaderViewHolder extends RecyclerView.ViewHolder {

        private LineGraph graph;
        private TextView averageView;

        private GraphHeaderViewHolder(View itemView) {
            super(itemView);
            graph = (LineGraph) itemView.findViewById(R.id.adapter_grade_detail_header_graph);
            averageView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_header_average);

        }

        private void bindHeader() {
            if (subject != null) {
                averageView.setText(context.getString(R.string.adapter_grade_average_card_title_colon)
                        + " " + subject.getAverageText(context));

                // Copies each mark together with its course's weight into a new list, so sorting
                // by date leaves the subject's own lists in their order.
                final List<Mark> marks = new ArrayList<>();
                for (Course category : subject.getCourses()) {
                    for (Mark m : category.getMarks()) {
                        marks.add(new Mark(m.getDate(), m.getWeight(), m.getCategoryValue(), category.getWeight()));
                    }
                }
                // Sorts ascending by date. Collections.sort is stable, so marks with equal dates
                // keep their course order.
                Collections.sort(marks, new Comparator<Mark>() {
                    @Override
                    public int compare(Mark lhs, Mark rhs) {
                        return lhs.getDate() < rhs.getDate() ? -1 : (lhs.getDate() > rhs.getDate() ? 1 : 0);
                    }
                });

                com.echo.holographlibrary.Line lineSet = new com.echo.holographlibrary.Line();
                lineSet.setColor(subject.getColor());
                // Walks the marks oldest first and keeps running sums of weights and weighted
                // values. A point is added only for a mark with nonzero weight while the total
                // weight is positive. E.g. weighted values 2 and 12 with weights 1 and 3 plot 2.0,
                // then 14/4 = 3.5.
                double highestAverage = 0;
                int weightSum = 0, pointCount = 0, weightedSum = 0;
                for (Mark m : marks) {
                    weightSum += m.getWeight();
                    weightedSum += m.getWeightedValue();
                    if (weightSum > 0 && m.getWeight() != 0) {
                        double avg = (double) weightedSum / (double) weightSum;
                        highestAverage = Math.max(highestAverage, avg);
                        lineSet.addPoint(new com.echo.holographlibrary.LinePoint(pointCount, avg));
                        pointCount++;
                    }
                }
                // X spans the point indices, and Y runs from 0 to the rounded highest average plus
                // 1. With no points the graph is left as it was.
                if (pointCount > 0) {
                    graph.setRangeX(0, pointCount-1);
                    graph.setRangeY(0, Math.round(highestAverage) + 1);
                    graph.setLine(lineSet);
                }
            }
        }
    }

    public interface GradeActionListener {
        void onGradeEdit(long id);
        void onGradeDelete(long id);
    }
}
