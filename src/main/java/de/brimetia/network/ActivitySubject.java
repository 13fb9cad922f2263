/*
 * Shows one lesson of a day, with its date, teacher, room and status in the header and the
 * subject's content in a list, or, in edit mode, lets the user rename and recolour a subject and
 * manage its timetable slots. The ids, date and mode flags come from saved state or the intent.
 * loadData fills periods and subject from the database, and setEditMode and setChooseMode then
 * switch the shared views between showing, editing and picking a subject. The content list is
 * built off the main thread by SubjectLoader under loader id 3241 and restarted after each change.
 * Writes go through DatabaseTimetable or SchoolDatabase and are announced on the default EventBus.
 */
package de.brimetia.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.brimetia.network.adapter.SubjectAdapter;
import de.brimetia.network.adapter.SubjectChooserAdapter;
import de.brimetia.network.adapter.TimetableAdapter;
import de.brimetia.network.model.Attachment;
import de.brimetia.network.model.Day;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.AndroidVersion;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.view.TintToolbar;
import de.brimetia.network.view.fab.FloatingButton;

import materialmenu.MaterialMenuDrawable;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own listener for loader callbacks, clicks, both content adapters, the subject
 * chooser and the period dialog, so every callback works on the same fields and views.
 */
public class ActivitySubject extends ToolbarColorActivity
        implements LoaderManager.LoaderCallbacks<RecyclerView.Adapter>,
        View.OnClickListener, SubjectAdapter.SubjectListener,
        TimetableAdapter.TimetableListener, SubjectChooserAdapter.SubjectListener,
        TimetablePeriodDialog.PeriodSaveListener {

    /**
     * Shows a subject.
     *
     * @param context the calling {@link Context}
     * @param subjectId the subject's id
     * @return a new {@link Intent} to start this activity
     */
    static Intent newIntent(final Context context, final long subjectId) {
        // With only a subject id, onCreate finds no period or date, so periods stays null and the
        // activity opens in edit mode for that subject.
        final Intent intent = new Intent(context, ActivitySubject.class);
        intent.putExtra("extra_subjectId", subjectId);
        return intent;
    }

    /**
     * Shows a period's content.<br/>
     * Additionally, there's a floating action button which lets the user edit the subject's
     * settings.
     *
     * @param context the calling {@link Context}
     * @param periodId the period's id
     * @param date used to load the {@link SchoolEntry} data and it's corresponding subject
     * @return a new {@link Intent}
     */
    static Intent newPeriodIntent(final Context context, final long periodId, final long date) {
        // No subject id is set here; onCreate takes the subject from the lesson that periodId
        // names on that date.
        final Intent intent = new Intent(context, ActivitySubject.class);
        return putPeriodExtras(intent, periodId, date);
    }

    /**
     *
     * @param intent the target {@link Intent}
     * @param periodId the period's id
     * @param date used to load the {@link SchoolEntry} data and it's corresponding subject
     * @return the passed intent with added extras
     */
    public static Intent putPeriodExtras(final Intent intent, final long periodId, final long date) {
        // These keys must match the ones onCreate reads; the same intent is returned so calls can
        // be chained.
        intent.putExtra("extra_periodId", periodId);
        intent.putExtra("extra_date", date);
        return intent;
    }

    /**
     * Kept as a field so setPrimaryColor can repaint it; it is null until onCreate binds the
     * views, and setPrimaryColor checks for that.
     */
    private View appBar;
    private RecyclerView recycler, toolbarRecycler;
    private TextView titleView, dateView, teacherView, roomView, statusView;
    private View subjectLayout, teacherDivider, roomDivider, statusDivider;
    private EditText subjectEdit;
    private FloatingButton fab;
    private Button nextButton, previousButton;
    /**
     * Switched between arrow and X by setEditMode, and set directly from editMode after a restore.
     */
    private MaterialMenuDrawable navIcon;

    /**
     * The lessons of currentDate as read by loadData; null when no date is known, which forces
     * edit mode in onCreate.
     */
    private Day periods;

    /**
     * Changed only through setSubject so that subjectId always follows it.
     */
    private Group subject;

    /**
     * True while the subject's name, colour and slots are edited rather than one lesson shown;
     * onCreate may force it on.
     */
    private boolean editMode = false;
    // stores the currently displayed date
    private long currentDate = -1;
    // stores the currently displayed lesson's id
    private long periodId = -1;
    // whether the toolbar shows the list of subjects to choose from (only has effect in editMode)
    private boolean chooseMode = false;
    // the selected subject's id, -1 if no subject is selected
    private long subjectId = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Saved state takes priority over the intent, and each value falls back to -1 or false
        // when its key is absent.
        if (savedInstanceState != null) {
            periodId = savedInstanceState.getLong("INSTANCE_CURRENT_ID", -1);
            currentDate = savedInstanceState.getLong("INSTANCE_CURRENT_DATE", -1);
            subjectId = savedInstanceState.getLong("INSTANCE_CURRENT_SUBJECT_ID", -1);
            editMode = savedInstanceState.getBoolean("INSTANCE_EDIT_MODE", false);
            chooseMode = savedInstanceState.getBoolean("INSTANCE_CHOOSE_MODE", false);
        }
        // Period and date are read from the intent together whenever either one is missing from
        // saved state.
        if (periodId == -1 || currentDate == -1) {
            periodId = getIntent().getLongExtra("extra_periodId", -1);
            currentDate = getIntent().getLongExtra("extra_date", -1);
        }
        if (subjectId == -1) {
            subjectId = getIntent().getLongExtra("extra_subjectId", -1);
        }
        // This must run before the colour is chosen, because both periods and subject are filled
        // by it.
        loadData();
        final int color;
        // if no valid lesson is available, edit mode is being activated
        if ((editMode || periods == null || periods.size() <= 0)) {
            // Forcing the flag here makes onPostCreate switch the whole UI into edit mode.
            editMode = true;
            if (subject != null) {
                color = subject.getColor();
            } else {
                // Without a subject, -1 is handed to initWithColor as the colour.
                color = -1;
            }
        } else {
            // if a lesson is shown, color using the lesson's data
            final SchoolEntry lesson = periods.findById(periodId);
            if (lesson != null) {
                color = lesson.getColor();
            } else {
                color = -1;
            }
        }
        // The colour reaches the base class before setContentView, and views are bound only after
        // that.
        super.initWithColor(color, savedInstanceState);
        setContentView(R.layout.activity_subject);
        final TintToolbar toolbar = (TintToolbar) findViewById(R.id.activity_subject_toolbar);
        navIcon = new MaterialMenuDrawable(this, getToolbarIconColor(), MaterialMenuDrawable.Stroke.THIN);
        // Only after a restore is the icon state set right away: arrow in edit mode, X otherwise.
        if (savedInstanceState != null) {
            navIcon.setIconState(editMode ? MaterialMenuDrawable.IconState.ARROW : MaterialMenuDrawable.IconState.X);
        }
        toolbar.setNavigationIcon(navIcon);
        toolbar.setNavigationIconTint(getToolbarIconColor());
        super.setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        appBar = findViewById(R.id.activity_subject_appBar);
        final AppBarLayout appBarLayout = (AppBarLayout) appBar;
        appBarLayout.setExpanded(true);
        titleView = (TextView) findViewById(R.id.activity_subject_title);
        titleView.setOnClickListener(this);
        recycler = (RecyclerView) findViewById(R.id.activity_subject_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        dateView = (TextView) findViewById(R.id.activity_subject_dateTV);
        teacherView = (TextView) findViewById(R.id.activity_subject_teacherTV);
        teacherDivider = findViewById(R.id.activity_subject_teacherD);
        roomView = (TextView) findViewById(R.id.activity_subject_roomTV);
        roomDivider = findViewById(R.id.activity_subject_roomD);
        statusView = (TextView) findViewById(R.id.activity_subject_statusTV);
        statusDivider = findViewById(R.id.activity_subject_statusD);
        nextButton = (Button) findViewById(R.id.activity_subject_nextLesson);
        nextButton.setOnClickListener(this);
        previousButton = (Button) findViewById(R.id.activity_subject_previousLesson);
        previousButton.setOnClickListener(this);
        subjectLayout = findViewById(R.id.activity_subject_subjectLayout);
        subjectEdit = (EditText) findViewById(R.id.activity_subject_subjectEdit);
        fab = (FloatingButton) findViewById(R.id.activity_subject_fab);
        fab.setOnClickListener(this);
        // Holds the subject chooser while choose mode is on; nested scrolling is turned off for
        // it.
        toolbarRecycler = (RecyclerView) findViewById(R.id.activity_subject_toolbarRecycler);
        toolbarRecycler.setLayoutManager(new LinearLayoutManager(this));
        //noinspection ConstantConditions
        toolbarRecycler.setNestedScrollingEnabled(false);
        // Registers onSubjectItemsChanged; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * setEditMode runs here rather than in onCreate because it needs every view bound and it
     * starts the content loader.
     */
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setEditMode(editMode);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        //noinspection ConstantConditions
        getMenuInflater().inflate(R.menu.activity_subject, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called again each time supportInvalidateOptionsMenu runs after a mode change, so visibility
     * always follows editMode, chooseMode and the subject's hidden flag.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_subject_color);
        if (item != null) {
            // Colour can only be picked while editing the name, not while the chooser is open.
            item.setVisible(editMode && !chooseMode);
        }
        item = menu.findItem(R.id.menu_subject_addSubjects);
        if (item != null) {
            item.setVisible(chooseMode);
        }
        item = menu.findItem(R.id.menu_subject_delete);
        if (item != null) {
            // Delete needs a subject that is not already hidden; hidden subjects are handled
            // through onShowHidden.
            item.setVisible(editMode && !chooseMode && subject != null && !subject.isHidden());
        }
        item = menu.findItem(R.id.menu_subject_cancelPeriod);
        if (item != null) {
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Home goes through onBackPressed so it first leaves choose mode or edit mode, as the
            // back key does.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_subject_delete:
                if (subject == null) {
                    return true;
                }
                // The term is opened only to ask whether the subject has grades; the answer picks
                // both the dialog texts and which OK listener runs.
                DatabaseTimetable provider = new DatabaseTimetable(this);
                provider.openCurrentTerm(false);
                // decides whether the subject gets hidden instead of being deleted
                final boolean hasGrades = provider.hasGrades(subject.getId());
                provider.close();
                new AlertDialog.Builder(this)
                        .setTitle(hasGrades ?
                                R.string.dialog_title_hide_subject_question
                                : R.string.dialog_title_delete_subject_question)
                        .setMessage(hasGrades ? R.string.dialog_message_hide_subject_detail
                                        : R.string.dialog_message_delete_subject_detail
                        )
                        .setNegativeButton(getString(android.R.string.cancel), null)
                        .setPositiveButton(android.R.string.ok, hasGrades ? new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A subject with grades is only flagged hidden with 1, so its data
                                // stays; onShowHidden sets the flag back to 0.
                                DatabaseTimetable provider = new DatabaseTimetable(ActivitySubject.this);
                                provider.openWritableDatabase();
                                provider.setSubjectNameHidden(subject.getId(), 1);
                                provider.close();
                                // The change is posted for other listeners; onSubjectItemsChanged
                                // here ignores this value.
                                EventBus.getDefault().post(new IntValue(238100));
                                // Reloading and re-entering edit mode refreshes the menu, title
                                // and list for the new hidden state.
                                loadData();
                                setEditMode(true);
                            }
                        } : new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DatabaseTimetable provider = new DatabaseTimetable(ActivitySubject.this);
                                provider.openWritableDatabase();
                                boolean deleted = provider.deleteSubjectName(subject.getId());
                                provider.close();
                                // The subject's entries in SchoolDatabase are removed only when
                                // the name row was really deleted.
                                if (deleted) {
                                    SchoolDatabase db = new SchoolDatabase(ActivitySubject.this);
                                    db.openWritable();
                                    db.deleteSubjectData(subject.getId());
                                    db.close();
                                }
                                EventBus.getDefault().post(new IntValue(238100));
                                loadData();
                                setEditMode(true);
                            }
                        })
                        .show();
                return true;
            case R.id.menu_subject_cancelPeriod:
                // does nothing, the item is always hidden
                return true;
            case R.id.menu_subject_addSubjects:
                // A null subject means adding a new one, which opens ActivitySubjectAdd.
                onSubjectSelected(null);
                return true;
            case R.id.menu_subject_color:
                // The picked colour only changes the screen here; it is saved when edit mode is
                // left and hasUnsavedChanges sees it differs from the subject's colour.
                new ColorChooserDialog(this, new ColorChooserDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        setPrimaryColor(color);
                    }
                }).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.activity_subject_previousLesson:
                // Steps one lesson back in periods; updateNavButtons then hides whichever button
                // points past an end.
                showAdjacentPeriod(-1);
                updateNavButtons();
                break;
            case R.id.activity_subject_nextLesson:
                showAdjacentPeriod(1);
                updateNavButtons();
                break;
            case R.id.activity_subject_title:
                // Outside edit mode the title does nothing, and setEditMode also disables it
                // there.
                if (editMode) {
                    setChooseMode(!chooseMode);
                }
                break;
            case R.id.activity_subject_fab:
                // Toggling off goes through the save path in setEditMode.
                setEditMode(!editMode);
                break;
        }
    }

    /**
     * Sets the UI's edit mode. If there are unsaved changes, calling this
     * with {@code false} saves them first
     * @param editMode the UI's new edit mode
     */
    private void setEditMode(boolean editMode) {
        // Leaving edit mode: save any changes first, then pick a lesson to show or close the
        // activity.
        if (!editMode) {
            // this.editMode still holds the old value here, so the save runs only on a real switch
            // out of edit mode; the discard path in onBackPressed clears it first to skip the
            // save.
            if (this.editMode && hasUnsavedChanges()) {
                DatabaseTimetable provider = new DatabaseTimetable(this);
                provider.openCurrentTerm(false);
                // Name and the current toolbar colour are written in one update.
                long result = provider.updateSubjectName(subject.getId(),
                        subjectEdit.getText().toString(), getPrimaryColor());
                provider.close();
                // -1 means error in saving process
                if (result == -1) {
                    // On a failed save the method returns before the flag changes, so the user
                    // stays in edit mode with the edits kept.
                    return;
                }
                // reload the data
                loadData();
                EventBus.getDefault().post(new IntValue(238100));
            }
            // Without lessons for the date there is nothing to show outside edit mode.
            if (periods == null || periods.size() <= 0) {
                // finish activity, no data to show
                finish();
                return;
            }
            if (currentPeriod() == null) {
                // When periodId matches none of the day's lessons, the middle one is taken; with 5
                // lessons, 5 / 2 = 2 picks the third.
                final SchoolEntry lesson = periods.getLesson(periods.size() / 2);
                if (lesson == null) {
                    finish();
                    return;
                } else {
                    periodId = lesson.getId();
                }
            }
            // currentPeriod now resolves to the lesson chosen above or the one already shown.
            showPeriod(currentPeriod());
        } else {
            // Entering edit mode hides the lesson header rows; showPeriod makes them visible
            // again.
            dateView.setVisibility(View.GONE);
            teacherView.setVisibility(View.GONE);
            teacherDivider.setVisibility(View.GONE);
            roomView.setVisibility(View.GONE);
            roomDivider.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            statusDivider.setVisibility(View.GONE);
            // no subject yet, let the user choose one
            if (subject == null) {
                // Without a subject the chooser opens, which also offers adding a first subject.
                setChooseMode(true);
            } else {
                subjectEdit.setText(subject.getShortName());
            }
        }
        // The field changes only after both branches because the save check above needs the
        // previous value.
        this.editMode = editMode;
        // The arrow shows only when editing with day data loaded; with no periods the X remains.
        navIcon.animateIconState(this.editMode && periods != null ? MaterialMenuDrawable.IconState.ARROW : MaterialMenuDrawable.IconState.X);
        fab.setImageResource(this.editMode ?
                R.drawable.ic_action_done_24dp : R.drawable.ic_action_create_24dp);
        titleView.setEnabled(this.editMode);
        if (subject != null) {
            titleView.setText(subject.getShortName());
        }
        // The name editor appears only in edit mode while the chooser is closed.
        subjectLayout.setVisibility(this.editMode && !chooseMode ? View.VISIBLE : View.GONE);
        previousButton.setVisibility(this.editMode ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(this.editMode ? View.GONE : View.VISIBLE);
        // Relative drawables put the expand marker at the end side in right-to-left layouts; older
        // versions place it on the right.
        if (AndroidVersion.supportsRelativeDrawables()) {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    this.editMode ? ContextCompat.getDrawable(this,
                            R.drawable.ic_action_content_expand_24dp) : null, null);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    this.editMode ? ContextCompat.getDrawable(this,
                            R.drawable.ic_action_content_expand_24dp) : null, null);
        }
        // Buttons, menu and content list are all refreshed for the new mode; the loader is skipped
        // in choose mode since the chooser has replaced the list.
        updateNavButtons();
        supportInvalidateOptionsMenu();
        if (!chooseMode) {
            getSupportLoaderManager().restartLoader(3241, null, this);
        }
    }

    private void loadData() {
        DatabaseTimetable provider = new DatabaseTimetable(this);
        // Opened with true here, whereas the other reads in this class pass false.
        provider.openCurrentTerm(true);
        // Without a date, periods is null, and every caller treats that as having no lessons.
        if (currentDate != -1) {
            periods = provider.getDaySubjects(currentDate);
        } else {
            periods = null;
        }
        final SchoolEntry item = currentPeriod();
        // In edit mode a known subjectId wins over the lesson's group, so a subject picked in the
        // chooser survives reloads; with no lesson found, the subject is looked up by subjectId as
        // well.
        if (item == null || (editMode && subjectId != -1)) {
            setSubject(provider.getSubjectName(subjectId));
        } else {
            setSubject(item.getGroup());
        }
        provider.close();
    }

    /**
     * Uses the same keys onCreate reads, plus the editor's current text for restoreEditState.
     */
    @Override
    android.os.Bundle getEditState() {
        Bundle bundle = new Bundle();
        bundle.putLong("INSTANCE_CURRENT_ID", periodId);
        bundle.putLong("INSTANCE_CURRENT_DATE", currentDate);
        bundle.putLong("INSTANCE_CURRENT_SUBJECT_ID", subjectId);
        bundle.putBoolean("INSTANCE_EDIT_MODE", editMode);
        bundle.putBoolean("INSTANCE_CHOOSE_MODE", chooseMode);
        bundle.putString("INSTANCE_SUBJECT_TEXT", subjectEdit.getText().toString());
        return bundle;
    }

    @Override
    void restoreEditState(Bundle bundle) {
        // Text is restored only when the key is present, so a null or foreign bundle leaves the
        // editor as setEditMode filled it.
        if (bundle != null && bundle.containsKey("INSTANCE_SUBJECT_TEXT")) {
            subjectEdit.setText(bundle.getString("INSTANCE_SUBJECT_TEXT"));
        }
    }

    /**
     * Sets the 'choose mode' of the UI. If this is activated, the toolbar's RecyclerView
     * will show subject names, so the user can select one of them. When it's left, the
     * content's loader gets restarted.
     *
     * @param chooseMode whether to show the list of subjects
     */
    private void setChooseMode(final boolean chooseMode) {
        // Outside edit mode the call does nothing, so choose mode can only be entered or left
        // while editing.
        if (editMode) {
            DatabaseTimetable provider = new DatabaseTimetable(this);
            provider.openCurrentTerm(false);
            // The subject list is read on every call to decide between closing, falling back and
            // adding.
            List<Group> subjects = provider.getSubjectNames(false);
            provider.close();
            this.chooseMode = chooseMode;
            // Closing the chooser with no subjects at all leaves nothing to edit, so the activity
            // finishes.
            if (subjects.size() == 0 && !this.chooseMode) {
                supportFinishAfterTransition();
            } else {
                if (this.chooseMode) {
                    titleView.setText(R.string.toolbar_title_choose_subject);
                    // The chooser fills the toolbar list and the content list is emptied
                    // meanwhile.
                    toolbarRecycler.setAdapter(new SubjectChooserAdapter(this, this));
                    recycler.setAdapter(null);
                } else {
                    // Closing without a pick falls back to the first subject; the list is
                    // non-empty here because the empty case finished above.
                    if (subject == null) {
                        setSubject(subjects.get(0));
                    }
                    setPrimaryColor(subject.getColor());
                    titleView.setText(subject.getShortName());
                    subjectEdit.setText(subject.getShortName());
                    toolbarRecycler.setAdapter(null);
                    // Leaving choose mode reloads the content for the subject that may just have
                    // changed.
                    getSupportLoaderManager().restartLoader(3241, null, this);
                }
                toolbarRecycler.setVisibility(this.chooseMode ? View.VISIBLE : View.GONE);
                subjectLayout.setVisibility(this.chooseMode ? View.GONE : View.VISIBLE);
                fab.setVisibility(this.chooseMode ? View.GONE : View.VISIBLE);
                if (AndroidVersion.supportsRelativeDrawables()) {
                    //noinspection ConstantConditions
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(
                            this, this.chooseMode ?
                                    R.drawable.ic_action_content_collapse_24dp
                                    : R.drawable.ic_action_content_expand_24dp), null);
                } else {
                    //noinspection ConstantConditions
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(
                            this, this.chooseMode ?
                                    R.drawable.ic_action_content_collapse_24dp
                                    : R.drawable.ic_action_content_expand_24dp), null);
                }
                supportInvalidateOptionsMenu();
                // Opening the chooser with an empty list goes straight to adding a subject.
                if (subjects.size() == 0) {
                    // no subjects have been added yet, let the user add one
                    onSubjectSelected(null);
                }
            }
        }
    }

    /**
     * When a subject's chosen in {@code editMode}, this method gets called by the toolbar's
     * list of subjects. If subject is null, a new one is being added, otherwise the
     * subject field gets set.
     *
     * @param subject the selected subject
     */
    @Override
    public void onSubjectSelected(final Group subject) {
        // The add screen reports back in onActivityResult under request code 2321.
        if (subject == null) {
            startActivityForResult(new Intent(this, ActivitySubjectAdd.class), 2321);
        } else {
            // setSubject must come first so setChooseMode(false) finds a subject and skips the
            // first-subject fallback; the colour is then set once more from the picked subject.
            setSubject(subject);
            setChooseMode(false);
            setPrimaryColor(this.subject.getColor());
        }
    }

    /**
     * Shows a different lesson
     * @param direction direction used to stepping through the {@link #periods}
     */
    private void showAdjacentPeriod(final int direction) {
        if (periods != null) {
            // For a lesson at index 2, direction -1 gives index 1 and direction 1 gives index 3.
            int index = periods.indexOfId(periodId) + direction;
            final SchoolEntry entry = periods.getLesson(index);
            // When getLesson returns no entry, id, subject, header and list all stay as they were.
            if (entry != null) {
                periodId = entry.getId();
                setSubject(entry.getGroup());
                showPeriod(entry);
                // The list is reloaded so it shows the new lesson's subject content and
                // attachments.
                getSupportLoaderManager().restartLoader(3241, null, this);
            }
        }
    }

    /**
     * Sets the {@link #subject} and {@link #subjectId}
     * @param subject the selected {@link Group}
     */
    private void setSubject(Group subject) {
        // Clearing the subject also resets subjectId to -1, which loadData and the loader treat as
        // no subject.
        if (subject == null) {
            this.subject = null;
            this.subjectId = -1;
        } else {
            this.subject = subject;
            this.subjectId = this.subject.getId();
        }
    }

    /**
     * Updates the previous- and nextButton's visibility
     */
    private void updateNavButtons() {
        // Without periods the buttons keep the visibility setEditMode gave them.
        if (periods != null) {
            final int index = periods.indexOfId(periodId);
            // hides prev. button if index < 1 and when in edit mode
            previousButton.setVisibility(!editMode && index >= 1 ? View.VISIBLE : View.GONE);
            // hides next button if the lesson is the last one, not found or in edit mode
            nextButton.setVisibility(editMode ? View.GONE
                    : index >= 0 && index < (periods.size() - 1) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a lesson. This involves all of the header's views, as they display a lesson's content.
     * @param lesson the shown lesson's data
     */
    private void showPeriod(SchoolEntry lesson) {
        // A null lesson leaves every view unchanged.
        if (lesson != null) {
            // Subject and colour follow the lesson, replacing any subject picked before.
            setSubject(lesson.getGroup());
            setPrimaryColor(lesson.getColor());
            if (dateView != null) {
                dateView.setVisibility(View.VISIBLE);
                // Shows the full locale date, then start and end time, joined as date / start -
                // end.
                dateView.setText(
                        DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())
                                .format(
                                        CalendarUtils.toCalendar(
                                                lesson.getTrueDate()).getTime()
                                ) + " / "
                                + CalendarUtils.formatTime(this, lesson.getStartTime()) + " - "
                                + CalendarUtils.formatTime(this, lesson.getEndTime())
                );
            }
            if (teacherDivider != null && teacherView != null) {
                teacherView.setText(lesson.getTeacherName());
                // An empty teacher, room or change type hides both the row and its divider.
                teacherView.setVisibility(TextUtils.isEmpty(lesson.getTeacherName())
                        ? View.GONE : View.VISIBLE);
                teacherDivider.setVisibility(TextUtils.isEmpty(lesson.getTeacherName())
                        ? View.GONE : View.VISIBLE);
            }
            if (roomDivider != null && roomView != null) {
                roomView.setText(lesson.getDisplayRoom());
                roomView.setVisibility(TextUtils.isEmpty(lesson.getDisplayRoom())
                        ? View.GONE : View.VISIBLE);
                roomDivider.setVisibility(TextUtils.isEmpty(lesson.getDisplayRoom())
                        ? View.GONE : View.VISIBLE);
            }
            if (statusDivider != null && statusView != null) {
                statusView.setText(CalendarUtils.getStatusLabel(this, lesson.getChangeType(), false));
                statusView.setVisibility(TextUtils.isEmpty(lesson.getChangeType())
                        ? View.GONE : View.VISIBLE);
                statusDivider.setVisibility(TextUtils.isEmpty(lesson.getChangeType())
                        ? View.GONE : View.VISIBLE);
            }
            // subject was just set from the lesson's group, so title and editor show that group's
            // short name.
            titleView.setText(subject.getShortName());
            subjectEdit.setText(subject.getShortName());

        }
    }

    /**
     * @return the lesson of the {@link #currentDate}'s {@link Day} which is identified by {@link #periodId}
     */
    private SchoolEntry currentPeriod() {
        // Null both when no day is loaded and when periodId is not among that day's lessons.
        return periods == null ? null : periods.findById(periodId);
    }

    /**
     * Opens the clicked task; onEventClicked below does the same for events.
     */
    @Override
    public void onTaskClicked(long itemId) {
        Intent intent = new Intent(this, ActivityTask.class);
        intent.putExtra("extra_item_id", itemId);
        startActivity(intent);
    }

    @Override
    public void onEventClicked(long itemId) {
        Intent intent = new Intent(this, ActivityEvent.class);
        intent.putExtra("extra_item_id", itemId);
        startActivity(intent);
    }

    /**
     * Instead of opening the grade here, the activity finishes with RESULT_OK, type 1 and the
     * subject and grade ids for the caller; without a subject nothing happens.
     */
    @Override
    public void onGradeClicked(final long gradeId) {
        if (subject != null) {
            final Intent intent = new Intent();
            intent.putExtra("subject_extra_type", 1);
            intent.putExtra("subject_extra_subject_id", subject.getId());
            intent.putExtra("subject_extra_grade_id", gradeId);
            setResult(RESULT_OK, intent);
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public boolean onSave(final long lessonId, final int day, final int dayOffset,
                          final int startTime, final int endTime, final String teacher,
                          String room) {
        // Times are compared as given: start 10 with end 8 shows a toast and returns false, while
        // equal times pass.
        if (startTime > endTime) {
            Toast.makeText(this,
                    R.string.toast_error_end_before_start_time,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // A slot can only be saved for a known subject.
        if (subject == null) {
            return false;
        }
        DatabaseTimetable provider = new DatabaseTimetable(this);
        provider.openWritableDatabase();
        // -1 stands for no teacher when the name is empty; otherwise an existing teacher is reused
        // or a new one created.
        long teacherId = -1;
        if (!TextUtils.isEmpty(teacher)) {
            teacherId = provider.getOrCreateTeacher(teacher);
        }
        // Id -1 inserts a new slot for the current subject, otherwise the slot is updated without
        // changing its subject; in both cases the day stored is day plus dayOffset, e.g. 2 + 7 =
        // 9.
        if (lessonId == -1) {
            provider.insertSubject(-1, day + dayOffset, startTime, endTime,
                    subject.getId(), teacherId, room, "");
        } else {
            provider.updateSubject(lessonId, day + dayOffset, startTime, endTime, teacherId, room);
        }
        provider.close();
        // The list is reloaded and other listeners are told the timetable changed.
        getSupportLoaderManager().restartLoader(3241, null, this);
        EventBus.getDefault().post(new IntValue(238100));
        return true;
    }

    @Override
    public void onEdit(long id) {
        // Outside edit mode the dialog gets -1; in edit mode the current lesson's group wins over
        // subject.
        long subjectId = -1;
        if (editMode) {
            if (currentPeriod() != null) {
                subjectId = currentPeriod().getGroupId();
            } else if (subject != null) {
                subjectId = subject.getId();
            }
        }
        // The dialog reports back through onSave, as this activity is its save listener.
        TimetablePeriodDialog dialog = TimetablePeriodDialog.newInstance(id, subjectId);
        dialog.setSaveListener(this);
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    /**
     * Only after confirmation is the row with this _id removed from subject_Table; the list is
     * then reloaded.
     */
    @Override
    public void onDelete(final long id) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_delete_lesson_question)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DatabaseTimetable provider = new DatabaseTimetable(ActivitySubject.this);
                        provider.openWritableDatabase();
                        provider.deleteById(id, "subject_Table", "_id");
                        provider.close();
                        EventBus.getDefault().post(new IntValue(238100));
                        // reload data
                        getSupportLoaderManager().restartLoader(3241, null, ActivitySubject.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Sets the hidden flag back to 0, undoing the hide done by the delete action, then reloads and
     * stays in edit mode.
     */
    @Override
    public void onShowHidden() {
        // make the hidden subject visible again
        DatabaseTimetable provider = new DatabaseTimetable(this);
        provider.openWritableDatabase();
        provider.setSubjectNameHidden(subject.getId(), 0);
        provider.close();
        EventBus.getDefault().post(new IntValue(238100));
        loadData();
        setEditMode(true);
    }

    /**
     * @return whether there are unsaved changes. This is only useful in edit mode,
     * as regular period data isn't edited in here
     */
    private boolean hasUnsavedChanges() {
        // Compares trimmed text, so "Math " equals "Math", and compares the stored colour with the
        // toolbar colour; false without a subject.
        return subject != null &&
                (!subjectEdit.getText().toString().trim().equals(subject.getShortName().trim())
                        || subject.getColor() != getPrimaryColor());
    }

    /**
     * Reloads the content list for the values 238101 to 238103; any other value, including 238100
     * posted here, is ignored.
     */
    @Subscribe
    public void onSubjectItemsChanged(IntValue event) {
        switch (event.getValue()) {
            case 238101:
            case 238102:
            case 238103:
                getSupportLoaderManager().restartLoader(3241, null, this);
                break;
        }
    }

    // creates the loader for the content list
    @Override
    public Loader<RecyclerView.Adapter> onCreateLoader(
            final int id,
            final Bundle args
    ) {
        // The old adapter is removed so the list stays empty while the new one loads.
        recycler.setAdapter(null);
        final SchoolEntry period = currentPeriod();
        // Edit mode loads the subject's slots with its hidden flag, and otherwise the lesson's
        // group and attachments; a missing subject or lesson gives id -1.
        return editMode ? new SubjectLoader(this, true,
                subject != null ? subject.getId() : -1, subject != null && subject.isHidden(), null)
                : new SubjectLoader(this, false, period != null ? period.getGroupId() : -1,
                false, period != null ? period.getAttachments() : null);
    }

    // shows the loaded adapter
    @Override
    public void onLoadFinished(
            final Loader<RecyclerView.Adapter> loader,
            final RecyclerView.Adapter adapter
    ) {
        // The listener is set before the adapter is attached, so clicks reach this activity from
        // the first bind.
        if (adapter != null && recycler != null) {
            if (adapter instanceof SubjectAdapter) {
                ((SubjectAdapter) adapter).setListener(this);
            }
            if (adapter instanceof TimetableAdapter) {
                ((TimetableAdapter) adapter).setListener(this);
            }
            recycler.setAdapter(adapter);
        }
    }

    /**
     * Nothing is released here; the list keeps its adapter until the next onCreateLoader.
     */
    @Override
    public void onLoaderReset(
            final Loader<RecyclerView.Adapter> loader
    ) {

    }

    /**
     * The app bar is repainted only when the base class accepts the colour and the view exists,
     * and true is returned only then.
     */
    @Override
    public boolean setPrimaryColor(int primaryColor) {
        if (super.setPrimaryColor(primaryColor) && appBar != null) {
            appBar.setBackgroundColor(primaryColor);
            return true;
        }
        return false;
    }

    /**
     * Only request code 2321 is handled here, and only while the chooser list exists; other
     * results go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2321 && toolbarRecycler != null) {
            if (resultCode == Activity.RESULT_OK) {
                // subject was added, show the subjects again
                toolbarRecycler.setAdapter(new SubjectChooserAdapter(this, this));
            } else {
                DatabaseTimetable provider = new DatabaseTimetable(this);
                provider.openCurrentTerm(false);
                // After a cancel the term is checked for any subject; with none there is nothing
                // to choose, so the activity closes.
                boolean hasSubjects = provider.hasSubjectNames();
                provider.close();
                // no subjects are available
                if (!hasSubjects) {
                    supportFinishAfterTransition();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back steps out one level at a time: chooser first, then edit mode, then the activity.
     */
    @Override
    public void onBackPressed() {
        if (chooseMode) {
            setChooseMode(false);
        } else if (editMode) {
            if (hasUnsavedChanges()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_task_save_changes)
                        .setPositiveButton(R.string.dialog_positive_button_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setEditMode(false);
                            }
                        })
                        .setNegativeButton(R.string.dialog_negative_button_discard, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Discard clears editMode first, so setEditMode(false) skips the
                                // save and only shows a lesson again.
                                editMode = false;
                                setEditMode(false);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No changes: leave edit mode directly, which also closes the activity when there
                // are no lessons.
                setEditMode(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the content adapter on a background thread and caches it, so a repeated start
     * delivers it at once without querying again.
     */
    private static class SubjectLoader extends AsyncTaskLoader<RecyclerView.Adapter> {

        /**
         * Last delivered adapter; cleared in onReset.
         */
        RecyclerView.Adapter adapter;
        /**
         * Used as context for the database helpers and the adapters.
         */
        Activity activity;
        long subjectId;
        List<Attachment> items;
        /**
         * Chooses between the timetable adapter and the overview adapter, and passes the hidden
         * flag to the former.
         */
        boolean editMode, hidden;

        SubjectLoader(Activity activity, boolean editMode, long subjectId, boolean hidden, List<Attachment> items) {
            super(activity);
            this.activity = activity;
            this.subjectId = subjectId;
            this.items = items;
            this.editMode = editMode;
            this.hidden = hidden;
        }

        // delivers the cached adapter and loads a new one if needed
        @Override
        protected void onStartLoading() {
            // A cached adapter is delivered first, and a new load runs only when content changed
            // or nothing is cached.
            if (adapter != null) {
                deliverAdapter(adapter);
            }
            if (takeContentChanged() || adapter == null) {
                forceLoad();
            }
        }

        public RecyclerView.Adapter buildAdapter() {
            RecyclerView.Adapter adapter;
            // Edit mode lists the subject's timetable slots; otherwise tasks and events bounded by
            // the current time, all grades and the given attachments go into one adapter.
            if (editMode) {
                DatabaseTimetable provider = new DatabaseTimetable(activity);
                provider.openCurrentTerm(false);
                adapter = new TimetableAdapter(activity, provider.getSubjectsByName(subjectId), hidden);
                provider.close();
            } else {
                // The time is taken when the load runs and passed as the lower bound to the task
                // and event queries.
                Calendar calendar = Calendar.getInstance();
                SchoolDatabase db = new SchoolDatabase(activity);
                db.openReadable(true);
                adapter = new SubjectAdapter(activity, items,
                        db.getTasksForSubjectAfter(subjectId, calendar.getTimeInMillis()),
                        db.getEventsForSubjectAfter(subjectId, calendar.getTimeInMillis()),
                        db.getGradesForSubject(subjectId));
                db.close();
            }
            return adapter;
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels a running load; the cached adapter is kept.
            cancelLoad();
        }

        public void deliverAdapter(RecyclerView.Adapter data) {
            // After a reset, results are neither cached nor delivered.
            if (isReset()) {
                return;
            }
            adapter = data;
            super.deliverResult(adapter);
        }

        @Override
        protected void onReset() {
            // Reset cancels any load and drops the cache, so the next start loads again.
            onStopLoading();
            adapter = null;
        }

        // builds the adapter in the background
        @Override
        public RecyclerView.Adapter loadInBackground() {
            // Called by AsyncTaskLoader on a background thread.
            return buildAdapter();
        }

        /**
         * Every result goes through deliverAdapter so it is cached as well as delivered.
         */
        @Override
        public void deliverResult(final RecyclerView.Adapter data) {
            deliverAdapter(data);
        }
    }
}
