/*
 * RecyclerView adapter for picking subject names to add. The constructor turns the sample category
 * array into a flat list: category headers, suggested subjects not yet in the current term's
 * database, and a null entry closing each category as an add-your-own row. Adapter position 0 is a
 * sync login row, so every other position maps to subjects at position - 1. Each subject row
 * toggles selection on tap and can switch to an inline editor for changing a subject or creating a
 * new one. Callers read the result through getSubjects and hasSelectedSubject.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.brimetia.network.ColorChooserDialog;
import de.brimetia.network.R;
import de.brimetia.network.model.Group;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.ThemeColors;
import de.brimetia.network.view.ColorButton;

import java.util.ArrayList;
import java.util.List;

public class SubjectNameAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Flat list of headers (names starting with "!subT_"), subject Groups and null add rows,
     * indexed one below the adapter position; saveSubject inserts into it.
     */
    private List<Group> subjects;
    private LoginRequestListener listener;

    public SubjectNameAdapter(Context context, LoginRequestListener listener) {
        this.context = context;
        this.listener = listener;

        subjects = new ArrayList<>();

        String[] subjectNames = this.context.getResources()
                .getStringArray(R.array.subject_sample_categories);
        DatabaseTimetable database = new DatabaseTimetable(this.context);
        database.openCurrentTerm(false);

        List<Group> subjectCategory = new ArrayList<>();

        for (String name : subjectNames) {
            if (name.startsWith("!subT_")) {
                // A category is kept only if it has at least one subject besides its header; a
                // header whose subjects all exist in the database is dropped along with them.
                if (subjectCategory.size() > 1) {
                    subjects.addAll(subjectCategory);
                    subjects.add(null);
                }

                subjectCategory.clear();
                subjectCategory.add(new Group(-1L, name, null,
                        null));
            } else {
                // Entries are "name-!SEP!-acronym", otherwise the acronym is the first three letters
                int separatorIndex = name.indexOf("-!SEP!-");
                String shortName;
                if (separatorIndex >= 0 && separatorIndex < name.length()) {
                    shortName = name.substring(separatorIndex + 7, name.length());
                    name = name.substring(0, separatorIndex);
                } else
                    shortName = name.length() > 3 ? name.substring(0, 3) : name;

                // Subjects already in the database are not suggested; each new suggestion gets a
                // random theme color, stored as a string.
                if (!database.hasSubjectName(name))
                    subjectCategory.add(new Group(-1L, name,
                            shortName, String.valueOf(
                            ThemeColors.getRandomColor(this.context))));
            }
        }

        // Closes the last category, since no following header triggers that inside the loop.
        if (subjectCategory.size() > 1) {
            subjects.addAll(subjectCategory);
            subjects.add(null);
        }

        // When nothing is left to suggest, an "other" header and an add row still let the user
        // create a subject.
        if (subjects.size() == 0) {
            subjects.add(new Group(-1L,
                    "!subT_" +
                            this.context.getString(
                                    R.string.label_subject_category_other),
                    null, null));
            subjects.add(null);
        }

        database.close();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        // View types come from getItemViewType: -1 is the login row, 0 a header, and 1 a subject
        // or add row.
        switch (viewType) {
            case -1:
                // Sync login row
                holder = new AddSyncViewHolder(
                        inflater.inflate(R.layout.adapter_add_subject_name_sync,
                                parent, false));
                break;
            case 0:
                // Category header
                holder = new HeaderViewHolder(
                        inflater.inflate(R.layout.adapter_task_header, parent,
                                false));
                break;
            case 1:
                holder = new SubjectViewHolder(inflater.inflate(
                        R.layout.adapter_add_subject_name_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the login row; null entries, which are the add rows, share type 1 with
        // subjects.
        if (position == 0)
            return -1;
        else if (subjects.get(position - 1) != null)
            return subjects.get(position - 1).getName()
                    .startsWith("!subT_") ? 0 : 1;

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is shifted by one to skip the login row. Headers bind their name, and
        // subject rows bind only their list index.
        if (position != 0) {
            position--;

            if (holder instanceof HeaderViewHolder)
                ((HeaderViewHolder) holder).bindTitle(subjects.get(position).getName());
            if (holder instanceof SubjectViewHolder)
                ((SubjectViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return subjects.size() + 1;
    }

    public List<Group> getSubjects() {
        return subjects;
    }

    /**
     * Null add rows are skipped.
     */
    public boolean hasSelectedSubject() {
        for (Group subject : subjects)
            if (subject != null && subject.isSelected())
                return true;

        return false;
    }

    public interface LoginRequestListener {
        void onLoginRequested();
    }

    private class AddSyncViewHolder extends RecyclerView.ViewHolder {

        private AddSyncViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.adapter_add_subject_name_sync_login)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onLoginRequested();
                        }
                    });
        }

    }

    private class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View viewLayout, editLayout, moreView, checkView;
        private TextView titleView, subtitleView;
        private EditText nameEdit, shortNameEdit;
        private ColorButton colorButton;
        /**
         * Index into subjects, one below the adapter position.
         */
        private int position;
        /**
         * True while the inline editor is shown in place of the name and acronym.
         */
        private boolean editing = false;

        private SubjectViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            editLayout = itemView.findViewById(R.id.adapter_add_subject_name_item_editC);
            viewLayout = itemView.findViewById(R.id.adapter_add_subject_name_item_viewC);

            titleView = (TextView) itemView.findViewById(
                    R.id.adapter_add_subject_name_item_viewTitle);
            subtitleView = (TextView) itemView.findViewById(
                    R.id.adapter_add_subject_name_item_viewSubTitle);

            nameEdit = (EditText) itemView.findViewById(
                    R.id.adapter_add_subject_name_item_editSubject);
            shortNameEdit = (EditText) itemView.findViewById(
                    R.id.adapter_add_subject_name_item_editSubjectShort);

            colorButton = (ColorButton) itemView.findViewById(
                    R.id.adapter_add_subject_name_item_color);
            colorButton.setOnClickListener(this);

            checkView = itemView.findViewById(R.id.adapter_add_subject_name_item_check);

            moreView = itemView.findViewById(R.id.adapter_add_subject_name_item_viewMore);
            moreView.setOnClickListener(this);
            itemView.findViewById(R.id.adapter_add_subject_name_item_editCancel)
                    .setOnClickListener(this);
            itemView.findViewById(R.id.adapter_add_subject_name_item_editOk)
                    .setOnClickListener(this);
        }

        /**
         * Rendering is done by setEditMode(false), which reads the Group at this index, so a
         * rebound holder starts in view mode.
         */
        private void bind(int position) {
            if (isPositionValid()) {
                this.position = position;
                setEditMode(false);
            }
        }

        @Override
        public void onClick(View v) {
            if (isPositionValid()) {
                Group subject = subjects.get(position);

                // On the add row, any tap opens the editor; once the editor is open, taps fall
                // through to the button cases.
                if (subject == null && !editing) {
                    setEditMode(true);
                } else {
                    switch (v.getId()) {
                        case R.id.adapter_add_subject_name_item_color:
                            // The color picker is only offered while editing; otherwise the tap
                            // falls through and toggles the selection.
                            if (editing) {
                                new ColorChooserDialog(context,
                                        new ColorChooserDialog.OnColorSelectedListener() {

                                            @Override
                                            public void onColorSelected(
                                                    int chosenColorIndex) {
                                                colorButton.setChosenColor(
                                                        chosenColorIndex);
                                            }

                                        }).show();
                                return;
                            }
                            break;
                        case R.id.adapter_add_subject_name_item_editCancel:
                            setEditMode(false);
                            return;
                        case R.id.adapter_add_subject_name_item_editOk:
                            saveSubject();
                            setEditMode(false);
                            return;
                        case R.id.adapter_add_subject_name_item_viewMore:
                            setEditMode(true);
                            return;
                        default:
                            break;
                    }

                    // Remaining taps toggle the selection. The check mark's visibility serves as
                    // the previous state, and the new state is written into the Group.
                    if (subject != null) {
                        boolean before = (checkView.getVisibility() ==
                                View.VISIBLE);
                        checkView.setVisibility(
                                before ? View.INVISIBLE : View.VISIBLE);
                        subject.setSelected(!before);
                    }
                }
            }
        }

        /**
         * Rebuilds the row from subjects. The add row shows a prompt, no subtitle and a fresh
         * random color, and in view mode it hides its more button and color. A subject row shows
         * its name, acronym line, color and check state.
         */
        private void setEditMode(boolean editMode) {
            if (isPositionValid()) {
                editing = editMode;
                viewLayout.setVisibility(editing ? View.GONE : View.VISIBLE);
                editLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
                Group subject = subjects.get(position);
                moreView.setVisibility(subject == null && !editing ?
                        View.GONE : View.VISIBLE);
                colorButton.setVisibility(subject == null && !editing ?
                        View.INVISIBLE : View.VISIBLE);
                subtitleView.setVisibility(subject != null ?
                        View.VISIBLE : View.GONE);
                checkView.setVisibility(subject != null && subject.isSelected() ?
                        View.VISIBLE : View.INVISIBLE);

                if (subject == null) {
                    titleView.setText(context.getString(
                            R.string.label_subject_name_add));
                    subtitleView.setText("");
                    nameEdit.setText("");
                    shortNameEdit.setText("");
                    colorButton.setChosenColor(
                            ThemeColors.getRandomColor(context));
                } else {
                    titleView.setText(subject.getName());
                    subtitleView.setText(context.getString(
                            R.string.label_subject_name_acronym_colon,
                            subject.getShortName()));
                    nameEdit.setText(subject.getName());
                    shortNameEdit.setText(subject.getShortName());
                    colorButton.setChosenColor(subject.getColor());
                }
            }
        }

        /**
         * Only acts while editing. On the add row, a new selected Group is inserted at this index,
         * which pushes the null add row one step down so it stays last in its category. On a
         * subject row, the edits are written into the existing Group, which is also marked
         * selected.
         */
        private void saveSubject() {
            if (editing) {
                Group subject = subjects.get(position);

                if (subject == null) {
                    subjects.add(position, new Group(-1L,
                            nameEdit.getText().toString(),
                            shortNameEdit.getText().toString(),
                            colorButton.getChosenColor(), false));
                    subjects.get(position).setSelected(true);
                    SubjectNameAdapter.this.notifyItemInserted(position + 2);
                } else {
                    subject.setSelected(true);
                    subject.setColor(colorButton.getChosenColor());
                    subject.setShortName(shortNameEdit.getText().toString());
                    subject.setName(nameEdit.getText().toString());
                }
            }
        }

        private boolean isPositionValid() {
            return position >= 0 && position < subjects.size();
        }

    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView;
        }

        /**
         * Requires the "!subT_" prefix; names shorter than six characters would throw
         * StringIndexOutOfBoundsException.
         */
        private void bindTitle(String fullTitle) {
            // Strips the "!subT_" category prefix
            titleView.setText(fullTitle.substring(6, fullTitle.length()));
        }

    }

}
