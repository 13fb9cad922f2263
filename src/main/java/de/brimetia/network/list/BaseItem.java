/*
 * Holds the values given to its constructor and only returns them, as it has no setters.
 */
package de.brimetia.network.list;

/**
 * Common part of the watch's task and event items: id, title, colour, description, subject and
 * start time.
 */
public class BaseItem {

    private long id;
    private String title;
    private int color;
    private String description;
    private String subject;
    private long startTime;

    public BaseItem(long id, String title, int color, String description, String subject, long startTime) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.description = description;
        this.subject = subject;
        this.startTime = startTime;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    /**
     * True only for a non-null, non-empty text; null and "" both give false, while whitespace
     * alone counts as a description.
     */
    public boolean hasDescription() {
        return (description != null) && (description.length() > 0);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Same rule as hasDescription: null or empty means no subject.
     */
    public boolean hasSubject() {
        return (subject != null) && (subject.length() > 0);
    }

    public String getSubject() {
        return subject;
    }

    public long getStartTime() {
        return startTime;
    }
}
