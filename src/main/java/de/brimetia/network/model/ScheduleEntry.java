package de.brimetia.network.model;

public abstract class ScheduleEntry {
    private long position;

    private long id;
    private long syncId;

    private long timestamp;

    private String title;
    private String subject;
    private long date;
    private int period;
    private String location;

    private long trueDate;

    ScheduleEntry(
            long id,
            long syncId,
            String title,
            long timestamp,
            String subject,
            long date,
            int period,
            long position,
            String location,
            long trueDate) {
        this.id = id;
        this.syncId = syncId;
        this.timestamp = timestamp;
        this.title = title;
        this.subject = subject;
        this.date = date;
        this.period = period;
        this.trueDate = trueDate;
        this.position = position;
        this.location = location;
    }

    public long getId() {
        return id;
    }

    public long getSyncId() {
        return syncId;
    }

    public String getTitle() {
        return title;
    }

    public long getTrueDate() {
        return trueDate;
    }

    public String getSubject() {
        return subject;
    }

    public long getDate() {
        return date;
    }

    public int getPeriod() {
        return period;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    public String getLocationOrEmpty() {
        return (location != null && position != -1) ? location : "";
    }

    public abstract String getKind();
}
