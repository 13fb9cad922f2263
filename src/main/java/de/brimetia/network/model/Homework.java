/*
 * A schedule entry for homework that owns an ordered task list, a priority and a reminder time.
 * Its description is the first task's title. Completion comes from the tasks, where a task counts
 * as done once it has a completion time. createEmpty gives an unsaved entry with id -1, priority 2
 * and the current time as its last edit.
 */
package de.brimetia.network.model;

import java.util.ArrayList;
import java.util.List;

public class Homework extends ScheduleEntry {
    public static Homework createEmpty() {
        return new Homework(
                -1, -1, null, -1, null, -1, -1, -1, null, 2, System.currentTimeMillis(), -1);
    }

    private List<Task> tasks;

    private int priority;

    private long reminderTime;

    public Homework(
            long id,
            long sourceId,
            String sourceName,
            long syncId,
            String title,
            long date,
            int color,
            long subjectId,
            String subjectName,
            int priority,
            long lastEditTime) {
        // Delegates with reminder time -1.
        this(
                id,
                sourceId,
                sourceName,
                syncId,
                title,
                date,
                color,
                subjectId,
                subjectName,
                priority,
                lastEditTime,
                -1);
    }

    public Homework(
            long id,
            long sourceId,
            String sourceName,
            long syncId,
            String title,
            long date,
            int color,
            long subjectId,
            String subjectName,
            int priority,
            long lastEditTime,
            long reminderTime) {
        super(
                id,
                sourceId,
                sourceName,
                syncId,
                title,
                date,
                color,
                subjectId,
                subjectName,
                lastEditTime);

        this.priority = priority;
        this.reminderTime = reminderTime;

        // Starts empty so hasTasks and addTask work before setTasks is ever called.
        this.tasks = new ArrayList<>();
    }

    @Override
    public String getDescription() {
        return hasTasks() ? tasks.get(0).getTitle() : null;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the id of the first incomplete task in list order, or, when every task is complete,
     * the task completed most recently. Example: tasks completed at 100 and 300 followed by an
     * incomplete one give the third id; three tasks completed at 100, 300 and 200 give the second.
     * Returns -1 when there are no tasks.
     */
    public long getLatestTaskId() {
        long time = -1;
        long id = -1;

        for (Task task : tasks) {
            if (task.getCompletedTime() == -1) {
                id = task.getId();
                break;
            }

            if (time < task.getCompletedTime()) {
                time = task.getCompletedTime();
                id = task.getId();
            }
        }

        return id;
    }

    /**
     * Returns true for an empty task list.
     */
    public boolean allTasksCompleted() {
        boolean allTasksCompleted = true;

        for (Task task : tasks) {
            if (!task.isCompleted()) {
                allTasksCompleted = false;
                break;
            }
        }

        return allTasksCompleted;
    }

    /**
     * Does nothing unless there is exactly one task.
     */
    public void setFirstTaskCompleted(boolean completed) {
        if (tasks.size() == 1) {
            tasks.get(0).setCompleted(completed);
        }
    }

    /**
     * Replaces the list; addTask then adds to the list passed here.
     */
    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    public void addTask(Task task) {
        this.tasks.add(task);
    }

    public boolean hasTasks() {
        return tasks.size() > 0;
    }

    public boolean hasMultipleTasks() {
        return tasks.size() > 1;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public long getReminderTime() {
        return reminderTime;
    }
}
