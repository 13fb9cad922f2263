/*
 * Base activity for screens that show one item and switch it between viewing and editing. A single
 * integer mode drives the screen: -1 means editing, +1 means viewing, and 0 is a view mode that
 * saves whenever the user leaves or the state is saved. onCreate reads the item and subject ids
 * from the intent, loads the current term's subjects, picks a starting color and passes it to
 * initWithColor. onPostCreate, or restoreEditState after recreation, then applies the mode through
 * setEditMode, which calls the subclass's bindEditState or bindViewState. The floating button, the
 * back key and the options menu move between modes, and subclasses persist data through saveItem.
 */
package de.brimetia.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.transition.Explode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Spinner;

import de.brimetia.network.adapter.SubjectSpinnerAdapter;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.TimeRange;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.view.fab.FloatingButton;

import java.util.Date;
import java.util.List;

/**
 * Abstract user interface for viewing and editing items
 */
public abstract class ItemEditActivity extends ToolbarColorActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Mode: -1 editing, +1 viewing, 0 viewing with saving on leave and on state save. It selects
     * the bind method, the fab icon and which menu items are visible.
     */
    private int editMode;
    /**
     * Subjects of the current term, loaded once in onCreate. Every subject position used by the
     * spinner and the lookup helpers indexes this list.
     */
    private List<Group> subjects;
    /**
     * Next lesson found by the most recent formatNextLesson call. getNextLessonStart reads it, so
     * the getters follow whichever position was formatted last.
     */
    private TimeRange nextLesson;
    private AlarmManager alarmManager;
    private FloatingButton fab;
    /**
     * Becomes true when an existing item is opened or a color is picked, and is carried across
     * recreation in the saved edit state.
     */
    private boolean colorChanged = false;
    /**
     * Position in subjects of the subject id passed in the intent, or -1 if no subject matched.
     */
    private int subjectIndex = -1;
    /**
     * Stays -1 until an item id is passed in or saveItem returns one.
     */
    private long itemId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialize activity with transitions, animations and state obtained from arguments
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // Window features must be requested before any content is set, so this runs before
            // initWithColor triggers the superclass onCreate.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
        }
        itemId = getIntent().getLongExtra("extra_item_id", -1);
        int color = -1;
        // An existing item keeps its own color. A new item starts in edit mode (-1) unless the
        // subclass asks for the default view mode (0).
        if (hasExistingItem()) {
            color = getInitialColor();
            editMode = (isDefaultViewMode() ? 0 : +1);
            colorChanged = true;
        } else {
            editMode = (isDefaultViewMode() ? 0 : -1);
        }

        loadSubjects();
        // The loop stops at the first match, because subjectIndex is no longer -1 after it.
        // Example: an intent subject id of 7 matching subjects[2] sets subjectIndex to 2 and, for
        // a new item, takes that subject's color.
        for (int i = 0; i < subjects.size() && subjectIndex == -1; i++) {
            if (subjects.get(i).getId() == getIntent().getLongExtra("extra_subject_id", -1)) {
                subjectIndex = i;
                if (color == -1) {
                    color = subjects.get(i).getColor();
                }
            }
        }
        // If there is still no color, the first subject's color is used. With an empty list color
        // stays -1, and initWithColor then picks a default.
        if (color == -1 && subjects.size() > 0) {
            color = subjects.get(0).getColor();
        }

        // initWithColor runs the superclass onCreate, so the theme is only chosen once the color
        // is known.
        super.initWithColor(color, savedInstanceState);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On a fresh start the initial mode is applied here. After recreation, restoreEditState
        // applies the saved mode instead.
        if (savedInstanceState == null) {
            setEditMode(editMode);
        }
    }

    @Override
    Bundle getEditState() {
        // Called while the instance state is saved. The mode and the color flag let the recreated
        // activity return to the same state.
        Bundle bundle = new Bundle();
        bundle.putBoolean("editColorSet", colorChanged);
        bundle.putInt("editMode", getEditMode());
        // In mode 0 pending changes are persisted before the activity may be destroyed, and the
        // returned id is kept.
        if (editMode == 0) {
            // Save in case changes have been made
            itemId = saveItem();
        }
        return bundle;
    }

    @Override
    void restoreEditState(Bundle savedInstanceState) {
        colorChanged = savedInstanceState.getBoolean("editColorSet", colorChanged);
        // A bundle without a mode reopens the screen in view mode (+1).
        setEditMode(savedInstanceState.getInt("editMode", +1));
    }

    /**
     * @return The ID of the item which is edited or -1
     */
    public long getItemId() {
        return itemId;
    }

    int getEditMode() {
        return editMode;
    }

    /**
     * Switches to the given mode and rebinds the UI. The fab shows a done icon only while editing
     * and a create icon otherwise.
     */
    private void setEditMode(int mode) {
        editMode = mode;
        supportInvalidateOptionsMenu();
        if (fab != null) {
            fab.setImageResource(getEditMode() == -1 ? R.drawable.ic_action_done_24dp : R.drawable.ic_action_create_24dp);
        }
        if (editMode == -1) {
            bindEditState();
        } else {
            hasExistingItem();
            bindViewState();
        }
    }

    /**
     * Helper method to handle the case if a checkbox already matches the requested state and
     * therefore CheckedChangeListener methods would not be called
     *
     * @param checkBox to check or uncheck
     * @param check    new state
     */
    void setCheckedAndNotify(CompoundButton checkBox, boolean check) {
        if (checkBox.isChecked() == check) {
            onCheckedChanged(checkBox, checkBox.isChecked());
        } else {
            checkBox.setChecked(check);
        }
    }

    /**
     * @return 0-indexed location of the selected subject (within the subjects list) or -1
     */
    public int getSubjectIndex() {
        return subjectIndex;
    }

    /**
     * Fills the spinner with the subject list and preselects the subject from the intent. Returns
     * true only if that subject was found.
     */
    boolean setupSubjectSpinner(Spinner spinner) {
        spinner.setAdapter(new SubjectSpinnerAdapter(this, android.R.layout.simple_spinner_item, getSubjects()));
        if (subjectIndex != -1) {
            spinner.setSelection(subjectIndex);
        }
        return subjectIndex != -1;
    }

    /**
     * Read-only items get no visible button and no listener. A click while editing saves, keeps the
     * returned id and switches to +1. In any other mode a click starts editing. Leaving edit mode
     * this way always lands on +1, never back on 0.
     */
    void setupFloatingButton(View fab) {
        this.fab = (FloatingButton) fab;
        fab.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);
        if (!isReadOnly()) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode == -1) {
                        itemId = saveItem();
                        setEditMode(1);
                    } else {
                        setEditMode(-1);
                    }
                }
            });
        }
    }

    /**
     * @return True if the user has selected a different primary color manually during this session
     */
    boolean isColorChanged() {
        return colorChanged;
    }

    public List<Group> getSubjects() {
        return subjects;
    }

    /**
     * Linear search by id. When no subject matches it returns subjects.size(), not -1. Example:
     * with three subjects an unknown id gives 3, which getSubjectId and getSubjectColor treat as
     * out of range.
     */
    int indexOfSubject(long subjectId) {
        int i = 0;
        while (i < getSubjects().size() && getSubjects().get(i).getId() != subjectId) i++;
        return i;
    }

    /**
     * Out-of-range positions, including -1, return -1.
     */
    public long getSubjectId(int position) {
        if (position >= 0 && position < subjects.size()) {
            return subjects.get(position).getId();
        } else {
            return -1;
        }
    }

    /**
     * Out-of-range positions return 0 rather than -1.
     */
    int getSubjectColor(int position) {
        if (position >= 0 && position < subjects.size()) {
            return subjects.get(position).getColor();
        } else {
            return 0;
        }
    }

    boolean hasSubjects() {
        return subjects.size() > 0;
    }

    /**
     * The current term database is opened only long enough to read the subject names and is closed
     * right after.
     */
    private void loadSubjects() {
        DatabaseTimetable db = new DatabaseTimetable(this);
        db.openCurrentTerm(false);
        subjects = db.getSubjectNames(true);
        db.close();
    }

    /**
     * Looks up the next lesson of the subject at this position and stores it in nextLesson. Returns
     * the lesson start as time, separator and date in the user's locale formats, or null when
     * there is no next lesson.
     */
    String formatNextLesson(int position) {
        DatabaseTimetable db = new DatabaseTimetable(this);
        db.openCurrentTerm(true);
        nextLesson = db.getNextLesson(getSubjectId(position));
        db.close();
        if (nextLesson != null) {
            return DateFormat.getTimeFormat(this).format(new Date(nextLesson.getStart())) + ' ' + getString(R.string.add_spinner_separator_subject_date_on_the) + ' ' + DateFormat.getDateFormat(this).format(new Date(nextLesson.getStart()));
        }
        return null;
    }

    long getNextLessonEnd() {
        if (nextLesson != null)
            return nextLesson.getEnd();
        return -1;
    }

    /**
     * Start of the lesson found by the last formatNextLesson call, in epoch milliseconds, or -1
     * if none.
     */
    long getNextLessonStart() {
        if (nextLesson != null)
            return nextLesson.getStart();
        return -1;
    }

    void scheduleNotification(long reminderTime, long notificationId) {
        // Create intent which will be broadcast when the notification is due
        if (reminderTime >= System.currentTimeMillis()) {
            // Reminder times already in the past are ignored and nothing is scheduled.
            Intent receiverIntent = new Intent(this, BroadcastReceiver.class);
            receiverIntent.putExtra("notifyID", notificationId);
            receiverIntent.setAction("notifyUserAboutTask");
            // The current time cut to an int serves as request code, so separate calls normally
            // get distinct PendingIntents rather than replacing an earlier one. FLAG_ONE_SHOT
            // allows each to be sent once.
            PendingIntent pi = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), receiverIntent, PendingIntent.FLAG_ONE_SHOT);
            // RTC_WAKEUP fires at the wall-clock time reminderTime and wakes the device if needed.
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime, pi);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_view_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_view_item_color);
        if (item != null) {
            // Color picking is offered while editing (-1) or in mode 0, never in view mode +1 or
            // for read-only items.
            item.setVisible(editMode <= 0 && !isReadOnly());
        }
        item = menu.findItem(R.id.menu_view_item_delete);
        if (item != null) {
            //noinspection SimplifiableIfStatement
            if (editMode >= 0 && !isReadOnly()) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_view_item_color:
                ColorChooserDialog.OnColorSelectedListener listener = new ColorChooserDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // The flag makes isColorChanged report the choice. setPrimaryColor may
                        // recreate the activity when the new color's brightness differs from the
                        // current one.
                        colorChanged = true;
                        setPrimaryColor(color);
                    }
                };
                (new ColorChooserDialog(this, listener)).show();
                break;
            case R.id.menu_view_item_delete:
                deleteItem();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Every handled item consumes the event.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Mode 0 saves every time the user leaves.
        if (editMode == 0) {
            itemId = saveItem();
        }
        // While editing with unsaved changes the user picks save or discard. Both choices switch
        // to +1 and call onBackPressed again, which then goes on to the superclass because
        // editMode is no longer -1.
        if (editMode == -1 && hasUnsavedChanges()) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_task_save_changes)
                    .setPositiveButton(R.string.dialog_positive_button_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            itemId = saveItem();
                            setEditMode(1);
                            ItemEditActivity.this.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.dialog_negative_button_discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setEditMode(1);
                            ItemEditActivity.this.onBackPressed();
                        }
                    })
                    .create()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * @return True if this item already exists in the database and can be edited
     */
    abstract boolean hasExistingItem();

    /**
     * @return Color associated with the item which shall be displayed
     */
    abstract int getInitialColor();

    /**
     * Binds the views for display in modes 0 and +1.
     */
    abstract void bindViewState();

    /**
     * Binds the views for editing in mode -1.
     */
    abstract void bindEditState();

    /**
     * Persist any changes made
     *
     * @return ID of the item
     */
    abstract long saveItem();

    /**
     * Invoked from the delete menu item.
     */
    abstract void deleteItem();

    /**
     * @return True if the item has been changed and needs to be saved
     */
    abstract boolean hasUnsavedChanges();

    /**
     * True hides the floating button and both the color and delete menu items.
     */
    abstract boolean isReadOnly();

    /**
     * True starts the screen in mode 0, whether or not the item already exists.
     */
    abstract boolean isDefaultViewMode();
}
