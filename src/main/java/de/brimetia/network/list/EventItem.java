/*
 * An event entry built on BaseItem that adds a location, an end time and an all-day flag. Id,
 * color and end time set to -1 serve as markers for header and holiday rows.
 */
package de.brimetia.network.list;

public class EventItem extends BaseItem {

    private String location;
    private long endTime;
    private boolean isAllDay;

    public EventItem(long id, String title,
                     int color,
                     String subject,
                     String description,
                     String location,
                     long startTime, long endTime,
                     boolean isAllDay) {
        super(id, title, color,
                description, subject,
                startTime);

        this.location = location;
        this.endTime = endTime;
        this.isAllDay = isAllDay;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public boolean isHeader() {
        // Every header also passes isHoliday, so isHeader has to be checked first to tell the two
        // apart.
        return (getId() == -1) && (getColor() == -1) && (endTime == -1);
    }

    public boolean isHoliday() {
        return (getId() == -1) && (getColor() == -1);
    }

    public boolean hasLocation() {
        // False for both null and an empty location.
        return (location != null) && (location.length() > 0);
    }

    public String getLocation() {
        return location;
    }

    public String getLocationNonNull() {
        // Gives callers a string they can display without a null check.
        return (location == null) ? "" : location;
    }

    public long getEndTime() {
        return endTime;
    }
}
