/*
 * Drives a RecyclerView that edits one Homework: a placeholder row on top for typing a new note
 * (or a tall description row while the task has no note with a title), the task's notes with
 * unchecked ones first, a header that folds or unfolds the checked notes, and a bottom form row
 * for subject, priority and reminder. Adapter positions map to note indexes through checkedIndex,
 * the index of the first completed note, which every count, binding and position lookup reads and
 * which must be recomputed after each reorder. Holders write edits straight into the Homework's
 * task list and call the Listener for subjects, dragging, default time and note-count changes.
 */
package de.brimetia.network.adapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import de.brimetia.network.ItemEditActivity;
import de.brimetia.network.R;
import de.brimetia.network.listener.MoveListener;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.Task;
import de.brimetia.network.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Implements MoveListener so a drag step reorders notes through moveItem.
 */
public class NoteAdapter extends RecyclerView.Adapter implements MoveListener {
    private Context context;
    private Homework task;
    private Listener listener;

    /**
     * Index of the first completed note, or -1 when none is completed or there are fewer than two
     * notes; the header row sits at adapter position checkedIndex + 1.
     */
    private int checkedIndex;
    /**
     * Reminder spinner labels read once from resources; bindTask and updateNotifyOptions insert or
     * remove a formatted custom date at index 6, so this list is state shared across rebinds of
     * the form row.
     */
    private List<String> notifyLabels = new ArrayList<>();
    /**
     * When false, only the unchecked notes are counted and shown; the header row toggles it.
     */
    private boolean checkedExpanded = false;

