/*
 * A timetable slot at a grid position, with its subject group, teacher, room, change type and
 * attachments. The subject data lives in a Group built from separate id, name, short name and
 * color-string arguments, and the subject accessors read through it. Display helpers fall back
 * between short and full names and between room and teacher short name, and they treat blank
 * strings as missing. Overlap uses the true date, the slot check uses the date, and equality
 * compares only group, teacher and change type.
 */
package de.brimetia.network.model;

import de.brimetia.network.util.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

public class SchoolEntry extends GridPosition {
    /**
     * Builds an entry with the subject as the group name and both dates set to date. All times and
     * ids are -1, and the null color string makes Group use its fallback color.
     */
    public static SchoolEntry create(long id, String subject, long date) {
        return new SchoolEntry(
                id, -1, -1, -1, date, date, -1, subject, null, null, -1, null, null, null, null);
    }

    private Group group;

    private long teacherId;

    private String changeType;

    private long date;
    private long trueDate;
    private long id;
    private long syncId;

    private String roomName;
    private String teacherName;
    private String teacherShortName;

    /**
     * Starts empty; setAttachments replaces it with the list passed in.
     */
    private List<Attachment> attachments = new ArrayList<>();

    public SchoolEntry(
            long id,
            long syncId,
            int startTime,
            int endTime,
            long date,
            long trueDate,
            long groupId,
            String groupName,
            String groupShortName,
            String groupColor,
            long teacherId,
            String teacherShortName,
            String roomName,
            String teacherName,
            String changeType) {
        super(startTime, endTime);

        this.id = id;
        this.syncId = syncId;
        this.date = date;
        this.trueDate = trueDate;
        // Group parses groupColor, and a null or non-numeric value gives the default color.
        this.group =
                new Group(groupId, groupName, groupShortName, groupColor);
        this.teacherId = teacherId;

        this.roomName = roomName;
        this.teacherShortName = teacherShortName;

        this.teacherName = teacherName;
        this.changeType = changeType;
    }

    public long getId() {
        return id;
    }

    public Group getGroup() {
        return group;
    }

    public long getGroupId() {
        return getGroup().getId();
    }

    /**
     * True when either the group's short name or its name is non-blank.
     */
    public boolean hasSubjectInfo() {
        return !isBlank(getSubjectLongName()) || !isBlank(getSubject());
    }

    /**
     * getSubjectLongName reads the group's short name, so with fullName true a non-blank short
     * name wins; otherwise the name is used.
     */
    public String getSubjectText(boolean fullName) {
        return fullName && !isBlank(getSubjectLongName()) ? getSubjectLongName() : getSubject();
    }

    public String getSubject() {
        return this.group.getName();
    }

    public String getSubjectLongName() {
        return this.group.getShortName();
    }

    public int getColor() {
        return this.group.getColor();
    }

    public boolean hasRoomInfo() {
        return !isBlank(getRoomName()) || !isBlank(getTeacherShortName());
    }

    public boolean hasRoom() {
        return !isBlank(getRoomName());
    }

    /**
     * Room when it is non-blank, else the teacher short name, which may itself be null.
     */
    public String getDisplayRoom() {
        return hasRoom() ? getRoomName() : getTeacherShortName();
    }

    public String getTeacherShortName() {
        return teacherShortName;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean hasTeacher() {
        return !isBlank(getTeacherName());
    }

    public String getTeacherName() {
        return teacherName;
    }

    public long getTrueDate() {
        return trueDate;
    }

    public long getDate() {
        return date;
    }

    public boolean hasChangeType() {
        return changeType != null && changeType.length() > 0;
    }

    public String getChangeType() {
        return changeType;
    }

    /**
     * Matches the change type against "cancelled" ignoring case; a null change type is not
     * cancelled.
     */
    public boolean isCancelled() {
        return changeType != null && changeType.equalsIgnoreCase("cancelled");
    }

    public String describe() {
        return "{ Id: "
                + getId()
                + ", SyncId: "
                + getSyncId()
                + ", Date: "
                + getDate()
                + ", TrueDate: "
                + getTrueDate()
                + ", StartTime: "
                + getStartTime()
                + ", EndTime: "
                + getEndTime()
                + ", Subject: "
                + getSubject()
                + " }";
    }

    @Override
    public String toString() {
        return getSubjectText(true);
    }

    /**
     * Passes the date as its decimal string, together with the start time, to CalendarUtils.
     */
    public long getStartMillis() {
        return CalendarUtils.getTimeMillis(String.valueOf(getDate()), getStartTime());
    }

    public long getEndMillis() {
        return CalendarUtils.getTimeMillis(String.valueOf(getDate()), getEndTime());
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Attachment> getAttachments() {
        return this.attachments;
    }

    public long getSyncId() {
        return syncId;
    }

    public boolean hasSyncId() {
        return syncId != -1;
    }

    /**
     * Whether the two lessons of the same shown day share some time (start and end as HHMM).
     */
    public boolean overlaps(SchoolEntry other) {
        // Slots that only touch do not overlap: 800-845 and 845-930 fail the test 845 < 845.
        return other.getTrueDate() == getTrueDate()
                && other.getStartTime() < getEndTime()
                && getStartTime() < other.getEndTime();
    }

    /**
     * Uses the date rather than the true date that overlaps uses, and requires equal start and end
     * times.
     */
    public boolean isSameSlot(SchoolEntry other) {
        return other.getDate() == getDate()
                && other.getStartTime() == getStartTime()
                && other.getEndTime() == getEndTime();
    }

    @Override
    public boolean equals(Object otherObject) {
        // Ignores ids, dates, times and room. Teacher names compare with null equal to null.
        // Change types match when both are null or empty, or when both are exactly equal. An
        // argument that is not a SchoolEntry goes to GridPosition's start and end comparison.
        return (otherObject instanceof SchoolEntry)
                ? getGroupId() == ((SchoolEntry) otherObject).getGroupId()
                        && getTeacherId() == ((SchoolEntry) otherObject).getTeacherId()
                        && (getTeacherName() == null
                                ? ((SchoolEntry) otherObject).getTeacherName() == null
                                : getTeacherName().equals(((SchoolEntry) otherObject).getTeacherName()))
                        && ((!hasChangeType() && !((SchoolEntry) otherObject).hasChangeType())
                                || (hasChangeType()
                                        && ((SchoolEntry) otherObject).hasChangeType()
                                        && getChangeType().equals(((SchoolEntry) otherObject).getChangeType())))
                : super.equals(otherObject);
    }

    public long getTeacherId() {
        return teacherId;
    }

    /**
     * Null or whitespace-only text counts as blank.
     */
    private boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
