/*
 * One subject entry of a period, with its ids, name, color, teacher, room and change type. The has
 * and is helpers test for blank fields, any change, or cancellation. equals compares by content,
 * so the same lesson in different periods counts as equal.
 */
package de.brimetia.network.list;

public class SubjectItem {

    private long subjectPeriodId;
    private long subjectNameId;

    private String subject;
    private int subjectColor;

    private String teacher;
    private String room;

    private String changeType;

    public SubjectItem(long subjectPeriodId,
                       long subjectNameId,
                       String subject,
                       String subjectColor,
                       String teacher,
                       String room,
                       String changeType) {
        this.subjectPeriodId = subjectPeriodId;
        this.subjectNameId = subjectNameId;

        this.subject = subject;
        // The color must be a decimal integer string. For example, "16711680" parses, while null,
        // "" or "red" fall back to 0.
        try {
            this.subjectColor = Integer.parseInt(subjectColor);
        } catch (NumberFormatException ex) {
            this.subjectColor = 0;
        }
        this.teacher = teacher;
        this.room = room;

        this.changeType = changeType;
    }

    public long getSubjectPeriodId() {
        return this.subjectPeriodId;
    }

    public long getSubjectNameId() {
        return this.subjectNameId;
    }

    public boolean hasSubject() {
        return !isEmpty(getSubject());
    }

    public String getSubject() {
        return this.subject;
    }

    public int getSubjectColor() {
        return this.subjectColor;
    }

    public boolean hasTeacher() {
        return !isEmpty(getTeacher());
    }

    public String getTeacher() {
        return this.teacher;
    }

    public boolean hasRoom() {
        return !isEmpty(getRoom());
    }

    public String getRoom() {
        return this.room;
    }

    public boolean isChanged() {
        // Any non-empty change type counts as a change, even whitespace only; hasTeacher and
        // hasRoom, by contrast, trim before testing.
        return (changeType != null) && (changeType.length() > 0);
    }

    public String getChangeType() {
        return this.changeType;
    }


    public boolean isDropped() {
        // Case-insensitive, so "Cancelled" and "CANCELLED" also mark the entry as dropped.
        return (changeType != null) && (changeType.equalsIgnoreCase("cancelled"));
    }

    private boolean isEmpty(String string) {
        // Whitespace-only text counts as empty.
        return (string == null) || (string.trim().length() == 0);
    }

    @Override
    public String toString() {
        return getSubject();
    }


    @Override
    public boolean equals(Object obj) {
        // The comparison uses the name id, the teacher (two blank teachers match), the room
        // (exact, so null and "" differ) and the change type, which counts only when both entries
        // are changed. The period id, subject text and color are ignored.
        if (obj instanceof SubjectItem) {
            SubjectItem item = (SubjectItem) obj;
            return
                    (getSubjectNameId() == item.getSubjectNameId()) &&
                    (hasTeacher() == item.hasTeacher()) &&
                            (!hasTeacher() || getTeacher().equals(item.getTeacher())) &&
                            (getRoom() == null ? item.getRoom() == null : getRoom().equals(item.getRoom())) &&
                            (
                                    // (one is not changed AND the other one is not changed) -> true
                                    (!this.isChanged() && !item.isChanged()) ||
                                            // OR (one is changed AND the other one is changed) AND
                                            (
                                                    (this.isChanged() && item.isChanged()) &&
                                                            // the change-types of both are equal -> true
                                                            (getChangeType().equals(item.getChangeType()))
                                            )
                            );
        }
        // Objects that are not SubjectItem fall back to the Object comparison.
        return super.equals(obj);
    }


}
