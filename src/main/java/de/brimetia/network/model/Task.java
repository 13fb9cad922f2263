/*
 * A homework task with a title, an order position and two timestamps; a completed time of -1 means
 * the task is not done.
 */
package de.brimetia.network.model;

public class Task {
    private long id;
    private String title;
    private int orderPosition;
    private long modifiedTime;
    private long completedTime;

    public Task(long id, String title, int orderPosition, long modifiedTime, long completedTime) {
        this.id = id;
        this.title = title;
        this.orderPosition = orderPosition;
        this.modifiedTime = modifiedTime;
        this.completedTime = completedTime;
    }

    public long getId() {
        return id;
    }

    /**
     * Also sets the modified time to the current time.
     */
    public void setTitle(String title) {
        this.title = title;
        updateModified();
    }

    public String getTitle() {
        return title;
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    /**
     * Completing stores the current time and reopening resets it to -1; the modified time stays as
     * it is. Homework picks the latest of these completion times.
     */
    public void setCompleted(boolean completed) {
        if (completed) {
            completedTime = System.currentTimeMillis();
        } else {
            completedTime = -1;
        }
    }

    private void updateModified() {
        this.modifiedTime = System.currentTimeMillis();
    }

    public boolean isCompleted() {
        return completedTime != -1;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
