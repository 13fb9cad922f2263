/*
 * Lets the user manage the grade categories (Course records) of one subject, which arrives as the
 * subjectId extra. A form made of a title field and a weight seek bar either inserts a new course
 * or, after onEdit fills it, updates an existing one. The list below is built by
 * GradeCategoryLoader as a GradeCategoryAdapter that holds this subject's courses and the other
 * courses. That adapter calls back into onEdit, onDelete and onSelect. Every database change ends
 * with reloadCategories, so the loader runs again and a new adapter replaces the old one.
 */
package de.brimetia.network;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import de.brimetia.network.adapter.GradeCategoryAdapter;
import de.brimetia.network.custom.ListDividerDecoration;
import de.brimetia.network.model.Course;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;

public class ActivityEditCategories extends ColorThemedActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<GradeCategoryAdapter>, GradeCategoryAdapter.GradeListener, SeekBar.OnSeekBarChangeListener {

    private long subjectId;
    private EditText titleInput;
    private RecyclerView recycler;
    private AppCompatButton addButton;
    private SeekBar percentageSeekBar;
    private TextView percentageDisplay;
    /**
     * A value of -1 means the form inserts a new course; any id above 0 set by onEdit makes the
     * add button update that course instead.
     */
    private long editingCategoryId = -1L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subjectId = getIntent().getLongExtra("subjectId", -1L);
        // Without a subject there is nothing to edit, so the activity closes before any view is
        // set up.
        if (subjectId == -1L) {
            finish();
            return;
        }

