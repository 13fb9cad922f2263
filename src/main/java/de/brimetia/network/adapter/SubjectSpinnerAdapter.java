/*
 * Spinner adapter over a list of Group subjects, reporting each group's own id as the item id.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.brimetia.network.model.Group;

import java.util.List;

public class SubjectSpinnerAdapter extends ArrayAdapter {
    private List<Group> subjects;

    public SubjectSpinnerAdapter(final Context ctx, int resource, List<Group> subjects) {
        // Uses the platform's standard dropdown layout for the open list.
        this(ctx, resource, subjects, android.R.layout.simple_spinner_dropdown_item);
    }

    private SubjectSpinnerAdapter(final Context ctx, int resource, List<Group> subjects, int dropDownLayout) {
        super(ctx, resource, subjects);
        this.subjects = subjects;
        setDropDownViewResource(dropDownLayout);
    }


    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        return position >= 0 && position < subjects.size() ? subjects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return subjects.get(position).getId();
    }


}
