/*
 * Holds a change note for a start time, with a change type, a subject name and an optional room.
 */
package de.brimetia.network.model;

public class Note {
    private long startTime;

    private String changeType;
    private String subjectName;
    private String room;

    public Note(long startTime, String changeType, String subjectName, String room) {
        this.startTime = startTime;
        this.changeType = changeType;
        this.subjectName = subjectName;
        this.room = room;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getSubjectName() {
        return subjectName;
    }

    /**
     * False for a null or empty room; a room of only spaces counts as present.
     */
    public boolean hasRoom() {
        return room != null && room.length() > 0;
    }

    public String getRoom() {
        return room;
    }
}
