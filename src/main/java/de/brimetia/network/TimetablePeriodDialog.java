/*
 * Bottom-sheet dialog for adding or editing one timetable period. newInstance stores the lesson
 * and subject ids as arguments and onAttach reads the lesson id. setupDialog then loads the entry,
 * teachers and rooms from DatabaseTimetable, inflates the form and fills it with either defaults
 * or the stored values. The two Calendar fields hold the chosen start and end times; the time
 * pickers update them, and lessonDuration decides whether the end follows the start. Saving hands
 * week code, day, times, teacher and room to the PeriodSaveListener, whose return value decides
 * whether the sheet closes. An entry that carries a sync id is refused in setupDialog, and the
 * sheet then dismisses itself in onResume.
 */
package de.brimetia.network;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.brimetia.network.model.NamedItem;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.BundleUtil;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.ThemeColors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimetablePeriodDialog extends BottomSheetDialogFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Id of the edited entry, read in onAttach. It is -1 when the argument is missing, and that
     * value is passed on both to getSubjectItem and to the save listener.
     */
    private long lessonId;
    /**
     * Set by setupDialog when the entry has a sync id; onResume then shows an error toast and
     * dismisses the sheet.
     */
    private boolean loadFailed = false;
    /**
     * Lesson length in milliseconds: 45 * 60 * 1000 = 2,700,000. While it is not -1, picking a
     * start time moves the end time to start plus this amount. Choosing an end time by hand sets
     * it to -1, so later start changes leave the end alone.
     */
    private long lessonDuration = 45 * 60 * 1000;
    /**
     * Only hour and minute are shown and saved; the date part comes from the current time, either
     * through getInstance or System.currentTimeMillis.
     */
    private Calendar
            startTime = Calendar.getInstance(),
            endTime = Calendar.getInstance();

    private RadioGroup dayGroup;
    private Button startTimeButton, endTimeButton;
    private AutoCompleteTextView teacherInput, roomInput;
    private Spinner weekSpinner;

    private Context context;

    /**
     * Set through setSaveListener; while it is null, the save button does nothing and the sheet
     * stays open.
     */
    private PeriodSaveListener saveListener;

    public TimetablePeriodDialog() {
    }

    /**
     * Both ids go into the fragment arguments so they are available again when the fragment is
     * re-created. The subject id is only used to preselect that subject's teacher for a new
     * lesson.
     */
    public static TimetablePeriodDialog newInstance(long lessonId,
                                                             long subjectId) {
        TimetablePeriodDialog dialog = new TimetablePeriodDialog();
        Bundle arguments = new Bundle();
        arguments.putLong("dialog_timetable_itemId", lessonId);
        arguments.putLong("dialog_subject_itemId", subjectId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        // setupDialog relies on both lessonId and context having been set here first; a missing
        // argument yields -1.
        lessonId = getArguments().getLong("dialog_timetable_itemId",
                -1L);
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The database is closed again before any view work, including on the early return below,
        // so every list the form needs is read now.
        DatabaseTimetable database = new DatabaseTimetable(context);
        database.openCurrentTerm(false);
        SchoolEntry lesson = database.getSubjectItem(lessonId);

        if (lesson != null && lesson.hasSyncId()) {
            // Entry can't be edited, onResume shows an error
            loadFailed = true;
            database.close();
            return;
        }

        List<NamedItem> teachers = database.getTeachers();
        List<String> rooms = database.getRooms();
        // Teacher linked to the subject argument; it only prefills the teacher field of a new
        // lesson, and only when it is >= 0.
        long defaultTeacherId = database.getTeacherIdOfSubject(
                getArguments().getLong("dialog_subject_itemId",
                        -1L));
        database.close();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The LinearLayout serves as inflate root; inflate with a root attaches the layout, so
        // contentView is this container holding the form.
        ViewGroup container = new LinearLayout(context);
        View contentView = layoutInflater.inflate(
                R.layout.fragment_timetable_period, container);

        TextView titleView = (TextView) contentView.findViewById(
                R.id.fragment_timetable_period_title);
        Button saveButton = (Button) contentView.findViewById(
                R.id.fragment_timetable_period_save);
        saveButton.setOnClickListener(this);
        contentView.findViewById(R.id.fragment_timetable_period_cancel)
                .setOnClickListener(this);

        weekSpinner = (Spinner) contentView.findViewById(
                R.id.fragment_timetable_period_week);
        weekSpinner.setOnItemSelectedListener(this);
        dayGroup = (RadioGroup) contentView.findViewById(
                R.id.fragment_timetable_period_day);
        startTimeButton = (Button) contentView.findViewById(
                R.id.fragment_timetable_period_lesson_startTime);
        startTimeButton.setOnClickListener(this);
        endTimeButton = (Button) contentView.findViewById(
                R.id.fragment_timetable_period_lesson_endTime);
        endTimeButton.setOnClickListener(this);
        teacherInput = (AutoCompleteTextView) contentView.findViewById(
                R.id.fragment_timetable_period_teacher);
        // A threshold of 1 makes suggestions appear after the first typed character.
        teacherInput.setThreshold(1);
        roomInput = (AutoCompleteTextView) contentView.findViewById(
                R.id.fragment_timetable_period_room);
        roomInput.setThreshold(1);

        // suggest the full names: saving looks the teacher up by that name
        List<String> teacherNames = new ArrayList<>();
        for (NamedItem teacher : teachers) teacherNames.add(teacher.getLongName());
        teacherInput.setAdapter(new ArrayAdapter<>(context,
                R.layout.adapter_simple_dropdown_item, teacherNames));
        roomInput.setAdapter(new ArrayAdapter<>(context,
                R.layout.adapter_simple_dropdown_item, rooms));

        // buildWeekLabels(2) yields three entries: the every-week label at position 0, then weeks
        // A and B at positions 1 and 2. The spinner position is the week code used on save.
        CalendarUtils.setupSpinnerLayout(context, weekSpinner,
                buildWeekLabels(2), R.layout.adapter_simple_dropdown_item);

        if (lesson == null) {
            // New lesson, set default data
            startTime.set(Calendar.HOUR_OF_DAY, 7);
            startTime.set(Calendar.MINUTE, 50);
            startTime.set(Calendar.SECOND, 0);

            endTime.setTimeInMillis(startTime.getTimeInMillis() +
                    lessonDuration);

            // Today's weekday is preselected; selectDay leaves the group unchecked if the
            // converted index falls outside 0..6.
            selectDay(CalendarUtils.toWeekdayIndex(startTime.get(Calendar.DAY_OF_WEEK)));
            if (defaultTeacherId >= 0) {
                // The loop condition stops as soon as the field holds text, so the first teacher
                // whose id matches fills it.
                for (int i = 0;
                     i < teachers.size() &&
                             teacherInput.getText().toString()
                                     .trim()
                                     .length() == 0; i++) {
                    if (teachers.get(i).getId() == defaultTeacherId) {
                        BundleUtil.setText(teacherInput,
                                teachers.get(i).getLongName());
                    }
                }
            }

            titleView.setText(R.string.dialog_title_add_lesson);
            saveButton.setText(R.string.add_button);
        } else {
            // Existing lesson
            startTime.setTimeInMillis(
                    CalendarUtils.setTimeOfDay(System.currentTimeMillis(),
                            lesson.getStartTime()));
            endTime.setTimeInMillis(
                    CalendarUtils.setTimeOfDay(System.currentTimeMillis(),
                            lesson.getEndTime()));
            BundleUtil.setText(teacherInput, lesson.getTeacherName());
            BundleUtil.setText(roomInput, lesson.getRoomName());
            // The stored date is split as week * 10 + day. For example, 13 gives day index 3 (the
            // fourth button) and week code 1, which is the spinner's week A.
            selectDay((int) lesson.getDate() % 10);
            int weekCode = (int) (lesson.getDate() / 10);

            // A week code without a spinner entry leaves the spinner on its first entry, the
            // every-week label.
            if (weekCode >= 0 && weekCode < weekSpinner.getAdapter().getCount())
                weekSpinner.setSelection(weekCode);

            titleView.setText(R.string.dialog_title_edit_lesson);
            saveButton.setText(R.string.dialog_positive_button_save);
        }

        // Both run after the branches so the day colors and time labels reflect the values just
        // set.
        updateDayColors();
        updateTimeLabels();

        dialog.setContentView(contentView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // In this case setupDialog returned before setting any content, so the sheet is closed
        // instead of being shown empty.
        if (loadFailed) {
            Toast.makeText(context, R.string.toast_error_unexpected_error,
                    Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker opens at the current start. On confirm, the end is shifted to keep
            // lessonDuration, unless the end was already picked by hand.
            case R.id.fragment_timetable_period_lesson_startTime:
                (new TimePickerDialog(context,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay,
                                                  int minute) {
                                startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                startTime.set(Calendar.MINUTE, minute);
                                if (lessonDuration > -1)
                                    endTime.setTimeInMillis(
                                            startTime.getTimeInMillis() +
                                                    lessonDuration);
                                updateTimeLabels();
                            }
                        }, startTime.get(Calendar.HOUR_OF_DAY),
                        startTime.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(context))).show();
                break;
            // Picking an end time turns off the automatic end; see lessonDuration.
            case R.id.fragment_timetable_period_lesson_endTime:
                (new TimePickerDialog(context,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay,
                                                  int minute) {
                                endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                endTime.set(Calendar.MINUTE, minute);
                                lessonDuration = -1;
                                updateTimeLabels();
                            }
                        }, endTime.get(Calendar.HOUR_OF_DAY),
                        endTime.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(context))).show();
                break;
            case R.id.fragment_timetable_period_cancel:
                dismiss();
                break;
            // The week is sent as spinner position * 10 (position 2 gives 20), and the day index
            // is sent separately. Start and end are reduced to a time of day by
            // CalendarUtils.getTimeOfDay. The sheet closes only when the listener returns true, so
            // the listener can keep the form open.
            case R.id.fragment_timetable_period_save:
                if (saveListener != null)
                    if (saveListener.onSave(lessonId,
                            weekSpinner.getSelectedItemPosition() * 10,
                            getSelectedDayIndex(),
                            CalendarUtils.getTimeOfDay(startTime),
                            CalendarUtils.getTimeOfDay(endTime),
                            teacherInput.getText().toString(),
                            roomInput.getText().toString()))
                        dismiss();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view,
                               int position,
                               long id) {
        switch (parent.getId()) {
            case R.id.fragment_timetable_period_week:
                if (position == parent.getCount() - 1) {
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    void setSaveListener(PeriodSaveListener listener) {
        saveListener = listener;
    }

    /**
     * Position 0 is the every-week label; after it comes one label per week, named like
     * spreadsheet columns: 0 to 25 give A to Z, 26 gives AA, 27 gives AB. For w = 26 the loop
     * prepends 'A' (26 % 26 = 0) and sets i = 26 / 26 - 1 = 0, then the final step prepends
     * another 'A', giving AA.
     */
    private List<String> buildWeekLabels(int weekCount) {
        List<String> labels = new ArrayList<>();
        labels.add(context.getString(R.string.label_week_type_every));

        for (int w = 0; w < weekCount; w++) {
            String name = "";

            int i = w;
            while (i >= 26) {
                name = ((char) ('A' + i % 26)) + name;
                i = (i / 26) - 1;
            }

            name = ((char) ('A' + i)) + name;
            labels.add(context.getString(R.string.label_week_prefix, name));
        }

        return labels;
    }

    /**
     * Maps the checked button back to 0..6, the inverse of selectDay. It returns -1 when no button
     * is checked, and that value reaches the listener unchanged.
     */
    private int getSelectedDayIndex() {
        switch (dayGroup.getCheckedRadioButtonId()) {
            case R.id.fragment_timetable_period_day1:
                return 0;
            case R.id.fragment_timetable_period_day2:
                return 1;
            case R.id.fragment_timetable_period_day3:
                return 2;
            case R.id.fragment_timetable_period_day4:
                return 3;
            case R.id.fragment_timetable_period_day5:
                return 4;
            case R.id.fragment_timetable_period_day6:
                return 5;
            case R.id.fragment_timetable_period_day7:
                return 6;
        }

        return -1;
    }

    /**
     * Values outside 0..6 leave the current check unchanged.
     */
    private void selectDay(int day) {
        switch (day) {
            case 0:
                dayGroup.check(R.id.fragment_timetable_period_day1);
                break;
            case 1:
                dayGroup.check(R.id.fragment_timetable_period_day2);
                break;
            case 2:
                dayGroup.check(R.id.fragment_timetable_period_day3);
                break;
            case 3:
                dayGroup.check(R.id.fragment_timetable_period_day4);
                break;
            case 4:
                dayGroup.check(R.id.fragment_timetable_period_day5);
                break;
            case 5:
                dayGroup.check(R.id.fragment_timetable_period_day6);
                break;
            case 6:
                dayGroup.check(R.id.fragment_timetable_period_day7);
                break;
        }
    }

    /**
     * Uses the device's 12 or 24 hour time format; it is called after every change to startTime or
     * endTime.
     */
    private void updateTimeLabels() {
        startTimeButton.setText(DateFormat.getTimeFormat(context)
                .format(startTime.getTime()));
        endTimeButton.setText(DateFormat.getTimeFormat(context)
                .format(endTime.getTime()));
    }

    private void updateDayColors() {
        // Only a ColorThemedActivity host supplies the colors; with any other host the buttons
        // keep their layout colors.
        if (context instanceof ColorThemedActivity) {
            int accentColor = ((ColorThemedActivity) context).getAccentColor();
            int textColor = ((ColorThemedActivity) context).getTextColor();

            for (int i = 0; i < dayGroup.getChildCount(); i++) {
                View child = dayGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    ((RadioButton) child).setTextColor(
                            ThemeColors.createColorStateList(
                                    textColor, accentColor));
                }
            }
        }
    }

    /**
     * Returning true dismisses the sheet. weekCode arrives as spinner position times 10, and
     * dayOfWeek is the 0-based index from the radio group, or -1 when no day is checked.
     */
    interface PeriodSaveListener {
        boolean onSave(long lessonId,
                       int weekCode,
                       int dayOfWeek,
                       int startTime,
                       int endTime,
                       String teacher,
                       String room);
    }
}
