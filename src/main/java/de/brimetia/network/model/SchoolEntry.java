package de.brimetia.network.model;

import de.brimetia.network.util.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

public class SchoolEntry extends GridPosition {
    public static SchoolEntry create(long id, String subject, long date) {
        return new SchoolEntry(
                id, -1, -1, -1, date, date, -1, subject, null, null, -1, null, null, null, null);
    }

    private Group group;

    private long timestamp;

    private String note;

    private long date;
    private long trueDate;
    private long id;
    private long syncId;

    private String roomName;
    private String teacherName;
    private String altRoomName;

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
            long timestamp,
            String altRoomName,
            String roomName,
            String teacherName,
            String note) {
        super(startTime, endTime);

        this.id = id;
        this.syncId = syncId;
        this.date = date;
        this.trueDate = trueDate;
        this.group =
                new Group(groupId, groupName, groupShortName, groupColor);
        this.timestamp = timestamp;

        this.roomName = roomName;
        this.altRoomName = altRoomName;

        this.teacherName = teacherName;
        this.note = note;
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

    public boolean hasSubjectInfo() {
        return !isBlank(getSubjectLongName()) || !isBlank(getSubject());
    }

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
        return !isBlank(getRoomName()) || !isBlank(getAltRoomName());
    }

    public boolean hasRoom() {
        return !isBlank(getRoomName());
    }

    public String getDisplayRoom() {
        return hasRoom() ? getRoomName() : getAltRoomName();
    }

    public String getAltRoomName() {
        return altRoomName;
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

    public boolean hasNote() {
        return note != null && note.length() > 0;
    }

    public String getNote() {
        return note;
    }

    public boolean isCancelled() {
        return note != null && note.equalsIgnoreCase("cancelled");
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
                + getColumn()
                + ", EndTime: "
                + getRow()
                + ", Subject: "
                + getSubject()
                + " }";
    }

    @Override
    public String toString() {
        return getSubjectText(true);
    }

    public long getStartMillis() {
        return CalendarUtils.getTimeMillis(String.valueOf(getDate()), getColumn());
    }

    public long getEndMillis() {
        return CalendarUtils.getTimeMillis(String.valueOf(getDate()), getRow());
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
        return other.getTrueDate() == getTrueDate()
                && other.getColumn() < getRow()
                && getColumn() < other.getRow();
    }

    public boolean isSameSlot(SchoolEntry other) {
        return other.getDate() == getDate()
                && other.getColumn() == getColumn()
                && other.getRow() == getRow();
    }

    @Override
    public boolean equals(Object otherObject) {
        return (otherObject instanceof SchoolEntry)
                ? getGroupId() == ((SchoolEntry) otherObject).getGroupId()
                        && getTimestamp() == ((SchoolEntry) otherObject).getTimestamp()
                        && (getTeacherName() == null
                                ? ((SchoolEntry) otherObject).getTeacherName() == null
                                : getTeacherName().equals(((SchoolEntry) otherObject).getTeacherName()))
                        && ((!hasNote() && !((SchoolEntry) otherObject).hasNote())
                                || (hasNote()
                                        && ((SchoolEntry) otherObject).hasNote()
                                        && getNote().equals(((SchoolEntry) otherObject).getNote())))
                : super.equals(otherObject);
    }

    public long getTimestamp() {
        return timestamp;
    }

    private boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
