/*
 * Lets the user pick a preset grading system or edit the stored grade values, then writes them to
 * the database. editState 0 shows a chooser list and 1 a two-column grid with an input bar;
 * enterEditMode and exitEditMode step between them, redraw and refresh the menu so the save item
 * shows only while editing. Additions and edits stay in the in-memory gradeValues list, where id
 * -1 marks an entry not yet stored, while deleting a stored value hits the database at once.
 * saveGradeValues inserts or updates every entry and posts 238104, which ActivityGrade handles by
 * reloading its values.
 */
package de.brimetia.network;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.brimetia.network.adapter.GradingSystemAdapter;
import de.brimetia.network.adapter.GradingSystemChooserAdapter;
import de.brimetia.network.custom.ListDividerDecoration;
import de.brimetia.network.model.Category;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.SchoolDatabase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityGradingSystem extends ColorThemedActivity implements View.OnClickListener,
        GradingSystemAdapter.GradingSystemListener, GradingSystemChooserAdapter.GradingSystemListener {
    private RecyclerView recyclerView;
    private View inputBar;
    private EditText titleInput, valueInput;
    private Button addButton;
    private List<Category> gradeValues;
    /**
     * editState: 0 is the chooser, 1 the value editor. editIndex is the position in gradeValues of
     * the value being edited, or -1 when the add button creates a new one.
     */
    private int editState = 0, editIndex = -1;
    /**
     * Kept in a field so the grid mode can remove the divider that the chooser list adds.
     */
    private ListDividerDecoration itemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grading_system);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_grading_system_toolbar));

        recyclerView = (RecyclerView) findViewById(R.id.activity_grading_system_listView);
        itemDecoration = new ListDividerDecoration(this, null);
        addButton = (Button) findViewById(R.id.activity_grading_system_add);
        addButton.setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.activity_grading_system_title);
        valueInput = (EditText) findViewById(R.id.activity_grading_system_numeric_value);
        inputBar = findViewById(R.id.activity_grading_system_bar);

        SchoolDatabase db = new SchoolDatabase(this);
        db.openReadable(false);
        gradeValues = db.getGradeValues();
        boolean hasGrades = db.hasGrades();
        db.close();

        // Stored values open the editor directly; when no grade exists yet, the user may also
        // delete the whole system and fall back to the chooser.
        if (gradeValues.size() > 0) {
            enterEditMode();
            if (!hasGrades)
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_delete_current_grading_system)
                        .setMessage(R.string.dialog_message_delete_grading_system)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SchoolDatabase db = new SchoolDatabase(ActivityGradingSystem.this);
                                db.openWritable();
                                db.deleteByIds("gradeValueTable", SchoolDatabase.gradeValueColumns);
                                db.close();

                                exitEditMode();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
        } else
            showEditState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_grading_system, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_grading_system_save);
        // The save item is shown only in the value editor.
        if (item != null)
            item.setVisible(editState == 1);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.menu_grading_system_save:
                // Saving ends the screen; the posted event lets other screens reload.
                saveGradeValues();
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    private void showEditState() {
        switch (editState) {
            // choosing a grading system
            case 0:
                inputBar.setVisibility(View.GONE);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.setAdapter(new GradingSystemChooserAdapter(this, this));
                break;

            // editing the grade values
            case 1:
                inputBar.setVisibility(View.VISIBLE);
                // Ascending by numeric value, e.g. values 3, 1, 2 are listed as 1, 2, 3; this also
                // restores order after an edited value is appended at the end.
                Collections.sort(gradeValues, new Comparator<Category>() {

                    @Override
                    public int compare(Category m1, Category m2) {
                        return m1.getValue() - m2.getValue();
                    }
                });
                recyclerView.removeItemDecoration(itemDecoration);
                GridLayoutManager manager = new GridLayoutManager(this, 2);
                // the first item spans both columns
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Position 0 spans both columns and every other item takes one, giving two
                        // values per row below it.
                        return (position == 0) ? 2 : 1;
                    }
                });
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(new GradingSystemAdapter(this, gradeValues, this));
                break;
        }
    }

    private void enterEditMode() {
        ++editState;
        showEditState();
        supportInvalidateOptionsMenu();
    }

    private void exitEditMode() {
        --editState;
        showEditState();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onGradingSystemSelected(List<Category> gradeValues) {
        this.gradeValues = gradeValues;
        enterEditMode();
    }

    @Override
    public void onItemDelete(int position) {
        // Removal shifts positions, so the edited value is found again afterwards: editing index 3
        // and deleting index 1 makes editIndex 2, and deleting the edited value itself makes it
        // -1.
        Category edited = (editIndex < 0 || editIndex >= gradeValues.size()) ? null : gradeValues.get(editIndex);
        if (position >= 0 && position < gradeValues.size())
            if (gradeValues.get(position).getId() == -1)
                gradeValues.remove(position);
            else {
                SchoolDatabase db = new SchoolDatabase(this);
                db.openWritable();
                if (db.isGradeValueUsed(gradeValues.get(position).getId()))
                    Toast.makeText(this, R.string.toast_error_delete_grade_in_use,
                            Toast.LENGTH_LONG)
                            .show();
                else
                    db.deleteById(gradeValues.remove(position).getId(),
                            "gradeValueTable");
                db.close();
            }

        showEditState();
        editIndex = gradeValues.indexOf(edited);
    }

    @Override
    public void onItemEdit(int position) {
        if (position < 0 || position >= gradeValues.size())
            return;

        Category value = gradeValues.get(position);
        valueInput.setText(String.valueOf(value.getValue()));
        titleInput.setText(value.getName());
        editIndex = position;
        // The add button reads as save until the edited value is written back.
        addButton.setText(R.string.dialog_positive_button_save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_grading_system_add:
                if (titleInput.getText().length() > 0 && valueInput.getText().length() > 0) {
                    // An edited value is taken out and appended again with its new name and
                    // number; otherwise a new entry is created.
                    Category category = (editIndex < 0 || editIndex >= gradeValues.size())
                            ? new Category() : gradeValues.remove(editIndex);

                    category.setName(titleInput.getText().toString().trim());
                    category.setValue(Integer.parseInt(valueInput.getText().toString().trim()));

                    gradeValues.add(category);

                    titleInput.setText("");
                    valueInput.setText("");
                    addButton.setText(R.string.add_complete_button);
                    editIndex = -1;

                    showEditState();
                }
                break;
        }
    }

    /**
     * Calls the inherited back handling directly, skipping this class's confirmation dialog, so
     * the dialog's listener can leave the screen.
     */
    private void navigateBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only the value editor asks before discarding; keep editing just closes the dialog.
        if (editState == 1)
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(android.R.string.cancel)
                    .setMessage(R.string.dialog_message_discard_all_changes)
                    .setPositiveButton(R.string.dialog_positive_button_keep_editing, null)
                    .setNegativeButton(R.string.dialog_negative_button_discard,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // a stored grading system exists: leave instead of going back to the chooser
                                    for (Category category : gradeValues)
                                        if (category.getId() > -1) {
                                            navigateBack();
                                            return;
                                        }
                                    exitEditMode();
                                }
                            })
                    .create()
                    .show();
        else
            navigateBack();
    }

    private void saveGradeValues() {
        SchoolDatabase db = new SchoolDatabase(this);
        db.openWritable();
        for (Category value : gradeValues) {
            // Ids of -1 are new rows and are inserted; every other entry is updated in place.
            if (value.getId() == -1)
                db.insertGradeValue(value.getName(), value.getValue());
            else
                db.updateGradeValue(value.getId(), value.getName(), value.getValue());
        }
        db.close();
        // ActivityGrade reacts to this code by reloading its grade values.
        EventBus.getDefault().post(new IntValue(238104));
    }
}
