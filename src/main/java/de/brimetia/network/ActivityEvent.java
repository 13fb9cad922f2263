/*
 * Shows and edits one calendar event stored in SchoolDatabase, switching between a read-only view
 * layout and an edit form through the hooks of ItemEditActivity. hasExistingItem loads the event,
 * or leaves it null for a new one. bindViewState fills the view layout, while bindEditState seeds
 * the form and three Calendar objects holding the start, end and reminder times. Pickers, switches
 * and check boxes change those calendars and call updateDateTexts to relabel the buttons, and
 * getEditState and restoreEditState carry the form through a Bundle. saveItem writes the event and
 * an optional reminder, then clears its timetable-manager entries and posts two EventBus messages;
 * deleteItem removes the same records after a confirmation.
 */
package de.brimetia.network;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.Lesson;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.BundleUtil;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.view.TintToolbar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ActivityEvent extends ItemEditActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Working copies of the start, end and reminder times; the pickers mutate them in place,
     * updateDateTexts renders them and saveItem reads their millisecond values.
     */
    private Calendar startCalendar, endCalendar, notifyCalendar;

    /**
     * Bundle keys written by getEditState and read back by restoreEditState; both methods must use
     * the same key for each form value.
     */
    private static final String KEY_EVENT_TITLE = "eventTitle";
    private static final String KEY_EVENT_LOCATION = "eventLocation";
    private static final String KEY_EVENT_DESCRIPTION = "eventDescription";
    private static final String KEY_EVENT_START_TIME = "eventStartTime";
    private static final String KEY_EVENT_HAS_END = "eventHasEnd";
    private static final String KEY_EVENT_END_TIME = "eventEndTime";
    private static final String KEY_EVENT_SUBJECT_POSITION = "eventSubjectPosition";
    private static final String KEY_EVENT_HAS_SUBJECT = "eventHasSubject";
    private static final String KEY_EVENT_IS_ALL_DAY = "eventIsAllDay";
    private static final String KEY_EVENT_HAS_NOTIFICATION = "eventHasNotification";
    private static final String KEY_EVENT_NOTIFY_TIME = "eventNotifyTime";

    private TextView
            toolbarTitle,
            timeText,
            locationText,
            subjectText,
            descriptionText,
            userText,
            alarmText;

    private CheckBox allDayCheckBox,
            subjectCheckBox,
            nextSubjectCheckBox;

    private Spinner subjectSpinner;

    private SwitchCompat hasEndSwitch, notifySwitch;

    private View interruptionInfo, editLayout, viewLayout;

    /**
     * Event being shown or edited; null while creating a new event, which many methods use to
     * choose between stored values and defaults.
     */
    private Lesson event;

    private EditText titleEdit, editLocation, editDescription;

    private Button
            startTimeButton,
            startDateButton,
            endTimeButton,
            endDateButton,
            notifyTimeButton,
            notifyDateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up only after setContentView, because every findViewById below depends
        // on the inflated activity_event layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event);

        TintToolbar toolbar = (TintToolbar) findViewById(R.id.activity_event_toolbar);
        toolbar.setNavigationIconTint(getToolbarIconColor());
        setSupportActionBar(toolbar);

        viewLayout = findViewById(R.id.activity_event_view);
        editLayout = findViewById(R.id.activity_event_view_edit);

        setupFloatingButton(findViewById(R.id.activity_event_edit));

        // Placeholders only; bindEditState or restoreEditState later moves them to the event's
        // times or to the new-event defaults.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        notifyCalendar = Calendar.getInstance();

        toolbarTitle = (TextView) findViewById(R.id.activity_event_toolbar_title);
        timeText = (TextView) findViewById(R.id.activity_event_time);
        locationText = (TextView) findViewById(R.id.activity_event_location);
        subjectText = (TextView) findViewById(R.id.activity_event_subject);
        descriptionText = (TextView) findViewById(R.id.activity_event_description);
        userText = (TextView) findViewById(R.id.activity_event_user);
        alarmText = (TextView) findViewById(R.id.activity_event_alarm);

        subjectCheckBox = (CheckBox) findViewById(R.id.activity_event_edit_subjectCB);
        subjectCheckBox.setOnCheckedChangeListener(this);

        subjectSpinner = (Spinner) findViewById(R.id.activity_event_edit_subjectSpin);
        subjectSpinner.setOnItemSelectedListener(this);

        nextSubjectCheckBox = (CheckBox) findViewById(R.id.activity_event_nextSubjectTuition);
        nextSubjectCheckBox.setOnCheckedChangeListener(this);

        hasEndSwitch = (SwitchCompat) findViewById(R.id.activity_event_edit_hasEnd);
        hasEndSwitch.setOnCheckedChangeListener(this);

        notifySwitch = (SwitchCompat) findViewById(R.id.activity_event_edit_notifySwitch);
        notifySwitch.setOnCheckedChangeListener(this);

        allDayCheckBox = (CheckBox) findViewById(R.id.activity_event_edit_allDayCB);
        allDayCheckBox.setOnCheckedChangeListener(this);

        startTimeButton = (Button) findViewById(R.id.activity_event_edit_startTime);
        startDateButton = (Button) findViewById(R.id.activity_event_edit_startDate);
        endDateButton = (Button) findViewById(R.id.activity_event_edit_endDate);
        endTimeButton = (Button) findViewById(R.id.activity_event_edit_endTime);
        notifyDateButton = (Button) findViewById(R.id.activity_event_edit_notifyDate);
        notifyTimeButton = (Button) findViewById(R.id.activity_event_edit_notifyTime);

        titleEdit = (EditText) findViewById(R.id.activity_event_edit_title);
        editLocation = (EditText) findViewById(R.id.activity_event_edit_location);
        editDescription = (EditText) findViewById(R.id.activity_event_edit_description);

        interruptionInfo = findViewById(R.id.activity_event_interruption_info);
        // The interruption hint stays hidden once the user has dismissed it, which onClick records
        // in Preferences.
        interruptionInfo.setVisibility(Preferences.isInterruptionInfoHidden(this) ? View.GONE : View.VISIBLE);

        // The boolean returned by setupSubjectSpinner decides whether the subject box starts
        // checked.
        setCheckedAndNotify(subjectCheckBox, setupSubjectSpinner(subjectSpinner));

        findViewById(R.id.activity_event_edit_startDate).setOnClickListener(this);
        findViewById(R.id.activity_event_edit_startTime).setOnClickListener(this);
        findViewById(R.id.activity_event_edit_endDate).setOnClickListener(this);
        findViewById(R.id.activity_event_edit_endTime).setOnClickListener(this);
        findViewById(R.id.activity_event_edit_notifyDate).setOnClickListener(this);
        findViewById(R.id.activity_event_edit_notifyTime).setOnClickListener(this);
        findViewById(R.id.activity_event_interruption_info_ok).setOnClickListener(this);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Events whose source id is -100 or lower are reported as read-only; with no event loaded
     * nothing is read-only.
     */
    @Override
    boolean isReadOnly() {
        return event != null && event.getSourceId() <= -100L;
    }

    /**
     * Returns -1 when there is no stored event to take a color from.
     */
    @Override
    int getInitialColor() {
        return event != null ? event.getColor() : -1;
    }

    @Override
    boolean isDefaultViewMode() {
        return false;
    }

    /**
     * Any typed title, location or description counts as a change, and editing an existing event
     * always counts, even if nothing was touched.
     */
    @Override
    boolean hasUnsavedChanges() {
        return (titleEdit.getText().length() > 0
                || editLocation.getText().length() > 0
                || editDescription.getText().length() > 0) || event != null;
    }

    @Override
    void deleteItem() {
        // Deletion happens only after the user confirms; cancel just closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_delete_event_question))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With no stored event the OK button does nothing but close the dialog.
                        if (event != null) {
                            SchoolDatabase database = new SchoolDatabase(ActivityEvent.this);
                            database.openWritable();
                            // Removes the event row and its reminders of type 1, closing the
                            // database before the timetable store is opened.
                            database.deleteById(event.getId(), "eventTable");
                            database.deleteNotifications(event.getId(), 1);
                            database.close();

                            DatabaseTimetable databaseTimetable = new DatabaseTimetable(ActivityEvent.this);
                            databaseTimetable.openCurrentTerm(false);
                            // Drops timetable-manager entries for this event in the current term,
                            // matching the cleanup saveItem does after writing.
                            databaseTimetable.deleteTimetableManager(event.getId(), 0);
                            databaseTimetable.close();

                            android.support.v4.app.ActivityCompat.finishAfterTransition(ActivityEvent.this);

                            // Same pair of messages that saveItem posts, so listeners refresh
                            // after both saves and deletes.
                            EventBus.getDefault().post(new IntValue(238101));
                            EventBus.getDefault().post(new IntValue(238100));
                        }
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create().show();
    }

    /**
     * Extends the base state with a snapshot of every form field; times are stored as epoch
     * milliseconds and the subject as a spinner position, not an id.
     */
    @Override
    Bundle getEditState() {
        Bundle bundle = super.getEditState();
        bundle.putString(KEY_EVENT_TITLE, titleEdit.getText().toString());
        bundle.putString(KEY_EVENT_LOCATION, editLocation.getText().toString());
        bundle.putString(KEY_EVENT_DESCRIPTION, editDescription.getText().toString());

        bundle.putLong(KEY_EVENT_START_TIME, startCalendar.getTimeInMillis());
        bundle.putBoolean(KEY_EVENT_HAS_END, hasEndSwitch.isChecked());
        bundle.putLong(KEY_EVENT_END_TIME, endCalendar.getTimeInMillis());
        bundle.putInt(KEY_EVENT_SUBJECT_POSITION, subjectSpinner.getSelectedItemPosition());
        bundle.putBoolean(KEY_EVENT_HAS_SUBJECT, subjectCheckBox.isChecked());

        bundle.putBoolean(KEY_EVENT_IS_ALL_DAY, allDayCheckBox.isChecked());
        bundle.putBoolean(KEY_EVENT_HAS_NOTIFICATION, notifySwitch.isChecked());
        bundle.putLong(KEY_EVENT_NOTIFY_TIME, notifyCalendar.getTimeInMillis());

        return bundle;
    }

    @Override
    void restoreEditState(Bundle savedState) {
        super.restoreEditState(savedState);

        // Returns early with no saved state, or when the edit mode is 1, so the form keeps
        // whatever bindEditState set up.
        if (savedState == null || getEditMode() == 1) return;

        // Each value falls back to the stored event when the key is absent, and to empty text or
        // the current calendar time when there is no event.
        titleEdit.setText(BundleUtil.getString(savedState, KEY_EVENT_TITLE, event == null ? "" : event.getTitle()));
        editLocation.setText(BundleUtil.getString(savedState, KEY_EVENT_LOCATION,
                event == null ? "" : event.getLocation()));
        editDescription.setText(BundleUtil.getString(savedState, KEY_EVENT_DESCRIPTION,
                event == null ? "" : event.getDescription()));

        startCalendar.setTimeInMillis(savedState.getLong(KEY_EVENT_START_TIME,
                event == null ? startCalendar.getTimeInMillis() : event.getDate()));
        // Without a saved flag, the end switch is on only when the event has an end time other
        // than -1.
        setCheckedAndNotify(hasEndSwitch, savedState.getBoolean(KEY_EVENT_HAS_END,
                event != null && event.getEndTime() != -1));
        endCalendar.setTimeInMillis(savedState.getLong(KEY_EVENT_END_TIME,
                event == null ? endCalendar.getTimeInMillis() : event.getEndTime()));

        setCheckedAndNotify(subjectCheckBox, savedState.getBoolean(KEY_EVENT_HAS_SUBJECT,
                event != null && event.getSubjectId() != -1));

        // The subject position is only restored while the subject box is checked.
        if (subjectCheckBox.isChecked()) {
            int position = savedState.getInt(KEY_EVENT_SUBJECT_POSITION,
                    event == null ? subjectSpinner.getSelectedItemPosition()
                            : indexOfSubject(event.getSubjectId()));

            // A position outside the subject list unchecks the box instead; for example, a saved
            // position 4 with three subjects leaves the event without a subject.
            if (position >= 0 && position < getSubjects().size()) {
                subjectSpinner.setSelection(position);
            }
            else setCheckedAndNotify(subjectCheckBox, false);
        }

        setCheckedAndNotify(allDayCheckBox, savedState.getBoolean(KEY_EVENT_IS_ALL_DAY,
                event != null && event.isAllDay()));
        setCheckedAndNotify(notifySwitch, savedState.getBoolean(KEY_EVENT_HAS_NOTIFICATION,
                event != null && event.getReminderTime() != -1));

        notifyCalendar.setTimeInMillis(savedState.getLong(KEY_EVENT_NOTIFY_TIME,
                event == null ? notifyCalendar.getTimeInMillis() : event.getReminderTime()));

        // Relabels the time buttons after all calendars and switches are restored, since the
        // reminder default depends on the final start time.
        updateDateTexts();
    }

    @Override
    boolean hasExistingItem() {
        // Loads the event by the id held by the base class; a missing row leaves event null and
        // reports a new item.
        long eventId = getItemId();
        SchoolDatabase database = new SchoolDatabase(this);
        database.openReadable(true);
        event = database.getEvent(eventId);
        database.close();

        if (event != null) {
            DatabaseTimetable databaseTimetable = new DatabaseTimetable(this);
            databaseTimetable.openCurrentTerm(false);
            // Records whether the current term's timetable refers to this event; bindViewState
            // uses this to show the interrupts-timetable line.
            event.setInterruptsTimetable(databaseTimetable.hasTimetableManagerRef(event.getId()));
            databaseTimetable.close();
            return true;
        }

        else return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_event_edit_startDate:
                // Date pickers open on the calendar's current date and replace only year, month
                // and day, keeping the time of day; both use zero-based months.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        startCalendar.set(year, month, day);
                        updateDateTexts();
                    }
                }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH)).show();

                break;
            case R.id.activity_event_edit_startTime:
                // Time pickers replace hour and minute only, keeping the date, and follow the
                // device's 12 or 24 hour setting.
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        startCalendar.set(Calendar.MINUTE, minute);
                        updateDateTexts();
                    }
                }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(this)).show();

                break;
            case R.id.activity_event_edit_endDate:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        endCalendar.set(year, month, day);
                        updateDateTexts();
                    }
                }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH)).show();

                break;
            case R.id.activity_event_edit_endTime:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        endCalendar.set(Calendar.MINUTE, minute);
                        updateDateTexts();
                    }
                }, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(this)).show();

                break;
            case R.id.activity_event_interruption_info_ok:
                // Persists the dismissal so onCreate hides the hint on later launches too.
                Preferences.hideInterruptionInfo(this);
                interruptionInfo.setVisibility(View.GONE);
                break;
            case R.id.activity_event_edit_notifyDate:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        notifyCalendar.set(year, month, day);
                        updateDateTexts();
                    }
                }, notifyCalendar.get(Calendar.YEAR), notifyCalendar.get(Calendar.MONTH),
                        notifyCalendar.get(Calendar.DAY_OF_MONTH)).show();

                break;
            case R.id.activity_event_edit_notifyTime:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        notifyCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        notifyCalendar.set(Calendar.MINUTE, minute);
                        updateDateTexts();
                    }
                }, notifyCalendar.get(Calendar.HOUR_OF_DAY), notifyCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(this)).show();

                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
        switch (adapterView.getId()) {
            case R.id.activity_event_edit_subjectSpin:
                // Picking another subject refreshes the next-lesson label; passing false, false
                // leaves the enable decision to the next lesson and the subject box.
                updateSubjectState(false, false);

                // The subject's color becomes the primary color unless the user already chose a
                // color or the subject's color is 0.
                int color = getSubjectColor(itemPosition);
                if (!isColorChanged() && color != 0) {
                    setPrimaryColor(color);
                }

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    /**
     * Writes the form to the database and returns the id that updateEvent or insertEvent returns.
     */
    @Override
    long saveItem() {
        String title = titleEdit.getText().toString();

        // An empty title keeps the stored title when editing; a new event is saved with whatever
        // was typed, even if empty.
        if (title.length() < 1 && event != null) {
            title = event.getTitle();
        }

        // All-day events start at hour 0, minute 0 of the start date and end exactly one day
        // later, e.g. a 14:30 start on 3 May becomes 00:00 3 May to 00:00 4 May; seconds are left
        // as they are.
        if (allDayCheckBox.isChecked()) {
            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startCalendar.set(Calendar.MINUTE, 0);

            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.add(Calendar.DAY_OF_YEAR, 1);

            updateDateTexts();
        }

        // -1 means no subject; an id is taken only when the box is checked and the selected
        // position lies inside the subject list.
        long subjectId = -1;
        if (subjectCheckBox.isChecked() && getSubjects().size() > subjectSpinner.getSelectedItemPosition()) {
            subjectId = getSubjects().get(subjectSpinner.getSelectedItemPosition()).getId();
        }

        SchoolDatabase database = new SchoolDatabase(this);
        database.openWritable();

        long eventId;

        // An end time is stored only when the end switch or all day is on; otherwise -1 marks an
        // event with no end.
        if (event != null) {
            eventId = database.updateEvent(getItemId(), title, getPrimaryColor(),
                    editLocation.getText().toString(), editDescription.getText().toString(),
                    subjectId, startCalendar.getTimeInMillis(),
                    (hasEndSwitch.isChecked() || allDayCheckBox.isChecked()
                            ? endCalendar.getTimeInMillis() : -1),
                    allDayCheckBox.isChecked(), notifySwitch.isChecked());
        }
        else {
            eventId = database.insertEvent(title, getPrimaryColor(),
                    editLocation.getText().toString(), editDescription.getText().toString(),
                    subjectId, startCalendar.getTimeInMillis(),
                    (hasEndSwitch.isChecked() || allDayCheckBox.isChecked()
                            ? endCalendar.getTimeInMillis() : -1),
                    allDayCheckBox.isChecked(), notifySwitch.isChecked());
        }

        long notificationId = -1;
        // A type 1 reminder row is added only when the reminder switch is on; its id is kept to
        // schedule the alert.
        if (notifySwitch.isChecked()) {
            notificationId = database.insertNotification(eventId, 1,
                    notifyCalendar.getTimeInMillis());
        }

        database.close();

        DatabaseTimetable databaseTimetable = new DatabaseTimetable(this);
        databaseTimetable.openCurrentTerm(false);
        // Clears this event's timetable-manager entries in the current term after every save.
        databaseTimetable.deleteTimetableManager(eventId, 0);
        databaseTimetable.close();

        // Scheduling waits until both databases are closed, and only runs when a reminder row was
        // inserted.
        if (notificationId != -1) {
            scheduleNotification(notifyCalendar.getTimeInMillis(), notificationId);
        }

        EventBus.getDefault().post(new IntValue(238101));
        EventBus.getDefault().post(new IntValue(238100));

        return (eventId);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (button.getId()) {
            case R.id.activity_event_edit_hasEnd:
                // The end buttons follow the switch, and turning on an end turns all day off, so
                // the two stay exclusive.
                endTimeButton.setEnabled(checked);
                endDateButton.setEnabled(checked);

                if (checked) setCheckedAndNotify(allDayCheckBox, false);

                break;
            case R.id.activity_event_edit_allDayCB:
                // All day hides the meaning of a start time, so that button is disabled, and the
                // end switch is turned off.
                startTimeButton.setEnabled(!checked);

                if (checked) setCheckedAndNotify(hasEndSwitch, false);

                break;
            case R.id.activity_event_edit_subjectCB:
                // A user toggle of the subject box passes userEvent true, so unchecking it also
                // disables and unchecks the next-lesson box.
                updateSubjectState(true, checked);

                subjectSpinner.setEnabled(checked);

                // Selects the current position again when the box is checked, so the spinner
                // selection is applied anew.
                if (checked && subjectSpinner.getSelectedItemPosition() >= 0) {
                    subjectSpinner.setSelection(subjectSpinner.getSelectedItemPosition());
                }

                break;
            case R.id.activity_event_nextSubjectTuition:
                useNextLessonTime();
                break;
            case R.id.activity_event_edit_notifySwitch:
                // While the reminder buttons are disabled, updateDateTexts keeps recomputing the
                // reminder from the start time.
                notifyDateButton.setEnabled(checked);
                notifyTimeButton.setEnabled(checked);
                break;
        }
    }

    /**
     * Sets the next-lesson box's label and enabled state for the selected subject, and reapplies
     * the lesson times when the box stays checked.
     */
    private void updateSubjectState(boolean userEvent, boolean hasSubject) {
        String nextLesson = formatNextLesson(subjectSpinner.getSelectedItemPosition());

        nextSubjectCheckBox.setText(
                nextLesson != null ? getString(R.string.label_add_subject_next_lesson_colon)
                        + " " + nextLesson
                        : getString(R.string.label_add_subject_no_next_lesson));

        // Enabled only when a next lesson exists and the subject box is checked, and never for a
        // user toggle that is unchecking the subject.
        boolean enableCheckBox = !(userEvent && !hasSubject) && nextLesson != null
                && subjectCheckBox.isChecked();
        nextSubjectCheckBox.setEnabled(enableCheckBox);
        // A disabled box is also unchecked, so a stale next-lesson choice cannot keep the time
        // inputs locked.
        if (!enableCheckBox) setCheckedAndNotify(nextSubjectCheckBox, false);

        // Still checked after a subject change, so the start and end are taken from the new
        // subject's lesson.
        if (enableCheckBox && nextSubjectCheckBox.isChecked()) {
            useNextLessonTime();
        }
    }

    // Uses the time of the subject's next lesson and locks the time inputs while checked
    private void useNextLessonTime() {
        boolean nextSubject = nextSubjectCheckBox.isChecked();
        if (nextSubject) {
            // The school name fills the location only when the field is empty, so typed text is
            // kept.
            if (editLocation.getText().length() == 0) {
                editLocation.setText(Preferences.getSchoolName(this));
            }

            // A lesson has a fixed end, so all day is turned off and the end switch on before the
            // times are copied.
            setCheckedAndNotify(allDayCheckBox, false);
            setCheckedAndNotify(hasEndSwitch, true);

            startCalendar.setTimeInMillis(getNextLessonStart());
            endCalendar.setTimeInMillis(getNextLessonEnd());

            updateDateTexts();
        }

        // Runs whether the box is checked or not; unchecking unlocks the inputs again, and the end
        // buttons then follow the end switch.
        editLocation.setEnabled(!nextSubject);
        hasEndSwitch.setEnabled(!nextSubject);
        allDayCheckBox.setEnabled(!nextSubject);
        startDateButton.setEnabled(!nextSubject);
        startTimeButton.setEnabled(!nextSubject);
        endTimeButton.setEnabled(!nextSubject && hasEndSwitch.isChecked());
        endDateButton.setEnabled(!nextSubject && hasEndSwitch.isChecked());
    }

    private void updateDateTexts() {
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this);
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(this);

        // A disabled reminder button means the reminder switch is off, so the reminder default is
        // rebuilt as one day before the start, e.g. a 5 May 10:30 start gives 4 May 10:30.
        if (!notifyTimeButton.isEnabled()) {
            notifyCalendar = new GregorianCalendar();
            notifyCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            notifyCalendar.add(Calendar.DAY_OF_YEAR, -1);
        }

        // Labels use the device's locale time and date formats.
        startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
        startDateButton.setText(dateFormat.format(startCalendar.getTime()));
        endTimeButton.setText(timeFormat.format(endCalendar.getTime()));
        endDateButton.setText(dateFormat.format(endCalendar.getTime()));

        notifyTimeButton.setText(timeFormat.format(notifyCalendar.getTime()));
        notifyDateButton.setText(dateFormat.format(notifyCalendar.getTime()));
    }

    @Override
    void bindViewState() {
        // Fills the view layout only when a stored event exists; a new event shows nothing here.
        if (event != null) {
            editLayout.setVisibility(View.GONE);
            viewLayout.setVisibility(View.VISIBLE);

            toolbarTitle.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.GONE);
            toolbarTitle.setText(event.getTitle());

            // Location and description rows, including their icons, are hidden when the text is
            // null or empty.
            if (event.getLocation() != null && event.getLocation().length() > 0) {
                locationText.setVisibility(View.VISIBLE);
                findViewById(R.id.activity_event_image_location).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.activity_event_location)).setText(event.getLocation());
            }
            else {
                locationText.setVisibility(View.GONE);
                findViewById(R.id.activity_event_image_location).setVisibility(View.GONE);
            }

            if (event.getDescription() != null && event.getDescription().length() > 0) {
                descriptionText.setText(event.getDescription());
                descriptionText.setVisibility(View.VISIBLE);
                findViewById(R.id.activity_event_image_description).setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);
                findViewById(R.id.activity_event_image_description).setVisibility(View.GONE);
            }

            // Without a source name only the last edit time is shown; otherwise the source name is
            // added to the label.
            if (TextUtils.isEmpty(event.getSourceName())) {
                userText.setText(getString(R.string.label_event_user_last_edited,
                        DateUtils.formatDateTime(this, event.getLastEditTime(), DateUtils.FORMAT_ABBREV_MONTH
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_TIME)));
            }
            else {
                userText.setText(getString(R.string.label_event_user_last_edited_by,
                        DateUtils.formatDateTime(this, event.getLastEditTime(), DateUtils.FORMAT_ABBREV_MONTH
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_TIME),
                        event.getSourceName()));
            }

            // A subject takes priority over the interruption note; a subject whose name is empty
            // shows an empty line with the row still visible.
            if (event.getSubjectId() != -1 || event.interruptsTimetable()) {
                String subject = "";
                if (event.getSubjectId() != -1) {
                    if (!TextUtils.isEmpty(event.getSubjectNameOrEmpty())) {
                        subject = event.getSubjectNameOrEmpty();
                    }
                } else subject = getString(R.string.label_event_interrupts_timetable);

                subjectText.setText(subject);
                subjectText.setVisibility(View.VISIBLE);
                findViewById(R.id.activity_event_image_subject).setVisibility(View.VISIBLE);
            }
            else {
                subjectText.setVisibility(View.GONE);
                findViewById(R.id.activity_event_image_subject).setVisibility(View.GONE);
            }

            if (event.getReminderTime() != -1) {
                findViewById(R.id.activity_event_image_alarm).setVisibility(View.VISIBLE);
                alarmText.setVisibility(View.VISIBLE);
                alarmText.setText(CalendarUtils.formatDate(this, event.getReminderTime()));
            }
            else {
                findViewById(R.id.activity_event_image_alarm).setVisibility(View.GONE);
                alarmText.setVisibility(View.GONE);
            }

            // With no end only the start date is shown; timed events show a range with weekday and
            // time, and all-day events show the full start date followed by the all-day label.
            if (event.getEndTime() == -1) {
                timeText.setText(CalendarUtils.formatDate(this, event.getDate()));
            }
            else {
                if (!event.isAllDay()) {
                    timeText.setText(DateUtils.formatDateRange(this, event.getDate(),
                            event.getEndTime(), DateUtils.FORMAT_ABBREV_MONTH
                                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                    | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME));
                }
                else {
                    timeText.setText(java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL,
                            Locale.getDefault()).format(new java.util.Date(event.getDate()))
                            + "\n" + getString(R.string.label_event_all_day));
                }
            }
        }
    }

    /**
     * Switches to the form and seeds it from the stored event or from defaults; restoreEditState
     * can later override these values.
     */
    @Override
    void bindEditState() {
        toolbarTitle.setVisibility(View.GONE);
        titleEdit.setVisibility(View.VISIBLE);
        viewLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);

        if (event != null) {
            startCalendar.setTimeInMillis(event.getDate());
        }
        else {
            // A new event starts two days ahead at minute 30 of the current hour, with seconds and
            // milliseconds cleared, e.g. Monday 09:12 becomes Wednesday 09:30.
            startCalendar = Calendar.getInstance();
            startCalendar.set(Calendar.MILLISECOND, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MINUTE, 30);
            startCalendar.add(Calendar.DAY_OF_YEAR, 2);
        }

        if (event != null && event.getEndTime() != -1) {
            endCalendar.setTimeInMillis(event.getEndTime());
            endTimeButton.setEnabled(true);
            endDateButton.setEnabled(true);

            setCheckedAndNotify(hasEndSwitch, true);
        }
        else {
            // With no stored end, the end default is one hour after the start and the end buttons
            // are disabled.
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.add(Calendar.HOUR_OF_DAY, 1);
            endTimeButton.setEnabled(false);
            endDateButton.setEnabled(false);

            setCheckedAndNotify(hasEndSwitch, false);
        }

        if (event != null && event.getReminderTime() != -1) {
            notifyCalendar.setTimeInMillis(event.getReminderTime());

            notifyTimeButton.setEnabled(true);
            notifyDateButton.setEnabled(true);

            setCheckedAndNotify(notifySwitch, true);
        }
        else {
            // With no stored reminder, the default is one day before the start and the reminder
            // buttons are disabled.
            notifyCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            notifyCalendar.add(Calendar.DAY_OF_YEAR, -1);

            notifyTimeButton.setEnabled(false);
            notifyDateButton.setEnabled(false);

            setCheckedAndNotify(notifySwitch, false);
        }

        // Called after the reminder buttons are enabled or disabled, because that state decides
        // whether updateDateTexts rebuilds the reminder time.
        updateDateTexts();

        if (event != null) {
            editDescription.setText(event.getDescription());
            editLocation.setText(event.getLocation());
            titleEdit.setText(event.getTitle());

            setCheckedAndNotify(allDayCheckBox, event.isAllDay());
        }

        // With no subjects the box and spinner are disabled; otherwise the stored subject is
        // selected only if its index lies inside the list.
        if (hasSubjects()) {
            subjectCheckBox.setEnabled(true);

            if (event != null && event.getSubjectId() != -1) {
                int position = indexOfSubject(event.getSubjectId());

                if (position >= 0 && position < getSubjects().size()) {
                    setCheckedAndNotify(subjectCheckBox, true);
                    subjectSpinner.setSelection(position);
                }
                else setCheckedAndNotify(subjectCheckBox, false);
            }
            else setCheckedAndNotify(subjectCheckBox, false);
        }
        else {
            subjectCheckBox.setEnabled(false);
            subjectSpinner.setEnabled(false);
        }
    }
}
