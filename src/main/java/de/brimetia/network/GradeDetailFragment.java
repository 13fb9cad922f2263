/*
 * Shows the grades of one subject in a RecyclerView and lets the user edit or delete single
 * grades. The subject and grade ids arrive as arguments from newInstance. A background loader
 * reads the subject from the current term's timetable and its grade categories from the school
 * database, then wraps both in an adapter that is set on the list and scrolled to the given grade.
 * While its view exists the fragment listens on the EventBus, and each edit or delete posts an
 * IntValue that reloads the list. The edit dialog fills its subject, category, value, date and
 * weight controls from the stored grade and writes all of them back on save.
 */
package de.brimetia.network;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import de.brimetia.network.adapter.GradeDetailAdapter;
import de.brimetia.network.custom.ListDividerDecoration;
import de.brimetia.network.model.Category;
import de.brimetia.network.model.Course;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.GroupOverview;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.Mark;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.AnalyticsHelper;
import de.brimetia.network.util.CalendarUtils;

public class GradeDetailFragment extends ToolbarNavigationFragment
        implements LoaderManager.LoaderCallbacks<GradeDetailAdapter>,
        GradeDetailAdapter.GradeActionListener {
    private ActivityMain activity;
    /**
     * Stays -1 until onCreateView reads the argument. It is only used to pick the scroll position
     * once the adapter has loaded.
     */
    private long gradeId = -1;
    /**
     * Categories of the subject currently chosen in the edit dialog. The subject spinner's
     * listener refills it, and the save button indexes into it by the category spinner's position,
     * so the two must stay in step.
     */
    private List<Course> subjectCategories;
    private RecyclerView recyclerView;

    public static GradeDetailFragment newInstance(long subjectId, long gradeId) {
        GradeDetailFragment fragment = new GradeDetailFragment();

        Bundle args = new Bundle();
        args.putLong("grade_subject_id", subjectId);
        args.putLong("grade_id", gradeId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getTitleResId() {
        // Returns -1 instead of a string resource. The toolbar title is set from the loaded
        // subject's short name in onLoadFinished.
        return -1;
    }

    @Override
    public boolean isShowingSubpage() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be ActivityMain, otherwise this cast throws ClassCastException.
        this.activity = (ActivityMain) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is added only when a parent navigation is present; without it the
        // edit-categories item never appears.
        if (getParentNavigation() != null) {
            getParentNavigation().inflateMenu(R.menu.fragment_grade_detail);
        }
        Bundle bundle = new Bundle();
        bundle.putString("Fragment_Type", "FragmentGradeDetail");
        AnalyticsHelper.logAnalyticsEvent(activity, "FragmentView", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_grade_recycler, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), null, true, true));

        gradeId = getArguments().getLong("grade_id", -1);
        // Called directly with the reload value before registering, so the first load starts
        // without waiting for an event.
        onGradeItemsChanged(new IntValue(238103));
        EventBus.getDefault().register(this);

        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        // Matches the register in onCreateView, so events posted while the view is gone never
        // reach the released list.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_grade_detail_edit_categories:
                // Before the adapter has loaded there is no subject id to pass, so the item does
                // nothing and reports the click as unhandled.
                if (getShownSubject() != null) {
                    Intent intent = new Intent(activity, ActivityEditCategories.class);
                    intent.putExtra("subjectId", getShownSubject().getId());
                    startActivity(intent);
                    return true;
                }
        }
        return false;
    }

    @Subscribe
    public void onGradeItemsChanged(IntValue value) {
        // Both values reload the list; any other value is ignored. The first load uses initLoader.
        // Once an adapter exists, restartLoader throws away the cached adapter and forces fresh
        // data after an edit or delete.
        switch (value.getValue()) {
            case 238000:
            case 238103:
                if (recyclerView != null) {
                    if (recyclerView.getAdapter() == null) {
                        getLoaderManager().initLoader(1231, null, this);
                    } else {
                        getLoaderManager().restartLoader(1231, null, this);
                    }
                }
                break;
        }
    }

    /**
     * Returns null until the loader has delivered a GradeDetailAdapter.
     */
    private GroupOverview getShownSubject() {
        if (recyclerView != null && recyclerView.getAdapter() != null &&
                recyclerView.getAdapter() instanceof GradeDetailAdapter) {
            return ((GradeDetailAdapter) recyclerView.getAdapter()).getSubject();
        }
        return null;
    }

    /**
     * Opens the edit dialog for one grade. It reads the grade and all grade values from the school
     * database and the visible subjects from the current term's timetable, then wires the dialog's
     * controls. Save writes every field back in a single updateGrade call and posts a reload
     * event.
     */
    @Override
    public void onGradeEdit(long gradeId) {
        // Load grade
        final SchoolDatabase database = new SchoolDatabase(getActivity());
        database.openReadable(false);
        final Mark grade = database.getGrade(gradeId);

        // A grade deleted in the meantime yields null; the database is closed and no dialog is
        // shown.
        if (grade == null) {
            database.close();
            return;
        }

        // Reset so a save before any subject is selected sees an empty list and stores no
        // category.
        subjectCategories = new ArrayList<>();

        final List<Category> gradeValues = database.getGradeValues();

        database.close();

        final DatabaseTimetable timetable = new DatabaseTimetable(activity);
        timetable.openCurrentTerm(false);
        final List<Group> subjects = timetable.getSubjectNames(true);
        // a hidden subject is not listed, but its grade keeps it
        Group gradeSubject = timetable.getSubjectName(grade.getSubjectId());
        if (gradeSubject != null && gradeSubject.isHidden()) subjects.add(gradeSubject);
        timetable.close();

        View dialogContainer = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_grade,
                new LinearLayout(activity), false);

        final AppCompatEditText gradeTitle = (AppCompatEditText) dialogContainer
                .findViewById(R.id.dialog_edit_grade_title);

        gradeTitle.setText(grade.getTitle());

        final AppCompatSpinner categorySpinner =
                (AppCompatSpinner) dialogContainer.findViewById(R.id.dialog_edit_grade_category);
        final AppCompatCheckBox categoryCheckBox = (AppCompatCheckBox) dialogContainer
                .findViewById(R.id.dialog_edit_grade_category_checkBox);

        final AppCompatSpinner subjectSpinner =
                (AppCompatSpinner) dialogContainer.findViewById(R.id.dialog_edit_grade_subjects);

        // Attached before the spinner gets its items and selection, so the selection set below
        // also loads the matching categories and fills the category controls.
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final SchoolDatabase database = new SchoolDatabase(activity);
                database.openReadable(false);
                subjectCategories = database.getGradeCategoriesForSubject(subjects.get(position).getId());
                database.close();

                // With no categories for the subject, the checkbox cannot be used and the grade is
                // saved without a category.
                categoryCheckBox.setEnabled(subjectCategories.size() > 0);

                categoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        categorySpinner.setEnabled(isChecked);
                    }
                });

                List<String> categoryNames = new ArrayList<>();
                int defaultValueIndex = -1;

                // Each label is name, weight and the n-fold suffix; for example, a category named
                // Exam with weight 2 reads "Exam (2" plus the suffix and ")". The category whose
                // id matches the grade's current one becomes the default selection.
                for (int i = 0; i < subjectCategories.size(); i++) {
                    categoryNames.add(subjectCategories.get(i).getName() + " (" +
                            subjectCategories.get(i).getWeight() + getString(R.string.label_add_grade_n_fold) + ")");

                    if (subjectCategories.get(i).getId() == grade.getCourse().getId()) {
                        defaultValueIndex = i;
                    }
                }

                CalendarUtils.setupSpinner(activity, categorySpinner, categoryNames);
                // The spinner starts disabled; the checkbox listener enables it when the box is
                // checked.
                categorySpinner.setEnabled(false);

                if (defaultValueIndex >= 0) {
                    categorySpinner.setSelection(defaultValueIndex);
                    categoryCheckBox.setChecked(true);
                } else {
                    categoryCheckBox.setChecked(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The last matching subject wins. With no match the index stays 0, so the first subject is
        // selected.
        int selectedGroupIndex = 0;
        for (int i = 0; i < subjects.size(); i++) {
            if (grade.getSubjectId() == subjects.get(i).getId()) {
                selectedGroupIndex = i;
            }
        }

        CalendarUtils.setupSpinner(activity, subjectSpinner, subjects);

        if (selectedGroupIndex > 0) {
            subjectSpinner.setSelection(selectedGroupIndex);
        } else {
            subjectSpinner.setSelection(0);
        }

        final AppCompatSpinner gradeValue = (AppCompatSpinner) dialogContainer
                .findViewById(R.id.dialog_edit_grade_value);

        // Stays -1 when the grade's value is no longer in the list; the spinner then keeps its
        // initial item.
        int selectedValueIndex = -1;
        for (int i = 0; i < gradeValues.size(); i++) {
            if (grade.getCategory().getId() == gradeValues.get(i).getId()) {
                selectedValueIndex = i;
            }
        }

        CalendarUtils.setupSpinner(activity, gradeValue, gradeValues);
        if (selectedValueIndex >= 0) {
            gradeValue.setSelection(selectedValueIndex);
        }

        final AppCompatButton gradeDate = (AppCompatButton) dialogContainer
                .findViewById(R.id.dialog_edit_grade_date);

        // One Calendar is shared by the button label, the date picker and the save handler, so a
        // date picked here is what gets stored.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(grade.getDate());

        gradeDate.setText(android.text.format.DateFormat.getMediumDateFormat(activity)
                .format(calendar.getTime()));
        gradeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only year, month and day change; the time of day from the stored date is
                        // kept.
                        calendar.set(year, month, dayOfMonth);
                        gradeDate.setText(DateFormat.getMediumDateFormat(activity).format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final AppCompatTextView valueDisplay = (AppCompatTextView) dialogContainer
                .findViewById(R.id.dialog_edit_grade_percentage_display);
        final SeekBar valueLevel = (SeekBar) dialogContainer
                .findViewById(R.id.dialog_edit_grade_percentage);
        // Weight runs from 0 to 10; 0 means the grade is not counted.
        valueLevel.setMax(10);
        valueLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String text = getString(R.string.label_add_grade_weight_colon) + " ";
                // For example, progress 3 shows the weight label, then "3" and the n-fold suffix,
                // while 0 shows the unvalued label instead.
                if (progress > 0) {
                    text += progress + getString(R.string.label_add_grade_n_fold);
                } else {
                    text += getString(R.string.label_add_grade_unvalued);
                }
                valueDisplay.setText(text);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener is attached so the label is filled at once. A stored weight above
        // 10 is shown as 10, since SeekBar clamps to its max.
        valueLevel.setProgress(grade.getWeight());

        new AlertDialog.Builder(activity).setView(dialogContainer)
                .setPositiveButton(R.string.dialog_positive_button_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long category;

                        // A category is stored only when the category spinner is enabled, has a
                        // selection and the subject has categories; otherwise -1 is stored as no
                        // category.
                        if (categorySpinner.getSelectedItemPosition() >= 0 && categorySpinner.isEnabled() &&
                                subjectCategories.size() > 0) {
                            category = subjectCategories.get(categorySpinner.getSelectedItemPosition()).getId();
                        } else {
                            category = -1L;
                        }

                        // Both stay -1 when their spinner has no selection.
                        long subjectId = -1L;
                        long valueId = -1L;

                        if (subjectSpinner.getSelectedItemPosition() >= 0) {
                            Group group = subjects.get(subjectSpinner.getSelectedItemPosition());
                            subjectId = group.getId();
                        }

                        if (gradeValue.getSelectedItemPosition() >= 0) {
                            valueId = gradeValues.get(gradeValue.getSelectedItemPosition()).getId();
                        }

                        SchoolDatabase database = new SchoolDatabase(activity);
                        database.openWritable();
                        database.updateGrade(grade.getId(), gradeTitle.getText().toString(),
                                subjectId, calendar.getTimeInMillis(), valueId,
                                valueLevel.getProgress(), category);
                        database.close();

                        // Posting the reload value brings this fragment back through
                        // onGradeItemsChanged, which restarts the loader.
                        EventBus.getDefault().post(new IntValue(238103));
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    @Override
    public void onGradeDelete(final long gradeId) {
        // Deletion happens only after confirmation; Cancel does nothing.
        new AlertDialog.Builder(activity).setMessage(R.string.dialog_title_delete_grade_question)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SchoolDatabase database = new SchoolDatabase(activity);
                        database.openWritable();
                        // Deletes the row by id from the table named by the second argument.
                        database.deleteById(gradeId, "gradeTable");
                        database.close();

                        EventBus.getDefault().post(new IntValue(238103));
                    }
                }).create().show();
    }

    @Override
    public Loader<GradeDetailAdapter> onCreateLoader(int id, Bundle args) {
        // Read from the arguments rather than stored in a field; -1 when missing, which leads the
        // loader to return null.
        long subjectId = getArguments().getLong("grade_subject_id", -1);
        return new GradeDetailLoader(activity, subjectId);
    }

    @Override
    public void onLoadFinished(Loader<GradeDetailAdapter> loader, GradeDetailAdapter data) {
        // A null result, for example an unknown subject, leaves whatever adapter was shown before.
        if (data != null && recyclerView != null) {
            data.setListener(this);
            recyclerView.setAdapter(data);
            recyclerView.scrollToPosition(data.findPositionForGrade(gradeId));

            if (getShownSubject() != null && getParentNavigation() != null) {
                getParentNavigation().setToolbarTitle(getShownSubject().getShortName());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<GradeDetailAdapter> loader) {
    }

    /**
     * Builds the adapter off the main thread and caches the last delivered one, so a restart of
     * the fragment shows it at once.
     */
    private static class GradeDetailLoader extends AsyncTaskLoader<GradeDetailAdapter> {
        private Context context;
        private long gradeSubjectId;

        private GradeDetailAdapter adapter;

        public GradeDetailLoader(Context context, long gradeSubjectId) {
            super(context);
            this.context = context;
            this.gradeSubjectId = gradeSubjectId;
        }

        /**
         * Any cached adapter is delivered immediately, and a new load runs only when content
         * changed or nothing is cached.
         */
        @Override
        protected void onStartLoading() {
            if (adapter != null) {
                deliverAdapter(adapter);
            }
            if (takeContentChanged() || adapter == null) {
                forceLoad();
            }
        }

        @Override
        public GradeDetailAdapter loadInBackground() {
            return loadGradeAdapter();
        }

        /**
         * Reads the subject from the current term's timetable first. If it is not found, null is
         * returned and the school database is never opened.
         */
        public GradeDetailAdapter loadGradeAdapter() {
            DatabaseTimetable timetable = new DatabaseTimetable(getContext());
            timetable.openCurrentTerm(false);
            Group group = timetable.getSubjectName(gradeSubjectId);
            timetable.close();

            if (group == null) {
                return null;
            }

            SchoolDatabase database = new SchoolDatabase(getContext());
            database.openReadable(false);
            GroupOverview subject = new GroupOverview(group, database
                    .getGradeCategoriesWithGrades(group.getId()));
            database.close();

            return new GradeDetailAdapter(context, subject);
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public void deliverResult(GradeDetailAdapter data) {
            deliverAdapter(data);
        }

        /**
         * Results arriving after reset are dropped. Otherwise the adapter is cached for the next
         * onStartLoading and passed on.
         */
        public void deliverAdapter(GradeDetailAdapter adapter) {
            if (isReset()) {
                return;
            }
            this.adapter = adapter;

            super.deliverResult(this.adapter);
        }

        @Override
        protected void onReset() {
            onStopLoading();
            adapter = null;
        }
    }
}
