package de.brimetia.network.model;

public class Lesson extends ScheduleEntry {
    private long substituteId;

    private String teacherName;
    private String room;

    private boolean selected;
    private boolean cancelled;

    private long seriesId;

    public Lesson(
            long id,
            long syncId,
            long timestamp,
            String subject,
            int period,
            String room,
            String teacherName,
            long date,
            long substituteId,
            boolean isCancelled) {
        this(
                id,
                syncId,
                null,
                timestamp,
                subject,
                period,
                -1,
                null,
                room,
                teacherName,
                date,
                substituteId,
                isCancelled,
                -1);
    }

    public Lesson(
            long id,
            long syncId,
            String title,
            long timestamp,
            String subject,
            int period,
            long position,
            String location,
            String room,
            String teacherName,
            long date,
            long substituteId,
            boolean isCancelled,
            long trueDate) {
        this(
                id,
                syncId,
                title,
                timestamp,
                subject,
                period,
                position,
                location,
                room,
                teacherName,
                date,
                substituteId,
                isCancelled,
                trueDate,
                -1);
    }

    public Lesson(
            long id,
            long syncId,
            String title,
            long timestamp,
            String subject,
            int period,
            long position,
            String location,
            String room,
            String teacherName,
            long date,
            long substituteId,
            boolean isCancelled,
            long trueDate,
            long seriesId) {
        super(id, syncId, title, timestamp, subject, date, period, position, location, trueDate);
        this.room = room;
        this.teacherName = teacherName;
        this.substituteId = substituteId;
        this.cancelled = isCancelled;
        this.seriesId = seriesId;
    }

    @Override
    public String getKind() {
        return this.room;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public boolean isFreePeriod() {
        return getSyncId() == -101;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherNameOrEmpty() {
        return teacherName == null ? "" : teacherName;
    }

    public long getSubstituteId() {
        return substituteId;
    }
}
