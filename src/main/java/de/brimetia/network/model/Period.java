package de.brimetia.network.model;

public class Period {
    private long start;
    private long end;

    private int index;

    private boolean flagged = false;

    private long duration;

    public Period(long start, long end, boolean flagged, int index, long duration) {
        this.start = start;
        this.end = end;
        this.flagged = flagged;
        this.index = index;
        this.duration = duration;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getIndex() {
        return index;
    }

    public long getDuration() {
        return duration;
    }
}
