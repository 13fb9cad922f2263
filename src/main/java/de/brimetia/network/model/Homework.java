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

    private long completedDate;

    public Homework(
            long id,
            long syncId,
            String title,
            long timestamp,
            String subject,
            long date,
            int period,
            long position,
            String location,
            int priority,
            long dueDate) {
        this(
                id,
                syncId,
                title,
                timestamp,
                subject,
                date,
                period,
                position,
                location,
                priority,
                dueDate,
                -1);
    }

    public Homework(
            long id,
            long syncId,
            String title,
            long timestamp,
            String subject,
            long date,
            int period,
            long position,
            String location,
            int priority,
            long dueDate,
            long completedDate) {
        super(
                id,
                syncId,
                title,
                timestamp,
                subject,
                date,
                period,
                position,
                location,
                dueDate);

        this.priority = priority;
        this.completedDate = completedDate;

        this.tasks = new ArrayList<>();
    }

    @Override
    public String getKind() {
        return hasTasks() ? tasks.get(0).getTitle() : null;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCompletedDate(long completedDate) {
        this.completedDate = completedDate;
    }

    public int getPriority() {
        return priority;
    }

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

    public void setFirstTaskCompleted(boolean completed) {
        if (tasks.size() == 1) {
            tasks.get(0).setCompleted(completed);
        }
    }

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

    public long getCompletedDate() {
        return completedDate;
    }
}
