/*
 * Shows one stored grade read-only or as an edit form, and opens an empty form when the id passed
 * in the launch intent matches no stored grade. onCreate reads the grade and the current term's
 * subjects before inflating the layout, then wires the widgets and fills the value and subject
 * spinners, and selecting a subject fills the category spinner. The floating button toggles
 * setEditMode, which saves through saveGrade and, on success, returns to the read-only layout
 * reloaded from the database. An EventBus subscription reloads subjects, grade values or
 * categories when other screens post change codes, and drops the error panel once the form becomes
 * usable.
 */
package de.brimetia.network;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.transition.Explode;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.brimetia.network.adapter.SubjectSpinnerAdapter;
import de.brimetia.network.model.Category;
import de.brimetia.network.model.Course;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.Mark;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.view.TintToolbar;
import de.brimetia.network.view.fab.FloatingButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityGrade extends ColorThemedActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
    private TextView percentageDisplay;
    private SeekBar percentageBar;
    private Spinner subjectSpinner, categorySpinner, valueSpinner;
    private Calendar calendar;
    private Button dateButton;
    /**
     * Null when gradeId matches no stored row; saveGrade then inserts a new grade instead of
     * updating this one.
     */
    private Mark grade;
    /**
     * Starts as the launch extra (default -1) and is replaced by the id saveGrade returns after a
     * successful save.
     */
    private long gradeId = -1;
    /**
     * True while the edit form is shown; it starts true when no grade could be loaded.
     */
    private boolean editing;
    private FloatingButton editButton;
    private View errorLayout, viewLayout, editLayout, errorGradingText, errorGradingButton,
            errorSubjectText, errorSubjectButton;
    private TextView titleView;
    private EditText titleEdit;
    private List<Group> subjects;
    private List<Course> categories;
    private List<Category> gradeValues;
    /**
     * Index into subjects of the subject passed as "extra_subject_id", or -1; fillSubjectSpinner
     * preselects it.
     */
    private int selectedSubjectIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
        }

        // An absent or unknown id leaves grade null, so editing becomes true and the screen opens
        // as an empty form for a new grade.
        gradeId = getIntent().getLongExtra("launch_grade_id", -1);
        editing = !loadGrade();

        loadSubjects();

        // Stops at the first subject whose id equals the extra; with no extra the comparison is
        // against -1.
        for (int i = 0; i < subjects.size() && selectedSubjectIndex == -1; ++i) {
            if (subjects.get(i).getId() == getIntent().getLongExtra("extra_subject_id", -1))
                selectedSubjectIndex = i;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grade);

        TintToolbar toolbar = (TintToolbar) findViewById(R.id.activity_grade_toolbar);
        toolbar.setNavigationIconTint(getToolbarIconColor());
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // A new grade defaults to today at midnight; the date picker later changes only year,
        // month and day.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);

        editButton = (FloatingButton) findViewById(R.id.activity_grade_edit);
        editButton.setOnClickListener(this);
        viewLayout = findViewById(R.id.activity_grade_view);
        editLayout = findViewById(R.id.activity_grade_view_edit);
        errorLayout = findViewById(R.id.activity_grade_error_view);

        errorSubjectText = findViewById(R.id.activity_grade_error_view_subjectT);
        errorSubjectButton = findViewById(R.id.activity_grade_error_view_subjectB);
        errorSubjectButton.setOnClickListener(this);
        errorGradingText = findViewById(R.id.activity_grade_error_view_gradingT);
        errorGradingButton = findViewById(R.id.activity_grade_error_view_gradingB);
        errorGradingButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.activity_grade_title);
        titleEdit = (EditText) findViewById(R.id.activity_grade_edit_title);
        dateButton = (Button) findViewById(R.id.activity_grade_date);
        dateButton.setOnClickListener(this);
        categorySpinner = (Spinner) findViewById(R.id.activity_grade_category);
        categorySpinner.setOnItemSelectedListener(this);
        valueSpinner = (Spinner) findViewById(R.id.activity_grade_value);
        percentageDisplay = (TextView) findViewById(R.id.activity_grade_percentage_display);
        percentageBar = (SeekBar) findViewById(R.id.activity_grade_percentage);
        percentageBar.setOnSeekBarChangeListener(this);
        // Weight runs from 0 to 10 with 1 preselected; onProgressChanged labels 0 as unvalued.
        percentageBar.setMax(10);
        percentageBar.setProgress(1);
        subjectSpinner = (Spinner) findViewById(R.id.activity_grade_subjects);
        subjectSpinner.setOnItemSelectedListener(this);

        // Categories are not loaded here; onItemSelected loads them when the subject spinner
        // reports its selection.
        loadGradeValues();

        fillSubjectSpinner();

        // Registers onChoicesChanged; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Only a fresh start picks the layout here, from whether a grade was found.
        if (savedInstanceState == null)
            setEditMode(editing);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Subscribe
    public void onChoicesChanged(IntValue value) {
        // Each code reloads one list; the edit layout is rebuilt only when the error panel is
        // showing, so the panel disappears once subjects and grade values both exist, or stays
        // with the remaining error.
        switch (value.getValue()) {
            // subject list changed
            case 238100:
                loadSubjects();
                fillSubjectSpinner();
                if (editing && errorLayout.getVisibility() == View.VISIBLE)
                    showEditLayout();
                break;

            // grading system changed
            case 238104:
                loadGradeValues();
                if (editing && errorLayout.getVisibility() == View.VISIBLE)
                    showEditLayout();
                break;

            // grade categories changed
            case 238105:
                loadCategories();
                if (editing && errorLayout.getVisibility() == View.VISIBLE)
                    showEditLayout();
                break;
        }
    }

    /**
     * Leaving edit mode reloads the grade from the database so the read-only title reflects what
     * was stored, not what was typed.
     */
    private void setEditMode(boolean edit) {
        this.editing = edit;
        supportInvalidateOptionsMenu();

        if (editButton != null)
            editButton.setImageResource(editing ? R.drawable.ic_action_done_24dp
                    : R.drawable.ic_action_create_24dp);

        if (editing) {
            // Without a stored grade the form keeps whatever it already holds.
            if (grade != null)
                fillFields();
            showEditLayout();
        } else {
            loadGrade();
            showViewLayout();
        }
    }

    private void fillSubjectSpinner() {
        subjectSpinner.setAdapter(new SubjectSpinnerAdapter(this,
                android.R.layout.simple_spinner_item, subjects));

        // Skipped when no subject matched the launch extra, leaving the spinner's default choice.
        if (selectedSubjectIndex != -1)
            subjectSpinner.setSelection(selectedSubjectIndex);
    }

    private long getSubjectId(int position) {
        // Positions outside the list, including -1 when the spinner has no selection, map to -1,
        // which saveGrade and the category editor treat as no subject.
        return (position < 0 || position >= subjects.size()) ? -1 : subjects.get(position).getId();
    }

    private void setEditButtonVisibility(int visibility) {
        if (editButton != null)
            editButton.setVisibility(visibility);
    }

    /**
     * Opens, reads and closes the database on each call; reports whether a grade with gradeId
     * exists.
     */
    private boolean loadGrade() {
        SchoolDatabase db = new SchoolDatabase(this);
        db.openReadable(false);
        this.grade = db.getGrade(gradeId);
        db.close();

        return grade != null;
    }

    private void loadSubjects() {
        DatabaseTimetable db = new DatabaseTimetable(this);
        db.openCurrentTerm(false);
        subjects = db.getSubjectNames(true);
        db.close();
    }

    private void showEditLayout() {
        titleView.setVisibility(View.GONE);
        viewLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);

        updateDateText();

        // The form is usable only with at least one subject and one grade value; otherwise the
        // error panel shows a text and button for each empty list and hides the title field and
        // save button so nothing can be saved.
        if (subjects.size() > 0 && gradeValues.size() > 0) {
            errorLayout.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
            setEditButtonVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            errorGradingButton.setVisibility(gradeValues.size() > 0 ? View.GONE : View.VISIBLE);
            errorGradingText.setVisibility(gradeValues.size() > 0 ? View.GONE : View.VISIBLE);
            errorSubjectButton.setVisibility(subjects.size() > 0 ? View.GONE : View.VISIBLE);
            errorSubjectText.setVisibility(subjects.size() > 0 ? View.GONE : View.VISIBLE);
            titleEdit.setVisibility(View.GONE);
            setEditButtonVisibility(View.GONE);
        }
    }

    // puts the stored grade into the edit fields; its category is selected in loadCategories
    private void fillFields() {
        titleEdit.setText(grade.getTitle());
        calendar.setTimeInMillis(grade.getDate());
        percentageBar.setProgress(grade.getWeight());
        // If several entries match, the last one wins; changing the subject selection triggers
        // loadCategories, which then selects the grade's category.
        for (int i = 0; i < subjects.size(); i++)
            if (subjects.get(i).getId() == grade.getSubjectId())
                subjectSpinner.setSelection(i);
        for (int i = 0; i < gradeValues.size(); i++)
            if (gradeValues.get(i).getId() == grade.getCategory().getId())
                valueSpinner.setSelection(i);
    }

    private void showViewLayout() {
        if (grade != null)
            titleView.setText(grade.getTitle());
        titleEdit.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        viewLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the id of the saved grade (unchanged gradeId on update, the new row id on insert),
     * or -1 when nothing was written.
     */
    private long saveGrade() {
        long ret = gradeId;

        String title = titleEdit.getText().toString();
        // Each input becomes an id with -1 for none. For the category, with two categories
        // positions 1 and 2 map to categories 0 and 1, while position 0 and the editor entry at 3
        // give -1.
        long value = (gradeValues != null && gradeValues.size() > valueSpinner.getSelectedItemPosition()
                && valueSpinner.getSelectedItemPosition() >= 0)
                ? gradeValues.get(valueSpinner.getSelectedItemPosition()).getId()
                : -1;
        // the first spinner entry means "no category"
        long category = (categorySpinner.getSelectedItemPosition() < 1 || categories == null
                || categories.size() < categorySpinner.getSelectedItemPosition()) ? -1
                : categories.get(categorySpinner.getSelectedItemPosition() - 1).getId();

        long subject = getSubjectId(subjectSpinner.getSelectedItemPosition());

        // Title, value and subject are required; a category of -1 is stored as no category.
        if (title.trim().length() != 0 && value >= 0 && subject != -1) {
            SchoolDatabase db = new SchoolDatabase(this);
            db.openWritable();
            if (grade != null)
                db.updateGrade(grade.getId(), title, subject, calendar.getTimeInMillis(), value,
                        percentageBar.getProgress(), category);
            else
                ret = db.insertGrade(title, calendar.getTimeInMillis(), value, percentageBar.getProgress(),
                        category, subject);
            db.close();
            // Posted after every write so subscribers can refresh their grade data.
            EventBus.getDefault().post(new IntValue(238103));
        } else
            ret = -1;

        return ret;
    }

    private void loadCategories() {
        SchoolDatabase db = new SchoolDatabase(this);
        db.openReadable(false);
        // Categories depend on the subject currently selected, so this reruns on every subject
        // change.
        categories = db.getGradeCategoriesForSubject(getSubjectId(subjectSpinner.getSelectedItemPosition()));
        db.close();

        // Spinner layout: index 0 is the no-category label, 1 to n the categories, n+1 the editor
        // entry; saveGrade and onItemSelected rely on these offsets.
        List<CharSequence> dataList = new ArrayList<>();
        dataList.add(getString(R.string.label_spinner_grade_category_default));

        for (Course course : categories) {
            dataList.add(getString(R.string.dropdown_add_grade_n_fold,
                    course.getName(), course.getWeight()));
        }

        dataList.add(getString(R.string.label_spinner_grade_category_edit));
        CalendarUtils.setupSpinner(this, categorySpinner, dataList);

        // Offset by one because index 0 is the no-category label.
        for (int i = 0; grade != null && i < categories.size(); i++)
            if (categories.get(i).getId() == grade.getCourse().getId())
                categorySpinner.setSelection(i + 1);
    }

    private void loadGradeValues() {
        SchoolDatabase db = new SchoolDatabase(this);
        db.openReadable(false);
        gradeValues = db.getGradeValues();
        db.close();

        // Replaces the value spinner's entries; fillFields and saveGrade index gradeValues by the
        // same positions.
        CalendarUtils.setupSpinner(this, valueSpinner, gradeValues);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.activity_grade_subjects:
                loadCategories();
                break;

            case R.id.activity_grade_category:
                // Position 0 means no category, so there is nothing to open.
                if (position == 0) break;
                // the last entry opens the category editor
                if (position == categories.size() + 1) {
                    // The category editor needs a subject; with none selected the editor entry
                    // does nothing.
                    long subject = getSubjectId(subjectSpinner.getSelectedItemPosition());
                    if (subject != -1) {
                        Intent intent = new Intent(this, ActivityEditCategories.class);
                        intent.putExtra("subjectId", subject);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_grade_date:
                // calendar.set changes only the date fields, so the time of day stays as it was.
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        calendar.set(year, month, day);
                        updateDateText();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;

            case R.id.activity_grade_edit:
                if (editing) {
                    // A missing subject also yields -1 and keeps the form open.
                    long saved = saveGrade();
                    // an empty title or no value keeps the form open with its input
                    if (saved != -1) {
                        gradeId = saved;
                        setEditMode(false);
                    }
                } else
                    setEditMode(true);
                break;

            case R.id.activity_grade_error_view_subjectB:
                startActivity(new Intent(this, ActivitySubjectAdd.class));
                break;

            case R.id.activity_grade_error_view_gradingB:
                startActivity(new Intent(this, ActivityGradingSystem.class));
                break;
        }
    }

    private void updateDateText() {
        dateButton.setText(DateFormat.getLongDateFormat(this).format(calendar.getTime()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With progress 3 the label reads the weight prefix followed by 3 and the n-fold suffix;
        // with 0 it reads the unvalued text.
        String text = getString(R.string.label_add_grade_weight_colon) + " ";
        if (progress > 0)
            text += progress + getString(R.string.label_add_grade_n_fold);
        else
            text += getString(R.string.label_add_grade_unvalued);

        percentageDisplay.setText(text);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBackPressed() {
        // With the error panel visible there is no usable form to save, so the screen closes at
        // once.
        if (errorLayout.getVisibility() == View.VISIBLE)
            super.onBackPressed();
        else if (editing && hasUnsavedChanges()) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_task_save_changes)
                    .setPositiveButton(R.string.dialog_positive_button_save,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gradeId = saveGrade();
                                    setEditMode(false);
                                    // Runs again after setEditMode(false), so editing is false and
                                    // the last branch closes the screen.
                                    onBackPressed();
                                }
                            })
                    .setNegativeButton(R.string.dialog_negative_button_discard,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setEditMode(false);
                                    onBackPressed();
                                }
                            })
                    .create()
                    .show();
        } else
            super.onBackPressed();
    }

    private boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
