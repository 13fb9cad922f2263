/*
 * A timed schedule entry with an end time, location, description, all-day flag and reminder time.
 * The three constructors chain down to the full one and fill missing values with null or -1.
 * getDescription returns the stored description field. The interrupts-timetable flag defaults to
 * false and changes only through its setter.
 */
package de.brimetia.network.model;

public class Lesson extends ScheduleEntry {
    private long endTime;

    private String location;
    private String description;

    private boolean interruptsTimetable;
    private boolean allDay;

    private long reminderTime;

    /**
     * Passes null source and subject names, subject id -1, last edit time -1 and reminder time -1.
     * With subject id -1, getSubjectNameOrEmpty returns an empty string.
     */
    public Lesson(
            long id,
            long sourceId,
            long syncId,
            String title,
            int color,
            String description,
            String location,
            long date,
            long endTime,
            boolean allDay) {
        this(
                id,
                sourceId,
                null,
                syncId,
                title,
                color,
                -1,
                null,
                description,
                location,
                date,
                endTime,
                allDay,
                -1);
    }

    public Lesson(
            long id,
            long sourceId,
            String sourceName,
            long syncId,
            String title,
            int color,
            long subjectId,
            String subjectName,
            String description,
            String location,
            long date,
            long endTime,
            boolean allDay,
            long lastEditTime) {
        // Delegates with reminder time -1.
        this(
                id,
                sourceId,
                sourceName,
                syncId,
                title,
                color,
                subjectId,
                subjectName,
                description,
                location,
                date,
                endTime,
                allDay,
                lastEditTime,
                -1);
    }

    public Lesson(
            long id,
            long sourceId,
            String sourceName,
            long syncId,
            String title,
            int color,
            long subjectId,
            String subjectName,
            String description,
            String location,
            long date,
            long endTime,
            boolean allDay,
            long lastEditTime,
            long reminderTime) {
        // The shared fields go to ScheduleEntry; the date becomes the value EntryList sorts by.
        super(id, sourceId, sourceName, syncId, title, date, color, subjectId, subjectName, lastEditTime);
        this.description = description;
        this.location = location;
        this.endTime = endTime;
        this.allDay = allDay;
        this.reminderTime = reminderTime;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    public void setInterruptsTimetable(boolean interruptsTimetable) {
        this.interruptsTimetable = interruptsTimetable;
    }

    public boolean interruptsTimetable() {
        return interruptsTimetable;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    /**
     * True only when the source id is -101.
     */
    public boolean isDeviceCalendarEvent() {
        return getSourceId() == -101;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returns an empty string instead of null.
     */
    public String getLocationOrEmpty() {
        return location == null ? "" : location;
    }

    public long getEndTime() {
        return endTime;
    }
}
