/*
 * Builds the profile screen as a RecyclerView of three fixed cards, plus a leading WebUntis card
 * when Preferences reports a WebUntis user. The constructor reads terms and grading values from
 * SchoolDatabase, and subjects, hidden subjects and teachers from DatabaseTimetable, all at once.
 * Each card's bind() then renders from those cached lists or from Preferences. The personal-data
 * card is a single cached holder, so hasChanges and saveProfile work through it and do nothing
 * until onCreateViewHolder has run. Clicks on subjects, teachers, terms, the grading system and
 * WebUntis are handed to the ProfileListener for the host screen to act on.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.Category;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.NamedItem;
import de.brimetia.network.model.Semester;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.Preferences;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileAdapter extends RecyclerView.Adapter {

    private Context context;
    private ProfileListener listener;

    /**
     * The one holder for the name, class and school fields. It is created lazily on the first
     * onCreateViewHolder call and returned for every type 0 request, which lets hasChanges and
     * saveProfile reach its fields from outside.
     */
    private UserViewHolder userHolder = null;
    private List<NamedItem> subjects, hiddenSubjects, teachers;
    private List<Category> gradingSystems;
    private List<Semester> schoolTerms;
    /**
     * True when the stored school term type is 0. It decides whether teachers appear as clickable
     * rows or as one joined line of text.
     */
    private boolean isStudent;

    /**
     * Data is read only here and the cached lists are never reloaded, so every bind() shows the
     * state as it was at construction.
     */
    public ProfileAdapter(Context context, ProfileListener listener) {
        this.context = context;
        this.listener = listener;
        this.isStudent = Preferences.getPersonSchoolTermType(context) == 0;
        loadData();
    }

    /**
     * Each database is opened, read and closed before the next one is opened. The timetable lists
     * come from the database opened with openCurrentTerm.
     */
    private void loadData() {
        SchoolDatabase schoolDatabase = new SchoolDatabase(context);
        schoolDatabase.openReadable(false);
        schoolTerms = schoolDatabase.getAllTerms();
        gradingSystems = schoolDatabase.getGradeValues();
        schoolDatabase.close();
        DatabaseTimetable timetableDatabase = new DatabaseTimetable(context);
        timetableDatabase.openCurrentTerm(false);
        subjects = timetableDatabase.getSubjectNameOptions(true);
        hiddenSubjects = timetableDatabase.getHiddenSubjectNames();
        teachers = timetableDatabase.getTeachers();
        timetableDatabase.close();
    }

    /**
     * Returns false before any holder exists; otherwise it compares the trimmed field text with
     * the stored preferences.
     */
    public boolean hasChanges() {
        return userHolder != null && userHolder.isChanged();
    }

    /**
     * Writes the fields to Preferences. This is a no-op until the user card has been created.
     */
    public void saveProfile() {
        if (userHolder != null) {
            userHolder.save();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProfileViewHolder viewHolder = null;
        // The user holder is created even when the first requested type is not 0, so it exists as
        // soon as any card is built.
        if (userHolder == null) {
            userHolder = new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_profile_user, parent, false));
        }
        switch (viewType) {
            // Type -1 only occurs when a WebUntis user exists, because getItemViewType then shifts
            // every position down by one: positions 0 to 3 map to -1, 0, 1 and 2.
            case -1:
                viewHolder = new WebUntisViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_profile_webuntis, parent, false));
                break;
            case 0:
                viewHolder = userHolder;
                break;
            case 1:
                viewHolder = new TimetableViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_profile_timetable, parent, false));
                break;
            case 2:
                viewHolder = new SchoolTermViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_profile_school_term, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ProfileViewHolder)holder).bind();
    }

    @Override
    public int getItemViewType(int position) {
        // with WebUntis enabled an extra entry of type -1 comes first
        return Preferences.hasWebuntisUser(context) ? position-1 : position;
    }

    @Override
    public int getItemCount() {
        // Must match getItemViewType: four cards with WebUntis (types -1 to 2), otherwise three
        // (types 0 to 2).
        return Preferences.hasWebuntisUser(context) ? 4 : 3;
    }

    /**
     * Concatenates toString() of each element with a comma and space between them, e.g. items A,
     * B, C give "A, B, C". An empty list gives an empty string.
     */
    private String join(List list) {
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<list.size(); i++) {
            builder.append(list.get(i).toString());
            if (i < list.size()-1) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    /**
     * Common base, so onBindViewHolder can call bind() without knowing the concrete card type.
     */
    private abstract class ProfileViewHolder extends RecyclerView.ViewHolder {

        public abstract void bind();

        ProfileViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class UserViewHolder extends ProfileViewHolder {

        private EditText firstNameEdit, lastNameEdit, gradeEdit, schoolEdit;

        UserViewHolder(View itemView) {
            super(itemView);
            gradeEdit = (EditText) itemView.findViewById(R.id.adapter_profile_user_grade_edit);
            firstNameEdit = (EditText) itemView.findViewById(R.id.adapter_profile_user_first_name_edit);
            lastNameEdit = (EditText) itemView.findViewById(R.id.adapter_profile_user_last_name_edit);
            schoolEdit = (EditText) itemView.findViewById(R.id.adapter_profile_user_school_edit);
        }

        @Override
        public void bind() {
            firstNameEdit.setText(Preferences.getPersonFirst(context));
            lastNameEdit.setText(Preferences.getPersonLast(context));
            gradeEdit.setText(Preferences.getPersonClass(context));
            schoolEdit.setText(Preferences.getSchoolName(context));
        }

        /**
         * Trims before comparing, so trailing spaces alone do not count as a change: a stored
         * "Anna" against a field holding "Anna " is unchanged.
         */
        boolean isChanged() {
            return !Preferences.getPersonClass(context).equals(gradeEdit.getText().toString().trim()) ||
                    !Preferences.getPersonFirst(context).equals(firstNameEdit.getText().toString().trim()) ||
                    !Preferences.getPersonLast(context).equals(lastNameEdit.getText().toString().trim()) ||
                    !Preferences.getSchoolName(context).equals(schoolEdit.getText().toString().trim());
        }

        /**
         * Stores the trimmed values, then rebinds so the fields show exactly what was saved. It
         * then posts an IntValue on the default EventBus so subscribers can react to the new
         * profile.
         */
        void save() {
            Preferences.setPersonFirst(context, firstNameEdit.getText().toString().trim());
            Preferences.setPersonLast(context, lastNameEdit.getText().toString().trim());
            Preferences.setPersonClass(context, gradeEdit.getText().toString().trim());
            Preferences.setSchoolName(context, schoolEdit.getText().toString().trim());
            bind();
            EventBus.getDefault().post(new IntValue(238001));
        }
    }

    private class TimetableViewHolder extends ProfileViewHolder implements View.OnClickListener {

        private TextView subjectsTitle, hiddenSubjectsTitle, teachersTitle, teachersText, gradingSystemText;
        private LinearLayout subjectsLayout, hiddenSubjectsLayout, teachersLayout;
        private View gradingSystemEdit;

        TimetableViewHolder(View itemView) {
            super(itemView);
            subjectsTitle = (TextView) itemView.findViewById(R.id.adapter_profile_timetable_subjects_title);
            hiddenSubjectsTitle = (TextView) itemView.findViewById(R.id.adapter_profile_timetable_hidden_subjects_title);
            teachersTitle = (TextView) itemView.findViewById(R.id.adapter_profile_timetable_teachers_title);
            teachersText = (TextView) itemView.findViewById(R.id.adapter_profile_timetable_teachers);
            subjectsLayout = (LinearLayout) itemView.findViewById(R.id.adapter_profile_timetable_subjects_layout);
            hiddenSubjectsLayout = (LinearLayout) itemView.findViewById(R.id.adapter_profile_timetable_hidden_subjects_layout);
            teachersLayout = (LinearLayout) itemView.findViewById(R.id.adapter_profile_timetable_teachers_layout);
            gradingSystemText = (TextView) itemView.findViewById(R.id.adapter_profile_timetable_grading_system);
            gradingSystemEdit = itemView.findViewById(R.id.adapter_profile_timetable_grading_system_edit);
            // Only the grading-system button is wired here; subject and teacher rows get their
            // listeners in bind().
            gradingSystemEdit.setOnClickListener(this);
        }

        @Override
        public void bind() {
            teachersText.setText(join(teachers));
            gradingSystemText.setText(join(gradingSystems));
            subjectsTitle.setVisibility(subjects.size() > 0 ? View.VISIBLE : View.GONE);
            hiddenSubjectsTitle.setVisibility(hiddenSubjects.size() > 0 ? View.VISIBLE : View.GONE);
            teachersTitle.setVisibility(teachers.size() > 0 ? View.VISIBLE : View.GONE);
            // Students get clickable teacher rows in teachersLayout; other users see only the
            // joined teacher names as text.
            teachersText.setVisibility(teachers.size() > 0 && !isStudent ? View.VISIBLE : View.GONE);
            teachersLayout.setVisibility(isStudent ? View.VISIBLE : View.GONE);
            // Rows are rebuilt from the cached lists on every bind. Clearing first keeps a rebound
            // holder from showing duplicate rows.
            subjectsLayout.removeAllViews();
            hiddenSubjectsLayout.removeAllViews();
            teachersLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            // A divider goes before each item except the first, so n items produce n-1 dividers.
            boolean first = true;
            for (NamedItem subject : subjects) {
                if (first) {
                    first = false;
                } else {
                    subjectsLayout.addView(createDivider());
                }
                TextView item = (TextView) inflater.inflate(R.layout.adapter_profile_timetable_edit_item, subjectsLayout, false);
                item.setText(subject.getLongName());
                // The unkeyed tag holds the id passed to the listener, and the keyed tag holds the
                // category that onClick reads. Every row needs both.
                item.setTag(subject.getId());
                item.setTag(R.string.label_grade_category, 0);
                subjectsLayout.addView(item);
                item.setOnClickListener(this);
            }
            first = true;
            for (NamedItem subject : hiddenSubjects) {
                if (first) {
                    first = false;
                } else {
                    hiddenSubjectsLayout.addView(createDivider());
                }
                TextView item = (TextView) inflater.inflate(R.layout.adapter_profile_timetable_edit_item, hiddenSubjectsLayout, false);
                item.setText(subject.getLongName());
                item.setTag(R.string.label_grade_category, 0);
                item.setTag(subject.getId());
                hiddenSubjectsLayout.addView(item);
                item.setOnClickListener(this);
            }
            // Teacher rows are built only for students, matching the visibility set above for
            // teachersLayout.
            if (isStudent) {
                first = true;
                for (NamedItem teacher : teachers) {
                    if (first) {
                        first = false;
                    } else {
                        teachersLayout.addView(createDivider());
                    }
                    TextView item = (TextView) inflater.inflate(R.layout.adapter_profile_timetable_edit_item, teachersLayout, false);
                    item.setText(teacher.getLongName());
                    item.setTag(teacher.getId());
                    item.setTag(R.string.label_grade_category, 1);
                    teachersLayout.addView(item);
                    item.setOnClickListener(this);
                }
            }
        }

        /**
         * A full-width grey line one pixel high, placed between rows.
         */
        private View createDivider() {
            View view = new View(context);
            view.setBackgroundResource(R.color.grey);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return view;
        }

        @Override
        public void onClick(View v) {
            // The grading-system button is matched by its id. Every other click comes from a
            // generated row, whose keyed tag picks the listener method.
            switch (v.getId()) {
                case R.id.adapter_profile_timetable_grading_system_edit:
                    listener.onGradingSystemEditClicked();
                    break;
                default:
                    // 0 marks a subject entry, 1 a teacher entry
                    int category = (int) v.getTag(R.string.label_grade_category);
                    switch (category) {
                        case 0:
                            // The (long) cast unboxes the unkeyed tag, so it relies on bind()
                            // having stored a Long id there.
                            listener.onSubjectClicked((long) v.getTag());
                            break;
                        case 1:
                            listener.onTeacherClicked((long) v.getTag());
                            break;
                    }
            }
        }
    }

    private class SchoolTermViewHolder extends ProfileViewHolder implements View.OnClickListener {

        private LinearLayout termContainer;

        SchoolTermViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.adapter_profile_school_term_new).setOnClickListener(this);
            termContainer = (LinearLayout) itemView.findViewById(R.id.adapter_profile_school_term_add);
        }

        @Override
        public void bind() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The container is cleared before the term rows are added again, so rebinding does not
            // duplicate them.
            termContainer.removeAllViews();
            for (Semester semester : schoolTerms) {
                View termView = inflater.inflate(R.layout.adapter_profile_school_term_items, termContainer, false);
                ((TextView) termView.findViewById(R.id.adapter_profile_school_term_items_title)).setText(semester.getName());
                TextView dateView = (TextView) termView.findViewById(R.id.adapter_profile_school_term_items_date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(semester.getStartDate());
                java.text.DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);
                String date = format.format(calendar.getTime()) + " - ";
                // An end date of -1 marks an open term and shows the "until now" label after the
                // dash. Otherwise both dates use the device's medium date format, giving "start -
                // end".
                if (semester.getEndDate() == -1) {
                    date += context.getString(R.string.label_school_term_end_now);
                } else {
                    calendar.setTimeInMillis(semester.getEndDate());
                    date += format.format(calendar.getTime());
                }
                dateView.setText(date);
                View infoView = termView.findViewById(R.id.adapter_profile_school_term_items_info);
                // Only the info view carries the term id and the click listener; onClick reads the
                // id back from this tag.
                infoView.setTag(semester.getId());
                infoView.setOnClickListener(this);
                termContainer.addView(termView);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_profile_school_term_new:
                    listener.onAddTermClicked();
                    break;
                case R.id.adapter_profile_school_term_items_info:
                    listener.onTermClicked((long) v.getTag());
                    break;
            }
        }
    }

    private class WebUntisViewHolder extends ProfileViewHolder implements View.OnClickListener {

        WebUntisViewHolder(View itemView) {
            super(itemView);
            // The whole card is the click target, and bind() has nothing to fill in.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind() {
        }

        @Override
        public void onClick(View v) {
            listener.onWebUntisClicked();
        }
    }

    /**
     * Callbacks the host screen implements. The long ids are the values stored as row tags in the
     * holders above.
     */
    public interface ProfileListener {
        void onTermClicked(long id);
        void onTeacherClicked(long id);
        void onSubjectClicked(long id);
        void onAddTermClicked();
        void onWebUntisClicked();
        void onGradingSystemEditClicked();
    }
}