    public NoteAdapter(ItemEditActivity context, Homework task, Listener listener) {
        this.context = context;
        // A null task is replaced by an empty Homework so every later getNotes() call has a list
        // to work on.
        if (task != null) {
            this.task = task;
        } else {
            this.task = Homework.createEmpty();
        }
        this.listener = listener;
        // Must run before any count or binding, since the row layout depends on checkedIndex.
        updateCheckedIndex();

        notifyLabels.addAll(Arrays.asList(this.context.getResources().getStringArray(R.array.adapter_notification_times)));
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the form (2), the position right after the unchecked notes is the
        // header (1), and the rest are note or placeholder rows (0); e.g. with checkedIndex 2 and
        // five rows, 4 is the form, 3 the header, 0 to 2 are items.
        return position == getItemCount() - 1 ? 2 : (position - 1 == checkedIndex && checkedIndex != -1) ? 1 : 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                holder = new NoteHeaderHolder(LayoutInflater.from(context).inflate(R.layout.adapter_task_note_header, parent, false));
                break;
            case 2:
                holder = new TaskFormHolder(LayoutInflater.from(context).inflate(R.layout.adapter_task_bottom, parent, false));
                break;
            default:
                holder = new NoteItemHolder(LayoutInflater.from(context).inflate(R.layout.adapter_task_note_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Position 0 is the placeholder, so place starts one behind, and rows past the
                // header lose one more. Example: with checkedIndex 2, position 4 gives place 2,
                // the first checked note; with no notes, or one note with an empty title, position
                // 0 gives -2, the description row.
                int place = position - 1;
                if (checkedIndex == -1 || place < checkedIndex) {
                    if (getNotes().size() == 0 || getNotes().size() == 1 && TextUtils.isEmpty(getNote(0).getTitle())) {
                        place--;
                    }
                } else {
                    place--;
                }
                ((NoteItemHolder) holder).bind(place);
                break;
            case 1:
                ((NoteHeaderHolder) holder).setCount(getNotes().size() - checkedIndex);
                break;
            case 2:
                ((TaskFormHolder) holder).bindTask(task);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With checked notes the rows are placeholder, visible notes, header and form: folded it
        // is 3 + checkedIndex (four notes, checkedIndex 2 give 5), unfolded all notes (7).
        // Otherwise it is notes + 2, except that a single empty-titled note is hidden behind the
        // description row, giving 2.
        int res;

        if (checkedIndex != -1) {
            if (checkedExpanded)
                res = getNotes().size() + 3;
            else res = 3 + checkedIndex;
        } else {
            if (getNotes().size() == 1 && TextUtils.isEmpty(getNote(0).getTitle()))
                res = 2;
            else
                res = getNotes().size() + 2;
        }
        return res;
    }

    public Homework getTask() {
        return task;
    }


    /**
     * The Homework's own task list; every change made here edits the task itself.
     */
    private List<Task> getNotes() {
        return task.getTasks();
    }

    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // A move is allowed only into the unchecked region (positions 1 to checkedIndex) and never
        // onto the placeholder at 0; returning false rejects the drag step. There, adapter
        // position minus one is the note index, e.g. moving 3 to 1 moves note 2 to index 0.
        if ((getNotes().size() > 0 &&
                (checkedIndex == -1 || toPosition <= checkedIndex) && toPosition >= 1)) {
            final Task note = getNotes().remove(fromPosition - 1);
            getNotes().add(toPosition - 1, note);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the title without notifying, since the text already sits in the edited field;
     * negative or too-large indexes are ignored.
     */
    private void updateNote(int pos, String title) {
        if (pos >= 0 && pos < getNotes().size()) {
            getNotes().get(pos).setTitle(title);
        }
    }

    /**
     * A checked note goes to the end and an unchecked one to the front, keeping unchecked notes
     * before checked ones as checkedIndex requires; then every row is rebound because header and
     * counts shift.
     */
    private void setNoteChecked(int pos, boolean checked) {
        if (pos >= 0 && pos < getNotes().size()) {
            getNotes().get(pos).setCompleted(checked);
            Task note = getNotes().remove(pos);
            if (checked) {
                getNotes().add(note);
            } else {
                getNotes().add(0, note);
            }
            updateCheckedIndex();
            notifyDataSetChanged();
        }
    }

    /**
     * The listener hears only when one note or none is left, where the single-note display rules
     * take over.
     */
    private void removeNote(final int pos) {
        if (pos >= 0 && pos < getNotes().size()) {
            getNotes().remove(pos);
            updateCheckedIndex();
            notifyDataSetChanged();

            if (getNotes().size() <= 1 && listener != null) {
                listener.onNotesChanged(getNotes());
            }
        }
    }

    private Task getNote(int position) {
        // Out-of-range indexes yield a throwaway Task instead of an exception, so callers can look
        // up negative or stale places without throwing.
        return getNotes().size() > position && position >= 0 ? getNotes().get(position) : new Task(-1L, "ERROR", -1, -1L, -1L);
    }

    private void updateCheckedIndex() {
        // Stays -1 unless there are at least two notes, so a lone completed note gets no header;
        // otherwise the loop stops at the first completed note, e.g. [open, done, done] gives 1.
        checkedIndex = -1;

        if (getNotes().size() > 1) {
            for (int i = 0; checkedIndex == -1 && i < getNotes().size(); i++) {
                if (getNotes().get(i).isCompleted()) {
                    checkedIndex = i;
                }
            }
        }
    }

    /**
     * Callbacks to the hosting screen; every call site checks for a null listener first.
     */
    public interface Listener {
        List<Group> getSubjects();

        int getSelectedSubject();

        void selectSubject(int position);

        /**
         * Receives the spinner index minus one, so -1 when the leading placeholder entry is
         * chosen.
         */
        long getSubjectId(int position);

        void startDrag(RecyclerView.ViewHolder holder);

        /**
         * Called when removal leaves one note or none, or when typing a new note brings the count
         * to at most two.
         */
        void onNotesChanged(List<Task> notes);

        /**
         * Base time for preset reminders, which subtract hours from it; the date picker starts one
         * day earlier.
         */
        long getDefaultTime();
    }

    /**
     * Row above the checked notes that shows their count and toggles whether they are listed.
     */
    private class NoteHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView headerIndicator;

        private NoteHeaderHolder(View itemView) {
            super(itemView);
            headerIndicator = (TextView) itemView.findViewById(R.id.adapter_task_note_header_indicator);
            headerIndicator.setOnClickListener(NoteHeaderHolder.this);
        }

        private void setCount(final int count) {
            headerIndicator.setText(context.getResources().getQuantityString(R.plurals.label_divider_checked_notes, count, count));
        }

        @Override
        public void onClick(View v) {
            checkedExpanded = !checkedExpanded;
            // Relative drawables, from API 17, place the icon at the start edge in right-to-left
            // layouts; older versions use the left edge with the same icon choice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                headerIndicator.setCompoundDrawablesRelativeWithIntrinsicBounds(checkedExpanded ? R.drawable.ic_action_content_expand_24dp : R.drawable.ic_action_content_collapse_24dp, 0, 0, 0);
            } else {
                headerIndicator.setCompoundDrawablesWithIntrinsicBounds(!checkedExpanded ? R.drawable.ic_action_content_collapse_24dp : R.drawable.ic_action_content_expand_24dp, 0, 0, 0);
            }

            // A full refresh is needed because getItemCount and every row after the header change
            // with checkedExpanded.
            NoteAdapter.this.notifyDataSetChanged();
        }

    }

    /**
     * One holder type serves the description row, the new-note placeholder and real notes; its
     * position field records which.
     */
    public class NoteItemHolder extends RecyclerView.ViewHolder implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
        private View rootView;
        private EditText textField;
        private CheckBox checkBox;
        private View removeButton;
        private View dragHandle;
        /**
         * -2 for the description row, -1 for the placeholder, a note index from bind, or -9800
         * once typing has turned the placeholder into a note.
         */
        private int position = -1;
        /**
         * True while bind fills the views, so its setText calls are not taken as user edits by
         * afterTextChanged.
         */
        private boolean updating = false;

        NoteItemHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            textField = (EditText) itemView.findViewById(R.id.adapter_task_note_item_text);
            checkBox = (CheckBox) itemView.findViewById(R.id.adapter_task_note_item_check);
            dragHandle = itemView.findViewById(R.id.adapter_task_note_draq);
            dragHandle.setOnTouchListener(NoteItemHolder.this);
            removeButton = itemView.findViewById(R.id.adapter_task_note_item_remove);
            removeButton.setOnClickListener(NoteItemHolder.this);
            checkBox.setOnCheckedChangeListener(NoteItemHolder.this);
            textField.setOnFocusChangeListener(NoteItemHolder.this);
            textField.addTextChangedListener(NoteItemHolder.this);
        }

