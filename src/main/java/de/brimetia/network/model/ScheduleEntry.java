/*
 * Base class that homework and lessons share for dated entries: ids for the entry, its source and
 * its sync, a title, date, color, subject and last edit time. The constructor is package-private,
 * so only classes in this package can extend it. Each subclass supplies its own description.
 */
package de.brimetia.network.model;

public abstract class ScheduleEntry {
    private long subjectId;

    private long id;
    private long sourceId;

    private long syncId;

    private String sourceName;
    private String title;
    private long date;
    private int color;
    private String subjectName;

    private long lastEditTime;

    ScheduleEntry(
            long id,
            long sourceId,
            String sourceName,
            long syncId,
            String title,
            long date,
            int color,
            long subjectId,
            String subjectName,
            long lastEditTime) {
        this.id = id;
        this.sourceId = sourceId;
        this.syncId = syncId;
        this.sourceName = sourceName;
        this.title = title;
        this.date = date;
        this.color = color;
        this.lastEditTime = lastEditTime;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
    }

    public long getId() {
        return id;
    }

    public long getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public long getLastEditTime() {
        return lastEditTime;
    }

    public String getTitle() {
        return title;
    }

    public long getDate() {
        return date;
    }

    public int getColor() {
        return color;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public long getSubjectId() {
        return subjectId;
    }

    /**
     * Returns an empty string when the subject id is -1, even if a name is set, and also when the
     * name is null.
     */
    public String getSubjectNameOrEmpty() {
        return (subjectName != null && subjectId != -1) ? subjectName : "";
    }

    /**
     * Homework returns its first task's title; Lesson returns its stored description.
     */
    public abstract String getDescription();
}
