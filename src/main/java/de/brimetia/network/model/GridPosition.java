/*
 * Holds a pair of start and end times; two positions are equal when both times match.
 */
package de.brimetia.network.model;

public class GridPosition {
    private int endTime;
    private int startTime;

    public GridPosition(int startTime, int endTime) {
        this.endTime = endTime;
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * An argument that is not a GridPosition falls back to Object identity, so it never compares
     * equal.
     */
    @Override
    public boolean equals(Object otherObject) {
        return (otherObject instanceof GridPosition)
                ? ((GridPosition) otherObject).getStartTime() == getStartTime()
                        && ((GridPosition) otherObject).getEndTime() == getEndTime()
                : super.equals(otherObject);
    }
}
