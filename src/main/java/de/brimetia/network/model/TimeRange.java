/*
 * Holds a start and end value as a pair of longs, with no check on their order.
 */
package de.brimetia.network.model;

public class TimeRange {
    private long end;
    private long start;

    public TimeRange(long start, long end) {
        this.end = end;
        this.start = start;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
