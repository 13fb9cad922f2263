package de.brimetia.network;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateUtils;
import android.widget.CompoundButton;
import android.widget.EditText;

import de.brimetia.network.adapter.NoteAdapter;
import de.brimetia.network.listener.SwipeCallback;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.Task;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.view.TintToolbar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Views, creates, edits and deletes a task (a homework with its checklist). The screen works in
 * mode 0: everything is editable in place and saved when the user leaves.
 */
public class ActivityTask extends ItemEditActivity implements NoteAdapter.Listener {

    private Homework task;
    private NoteAdapter adapter;
    private ItemTouchHelper touchHelper;
    private RecyclerView recycler;
    private EditText titleEdit;
    private int selectedSubject = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task);

        TintToolbar toolbar = (TintToolbar) findViewById(R.id.activity_task_toolbar);
        toolbar.setNavigationIconTint(getToolbarIconColor());
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        titleEdit = (EditText) findViewById(R.id.activity_task_title);
        recycler = (RecyclerView) findViewById(R.id.activity_task_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        selectedSubject = task != null ? indexOfSubject(task.getSubjectId()) : getSubjectIndex();
        if (selectedSubject >= getSubjects().size()) {
            selectedSubject = -1;
        }
    }

    @Override
    boolean hasExistingItem() {
        SchoolDatabase database = new SchoolDatabase(this);
        database.openReadable(true);
        Homework homework = database.getTask(getItemId());
        database.close();

        if (homework != null) {
            task = homework;
        }
        return homework != null;
    }

    @Override
    int getInitialColor() {
        return task != null ? task.getColor() : -1;
    }

    @Override
    void bindViewState() {
        titleEdit.setText(task != null ? task.getTitle() : "");

        adapter = new NoteAdapter(this, task, this);
        recycler.setAdapter(adapter);

        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
        }
        touchHelper = new ItemTouchHelper(new SwipeCallback(adapter));
        touchHelper.attachToRecyclerView(recycler);
    }

    @Override
    void bindEditState() {
        bindViewState();
    }

    @Override
    long saveItem() {
        Homework homework = adapter.getTask();
        String title = titleEdit.getText().toString();

        // A new task the user left empty is not stored
        if (getItemId() == -1 && title.trim().length() == 0 && !homework.hasTasks()) {
            return -1;
        }

        long time = getDefaultTime();
        boolean notify = homework.getReminderTime() != -1;

        SchoolDatabase database = new SchoolDatabase(this);
        database.openWritable();

        long id;
        if (getItemId() != -1) {
            id = database.updateTask(getItemId(), title, time, getPrimaryColor(),
                    homework.getPriority(), homework.getSubjectId(), notify);
        } else {
            id = database.insertTask(title, homework.getSubjectId(), time, getPrimaryColor(),
                    homework.getPriority(), notify);
        }

        // The checklist is stored anew; its order is kept in note_subject
        database.deleteNotesForTask(id);
        List<Task> notes = homework.getTasks();
        if (notes.isEmpty()) {
            // A task is listed only with at least one note row
            database.insertNote("", System.currentTimeMillis(), -1, 0, id);
        }
        for (int i = 0; i < notes.size(); i++) {
            Task note = notes.get(i);
            database.insertNote(note.getTitle(), note.getModifiedTime(), note.getCompletedTime(), i, id);
        }

        long notificationId = -1;
        if (notify) {
            notificationId = database.insertNotification(id, 0, homework.getReminderTime());
        }
        database.close();

        if (notificationId != -1) {
            scheduleNotification(homework.getReminderTime(), notificationId);
        }

        // A recreated screen opens the stored task
        getIntent().putExtra("extra_item_id", id);

        EventBus.getDefault().post(new IntValue(238102));
        return id;
    }

    @Override
    void deleteItem() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_delete_task_question)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (getItemId() != -1) {
                            SchoolDatabase database = new SchoolDatabase(ActivityTask.this);
                            database.openWritable();
                            database.deleteById(getItemId(), "taskTable");
                            database.deleteNotesForTask(getItemId());
                            database.deleteNotifications(getItemId(), 0);
                            database.close();

                            EventBus.getDefault().post(new IntValue(238102));
                        }
                        ActivityCompat.finishAfterTransition(ActivityTask.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @Override
    boolean hasUnsavedChanges() {
        return titleEdit.getText().length() > 0 || (adapter != null && adapter.getTask().hasTasks());
    }

    @Override
    boolean isReadOnly() {
        return false;
    }

    @Override
    boolean isDefaultViewMode() {
        return true;
    }

    @Override
    public int getSelectedSubject() {
        return selectedSubject;
    }

    @Override
    public void selectSubject(int position) {
        if (position != selectedSubject) {
            selectedSubject = position;
            // The next lesson of the subject becomes the due time
            formatNextLesson(position);

            int color = getSubjectColor(position);
            if (!isColorChanged() && color != 0) {
                setPrimaryColor(color);
            }
        }
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        if (touchHelper != null) {
            touchHelper.startDrag(holder);
        }
    }

    @Override
    public void onNotesChanged(List<Task> tasks) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Due time of the task: the next lesson of a newly chosen subject, else the stored due time,
     * else one day from now.
     */
    @Override
    public long getDefaultTime() {
        if (getNextLessonStart() != -1) {
            return getNextLessonStart();
        }
        Homework homework = adapter != null ? adapter.getTask() : task;
        if (homework != null && homework.getDate() != -1) {
            return homework.getDate();
        }
        return System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
    }
}
