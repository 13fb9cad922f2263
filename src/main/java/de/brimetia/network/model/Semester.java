/*
 * Holds a named semester with start and end dates and an int type; an end date of -1 means it has
 * no end, which SemesterData treats as the current semester.
 */
package de.brimetia.network.model;

public class Semester {
    private long id;

    private String name;

    private long startDate;
    private long endDate;

    private int type;

    public Semester(long id, String name, long startDate, long endDate, int type) {
        this.id = id;

        this.name = name;

        this.startDate = startDate;
        this.endDate = endDate;

        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isOpenEnded() {
        return this.endDate == -1;
    }

    /**
     * Returns the name, possibly null.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