        setContentView(R.layout.activity_edit_categories);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_edit_categories_toolbar);
        setSupportActionBar(toolbar);
        DatabaseTimetable db = new DatabaseTimetable(this);
        db.openCurrentTerm(false);
        // The title is the subject's name, read from the timetable database, which is opened only
        // for this read.
        setTitle(db.getSubjectNameOrId(true, subjectId, getString(R.string.title_no_subject_bracket)));
        db.close();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        addButton = (AppCompatButton) findViewById(R.id.activity_edit_categories_add);
        addButton.setOnClickListener(this);
        // percentageDisplay must be found before the seek bar is configured, because setProgress
        // below triggers onProgressChanged, which writes to it.
        percentageDisplay = (TextView) findViewById(R.id.activity_edit_categories_percentage_display);
        recycler = (RecyclerView) findViewById(R.id.activity_edit_categories_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new ListDividerDecoration(this, null));

        percentageSeekBar = (SeekBar) findViewById(R.id.activity_edit_categories_percentage);
        // Weights range from 0 to 10, and 0 is shown as unvalued.
        percentageSeekBar.setMax(10);
        percentageSeekBar.setOnSeekBarChangeListener(this);
        // The listener is registered first, so this change from 0 to 1 fires onProgressChanged and
        // fills the weight label at start.
        percentageSeekBar.setProgress(1);

        titleInput = (EditText) findViewById(R.id.activity_edit_categories_gradeTitle);

        reloadCategories();

    }

    // starts the category loader the first time, restarts it afterwards
    private void reloadCategories() {
        if (recycler.getAdapter() == null) {
            getSupportLoaderManager().initLoader(23213, null, this);
        } else {
            getSupportLoaderManager().restartLoader(23213, null, this);
        }
    }

    /**
     * Returns the form to insert mode with weight 1, the same state onCreate sets up.
     */
    private void resetForm() {
        titleInput.setText("");
        percentageSeekBar.setProgress(1);
        editingCategoryId = -1L;
        addButton.setText(R.string.add_complete_button);
    }

    /**
     * Switches the form to edit mode for this course id and loads its title and weight; nothing is
     * written until the add button is pressed.
     */
    @Override
    public void onEdit(long id) {
        addButton.setText(R.string.dialog_positive_button_save);
        editingCategoryId = id;
        SchoolDatabase db = new SchoolDatabase(this);
        db.openReadable(false);
        Course course = db.getGradeCategory(id);
        db.close();
        if (course != null) {
            titleInput.setText(course.getName());
            percentageSeekBar.setProgress(course.getWeight());
        }
    }

    @Override
    public void onDelete(final long id) {
        // Asks for confirmation first; the course is deleted and the list reloaded only when OK is
        // pressed.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_delete_grade_category_question)
                .setMessage(R.string.dialog_message_delete_grade_category)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SchoolDatabase db = new SchoolDatabase(ActivityEditCategories.this);
                        db.openWritable();
                        db.deleteGradeCategory(id);
                        db.close();
                        EventBus.getDefault().post(new IntValue(238105));
                        reloadCategories();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onSelect(long id) {
        // An id of -1 only reloads the list; any other category is copied to this subject through
        // copyGradeCategory before the reload.
        if (id == -1L) {
            reloadCategories();
        } else {
            SchoolDatabase db = new SchoolDatabase(this);
            db.openWritable();
            db.copyGradeCategory(id, subjectId);
            db.close();
            EventBus.getDefault().post(new IntValue(238105));
            reloadCategories();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_edit_categories_add:
                // An empty or blank title does nothing, and the form keeps its contents.
                if (titleInput.getText().toString().trim().length() > 0) {
                    SchoolDatabase db = new SchoolDatabase(this);
                    db.openWritable();
                    if (editingCategoryId > 0) {
                        db.updateGradeCategory(editingCategoryId, titleInput.getText().toString().trim(), subjectId, percentageSeekBar.getProgress());
                    } else {
                        db.insertGradeCategory(titleInput.getText().toString().trim(), subjectId, percentageSeekBar.getProgress());
                    }
                    db.close();
                    // After the write, an IntValue event is posted on the default EventBus so its
                    // subscribers can react to the changed categories.
                    EventBus.getDefault().post(new IntValue(238105));
                    // The form is reset before the reload, so the next press inserts again unless
                    // onEdit is called first.
                    resetForm();
                    reloadCategories();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String percentage = getString(R.string.label_add_grade_weight_colon) + " ";
        // Example: progress 3 gives the weight label, a space, then 3 followed by the n-fold text;
        // progress 0 gives the unvalued text instead.
        if (progress > 0) {
            percentage += progress + getString(R.string.label_add_grade_n_fold);
        } else {
            percentage += getString(R.string.label_add_grade_unvalued);
        }
        percentageDisplay.setText(percentage);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public Loader<GradeCategoryAdapter> onCreateLoader(int id, Bundle args) {
        // Each new loader is bound to this activity's subjectId.
        return new GradeCategoryLoader(this, subjectId);
    }

    @Override
    public void onLoadFinished(Loader<GradeCategoryAdapter> loader, GradeCategoryAdapter data) {
        // The listener is attached before the adapter is shown so that row actions reach this
        // activity. Setting an adapter also makes the next reloadCategories take its restart branch.
        data.setListener(this);
        recycler.setAdapter(data);
    }

    @Override
    public void onLoaderReset(Loader<GradeCategoryAdapter> loader) {
    }

    /**
     * Builds a fresh GradeCategoryAdapter from the database and keeps the last delivered adapter in
     * result.
     */
    private static class GradeCategoryLoader extends AsyncTaskLoader<GradeCategoryAdapter> {

        private Context context;
        private long subjectId;
        private GradeCategoryAdapter result;

        public GradeCategoryLoader(Context context, long subjectId) {
            super(context);
            this.context = context;
            this.subjectId = subjectId;
        }

        /**
         * Reads this subject's courses and collects their titles. It then passes subjectId and
         * those titles to getCategoriesExcluding for the second list, and both lists go into the new
         * adapter.
         */
        public GradeCategoryAdapter loadCategories() {
            SchoolDatabase db = new SchoolDatabase(getContext());
            db.openReadable(false);
            List<Course> categories = db.getGradeCategoriesForSubject(subjectId);
            List<String> categoryNames = new ArrayList<>();
            for (Course category :
                    categories) {
                categoryNames.add(category.getName());
            }
            List<Course> otherCategories = db.getCategoriesExcluding(subjectId, categoryNames);
            db.close();
            return new GradeCategoryAdapter(context, categories, otherCategories);
        }

        @Override
        protected void onStartLoading() {
            // A cached adapter is handed back at once; forceLoad() is called only when nothing is
            // cached or takeContentChanged() returns true.
            if (result != null) {
                deliverCategories(result);
            }
            if (takeContentChanged() || result == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        public void deliverCategories(GradeCategoryAdapter data) {
            // The adapter is cached and passed on only while isReset() is false; otherwise it is
            // dropped.
            if (!isReset()) {
                result = data;
                super.deliverResult(result);
            }
        }

        @Override
        protected void onReset() {
            // Clearing result after onStopLoading() makes the next onStartLoading() call
            // forceLoad() instead of reusing the old adapter.
            onStopLoading();
            result = null;
        }

        @Override
        public void deliverResult(GradeCategoryAdapter data) {
            deliverCategories(data);
        }

        @Override
        public GradeCategoryAdapter loadInBackground() {
            return loadCategories();
        }
    }
}
