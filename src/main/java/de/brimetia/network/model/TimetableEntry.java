/*
 * Holds a timetable entry with id, date, start and end times, room, class name, and subject and
 * teacher as NamedItem values. describe prints only id, date and times, while toString also
 * appends the describe text of each NamedItem.
 */
package de.brimetia.network.model;

public class TimetableEntry {
    private long id;

    private long date;

    private int startTime;
    private int endTime;

    private String room;
    private String className;

    private NamedItem teacher;
    private NamedItem subject;

    /**
     * No argument is checked; subject and teacher may be null here, but toString needs both.
     */
    public TimetableEntry(
            long id,
            long date,
            int startTime,
            int endTime,
            NamedItem subject,
            NamedItem teacher,
            String room,
            String className) {
        this.id = id;
        this.className = className;
        this.subject = subject;
        this.room = room;
        this.teacher = teacher;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() {
        return this.id;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public int getEndTime() {
        return this.endTime;
    }

    public String getRoom() {
        return this.room;
    }

    public NamedItem getSubject() {
        return this.subject;
    }

    public long getDate() {
        return this.date;
    }

    public String getClassName() {
        return this.className;
    }

    public NamedItem getTeacher() {
        return this.teacher;
    }

    /**
     * Leaves out subject, teacher, room and class name.
     */
    public String describe() {
        return "{ Id: "
                + this.id
                + ", Date: "
                + this.date
                + ", StartTime: "
                + this.startTime
                + ", EndTime: "
                + this.endTime
                + " }";
    }

    /**
     * Calls describe on subject and teacher, so both must be non-null; NamedItem.describe prints
     * the id, short name and long name.
     */
    @Override
    public String toString() {
        return "{ Id: "
                + this.id
                + ", Date: "
                + this.date
                + ", StartTime: "
                + this.startTime
                + ", EndTime: "
                + this.endTime
                + ", SubjectItem: "
                + this.subject.describe()
                + ", TeacherItem: "
                + this.teacher.describe()
                + " }";
    }
}