        private void bind(final int position) {
            updating = true;
            this.position = position;
            switch (this.position) {
                // description placeholder, shown while there are no notes
                case -2:
                    textField.setText("");
                    textField.setMinLines(7);
                    textField.setHint(R.string.label_event_description);
                    textField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    textField.setPaintFlags(textField.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    dragHandle.setVisibility(View.INVISIBLE);
                    checkBox.setVisibility(View.GONE);
                    break;
                // "new note" placeholder
                case -1:
                    textField.setText("");
                    textField.setHint(context.getString(R.string.adapter_task_hint_new_note));
                    textField.setMinLines(1);
                    textField.setPaintFlags(textField.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    textField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_content_plus_box_24dp), null, null, null);
                    dragHandle.setVisibility(View.INVISIBLE);
                    checkBox.setVisibility(View.GONE);
                    break;
                default:
                    rootView.setTag(getNote(position).getId());
                    if (getNote(position).isCompleted()) {
                        textField.setPaintFlags(textField.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        textField.setPaintFlags(textField.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    textField.setText(getNote(position).getTitle());
                    textField.setHint("");
                    textField.setMinLines(1);
                    textField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // A lone unchecked note shows no checkbox and no drag handle; checked notes
                    // never show a handle, matching moveItem's refusal to move into the checked
                    // region.
                    checkBox.setVisibility(getNotes().size() > 1 || getNote(position).isCompleted() ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(getNote(position).isCompleted());
                    dragHandle.setVisibility(getNote(position).isCompleted() || getNotes().size() <= 1 ? View.INVISIBLE : View.VISIBLE);
                    break;
            }
            updating = false;
        }

        public void highlight() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }


        public void unhighlight() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        int getNotePosition() {
            // a dragged row and a line just typed (-9800) are not bound again, so their place follows the adapter position
            if (position < 0 && position != -9800) return position;
            // Same mapping as onBindViewHolder: e.g. checkedIndex 2 and adapter position 4 give
            // place 3, then 2 after skipping the header.
            int place = getAdapterPosition() - 1;
            return checkedIndex < place && checkedIndex != -1 ? place - 1 : place;
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_task_note_item_remove:
                    removeNote(getNotePosition());
                    break;
            }
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing the handle starts a drag at once; returning false leaves the touch event
            // unconsumed.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.startDrag(NoteItemHolder.this);
                }
            }
            return false;
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Comparing with the stored state ignores the setChecked in bind, which matches the
            // model. The current text is saved before the move because setNoteChecked rebinds
            // every row from the model.
            if (isChecked != getNote(getNotePosition()).isCompleted()) {
                updateNote(getNotePosition(), textField.getText().toString());
                setNoteChecked(getNotePosition(), isChecked);
            }
        }


        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Shown only on the focused row of a real note, and only with several notes or a
            // single completed one, so a lone open note has no remove button.
            boolean visible = ((getNotePosition() >= 0 || getNotePosition() == -9800) &&
                    (getNotes().size() > 1 || (getNotes().size() == 1 && getNotes().get(0).isCompleted()))) && hasFocus;
            removeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!updating) {
                switch (getNotePosition()) {
                    // The description row keeps three lines while its text becomes the first note
                    // below.
                    case -2:
                        textField.setMinLines(3);
                        break;
                    case -1:
                        textField.setMinLines(1);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(false);
                        dragHandle.setVisibility(View.VISIBLE);
                        // Asks for the row at position 1 to be rebound, since checkbox and handle
                        // visibility depend on the note count.
                        NoteAdapter.this.notifyItemChanged(1);
                        break;
                    default:
                        // Example: with checkedIndex 1, adapter position 3 gives place 2, then
                        // note 1 after the header.
                        int place = getAdapterPosition() - 1;
                        if (checkedIndex < place && checkedIndex != -1) {
                            place--;
                        }
                        updateNote(place, s.toString());
                        return;
                }
                // the typed placeholder becomes a real note; a fresh placeholder is inserted at the top
                position = -9800;
                // A single empty-titled note is the one hidden behind the description row; it is
                // dropped so it does not sit beside the typed note.
                if (getNotes().size() == 1 && TextUtils.isEmpty(getNote(0).getTitle())) {
                    getNotes().remove(0);
                }
                getNotes().add(0, new Task(-1L, s.toString(), -1, System.currentTimeMillis(), -1L));
                // The note was added ahead of all completed ones, so their first index moves up by
                // one; the insert at 0 then puts a fresh placeholder above this row, which now
                // shows note 0.
                if (checkedIndex != -1) {
                    checkedIndex++;
                }
                NoteAdapter.this.notifyItemInserted(0);
                // Clears placeholder styling now that this row holds a note.
                textField.setHint("");
                textField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                textField.setPaintFlags(textField.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                if (getNotes().size() <= 2 && listener != null) {
                    listener.onNotesChanged(getNotes());
                }
            }
        }
    }

    /**
     * Bottom row editing subject, priority and reminder; each spinner writes its choice straight
     * into the task in onItemSelected.
     */
    private class TaskFormHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener {
        /**
         * Shared by bindTask and the date and time pickers: holds the current reminder, or the
         * picker's start date.
         */
        private Calendar calendar = Calendar.getInstance();
        private Spinner prioritySpinner;
        private Spinner subjectSpinner;
        private Spinner notifySpinner;

        /**
         * Cancelling either picker selects the first notify entry, which onItemSelected turns into
         * no reminder (-1).
         */
        private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifySpinner.setSelection(0);
            }
        };


        private TaskFormHolder(View v) {
            super(v);
            subjectSpinner = (Spinner) v.findViewById(R.id.adapter_task_editSubject);
            subjectSpinner.setOnItemSelectedListener(TaskFormHolder.this);
            prioritySpinner = (Spinner) v.findViewById(R.id.adapter_task_editPriority);
            prioritySpinner.setOnItemSelectedListener(TaskFormHolder.this);
            notifySpinner = (Spinner) v.findViewById(R.id.adapter_task_editNotify);
            notifySpinner.setOnItemSelectedListener(TaskFormHolder.this);
        }

        private void bindTask(Homework task) {
            // The spinner index is the task's priority value, here and in onItemSelected.
            final List<String> priorities = Arrays.asList(context.getResources().getStringArray(R.array.priorities));
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, priorities);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            prioritySpinner.setAdapter(adapter);
            prioritySpinner.setSelection(task.getPriority());

            final List<Group> subjects = new ArrayList<>();

            if (listener != null) {
                subjects.addAll(listener.getSubjects());
            }
            // A leading entry with id -1 prompts for a choice or says there are none, so spinner
            // index is subject index plus one.
            subjects.add(0, new Group(-1L, null, context.getString(subjects.size() > 0 ? R.string.adapter_task_label_select_subject : R.string.adapter_task_label_no_subjects), null));
            final SubjectSpinnerAdapter subjectAdapter = new SubjectSpinnerAdapter(context, android.R.layout.simple_spinner_item, subjects);
            subjectSpinner.setAdapter(subjectAdapter);
            if (subjects.size() > 1) {
                subjectSpinner.setEnabled(true);
                // pos starts past the end as a not-found marker; the task's own subject wins, then
                // the listener's selected subject shifted by one, then entry 0. Example: no match
                // and selected subject 2 give index 3.
                int pos = subjects.size();
                int defaultPos = 0;
                if (listener != null) {
                    defaultPos = listener.getSelectedSubject() + 1;
                }

                for (int i = 0; i < subjects.size(); i++) {
                    if (task.getSubjectId() == subjects.get(i).getId()) {
                        pos = i;
                        break;
                    }
                }

                if (pos >= subjects.size()) {
                    pos = defaultPos;
                }

                if (pos >= 0 && pos < subjects.size()) {
                    subjectSpinner.setSelection(pos);
                } else {
                    subjectSpinner.setSelection(0);
                }
            } else {
                subjectSpinner.setEnabled(false);
            }

            // A stored reminder shows as a custom label at index 6, replacing an older one when
            // the list already has eight or more entries; size - 2 selects it when the list holds
            // eight.
            if (task.getReminderTime() != -1L) {
                calendar.setTimeInMillis(task.getReminderTime());

                if (notifyLabels.size() > 7) {
                    notifyLabels.remove(6);
                }
                notifyLabels.add(6, DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
                CalendarUtils.setupSpinner(context, notifySpinner, notifyLabels);
                notifySpinner.setSelection(notifyLabels.size() - 2);
            } else {
                CalendarUtils.setupSpinner(context, notifySpinner, notifyLabels);
                notifySpinner.setSelection(0);
                if (listener != null) {
                    calendar.setTimeInMillis(listener.getDefaultTime());
                }
                // Without a reminder, the picker's start date is the default time less one day.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
            }
        }

        /**
         * Keeps the custom label at index 6 in step with the choice: another choice removes it,
         * moving a later position down one, and a choice at 6 or beyond with no label inserts one
         * from calendar. Example: eight labels and the picker at 7 give remove, 6, insert, select
         * 6.
         */
        private void updateNotifyOptions(int position) {
            boolean update = false;

            if (notifyLabels.size() > 7 && position != 6) {
                notifyLabels.remove(6);
                update = true;
                if (position >= 6) position--;
            }

            if (position >= 6 && notifyLabels.size() == 7) {
                notifyLabels.add(6, DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
                update = true;
            }

            // Rebuilt and reselected only on change; any onItemSelected this fires then finds
            // nothing left to change.
            if (update) {
                CalendarUtils.setupSpinner(context, notifySpinner, notifyLabels);
                notifySpinner.setSelection(position);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.adapter_task_editSubject:
                    // Subtracting one undoes the leading entry; that entry gives -1, which still
                    // sets the subject id from the listener but selects no subject.
                    int idx = position - 1;
                    if (listener != null) {
                        task.setSubjectId(listener.getSubjectId(idx));
                        if (idx >= 0) {
                            listener.selectSubject(idx);
                        }
                    }
                    break;
                case R.id.adapter_task_editPriority:
                    task.setPriority(position);
                    break;
                case R.id.adapter_task_editNotify:
                    switch (position) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            updateNotifyOptions(position);
                            // presets 1-5 are hours before the default (due) time, stored as a time like a picked date
                            task.setReminderTime(position == 0 || listener == null ? -1L
                                    : listener.getDefaultTime() - context.getResources().getIntArray(R.array.adapter_notification_hours)[position - 1] * DateUtils.HOUR_IN_MILLIS);
                            break;
                        default:
                            // the last entry lets the user pick a custom date and time
                            if (position == notifyLabels.size() - 1) {
                                final DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        calendar.set(Calendar.YEAR, year);
                                        // DatePicker months are zero-based like Calendar.MONTH, so
                                        // the value is used as given.
                                        calendar.set(Calendar.MONTH, month);
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                        final TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                calendar.set(Calendar.MINUTE, minute);
                                                // Puts the new date label at index 6 and selects it
                                                // before the task takes the time.
                                                updateNotifyOptions(notifyLabels.size() - 1);
                                                task.setReminderTime(calendar.getTimeInMillis());
                                            }
                                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));

                                        timeDialog.setOnCancelListener(cancelListener);

                                        timeDialog.show();
                                        // The picked date with the previous hour and minute is
                                        // stored at once; onTimeSet overwrites it, and cancelling
                                        // the time picker resets the spinner instead.
                                        task.setReminderTime(calendar.getTimeInMillis());
                                    }
                                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                dialog.setOnCancelListener(cancelListener);

                                dialog.show();
                            } else {
                                // Choosing an existing custom label leaves the stored reminder
                                // unchanged.
                                updateNotifyOptions(position);
                            }
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
