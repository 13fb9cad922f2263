package de.brimetia.network.list;

/**
 * Start and end of a lesson period as times of day (hours * 100 + minutes).
 */
public class LessonPeriodItem {

    private int startTime;
    private int endTime;

    public LessonPeriodItem(int start, int end) {
        this.startTime = start;
        this.endTime = end;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
