/*
 * Groups school entries under one date, or under no date when the date is -1. Adding checks each
 * entry's date against the day's date, so a dated day accepts only entries of that date and an
 * undated day accepts any. The lesson list is stored as passed in, not copied. Lookups go by
 * position or by entry id.
 */
package de.brimetia.network.model;

import java.util.ArrayList;
import java.util.List;

public class Day {
    private List<SchoolEntry> lessons;

    private final long date;

    private Day(long date, List<SchoolEntry> lessons) {
        this.lessons = lessons;
        this.date = date;
    }

    public static Day of(long date, List<SchoolEntry> lessons) {
        return new Day(date, lessons);
    }

    public static Day ofLessons(List<SchoolEntry> lessons) {
        return new Day(-1, lessons);
    }

    /**
     * Uses a fresh ArrayList so entries can be added.
     */
    public static Day empty() {
        return new Day(-1, new ArrayList<>());
    }

    public void addAllFrom(Day otherDay) {
        addLessons(otherDay.getLessons());
    }

    public void addLessons(List<SchoolEntry> lessons) {
        for (SchoolEntry lesson : lessons) {
            addLesson(lesson);
        }
    }

    /**
     * Throws IllegalArgumentException when the day has a date and the entry's date differs from
     * it.
     */
    public void addLesson(SchoolEntry lesson) {
        if (date != -1 && date != lesson.getDate()) {
            throw new IllegalArgumentException(
                    "Added element date: " + lesson.getDate() + " does not equal DaySubject date: " + date);
        }

        lessons.add(lesson);
    }

    public long getDate() {
        return date;
    }

    /**
     * Takes the end time of the last entry in list order, so it is the latest end only when
     * entries are sorted; returns -1 for a null or empty list.
     */
    public int getLastEndTime() {
        return (lessons == null || lessons.size() <= 0) ? -1 : lessons.get(lessons.size() - 1).getEndTime();
    }

    public List<SchoolEntry> getLessons() {
        return lessons;
    }

    public int size() {
        return lessons.size();
    }

    /**
     * Returns null for positions at or past the end; a negative position is passed on to List.get.
     */
    public SchoolEntry getLesson(int position) {
        return position < lessons.size() ? lessons.get(position) : null;
    }

    /**
     * Returns the index of the first entry with this id, or -1 when there is none or the list is
     * null.
     */
    public int indexOfId(final long id) {
        for (int i = 0; lessons != null && i < lessons.size(); i++) {
            if (lessons.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    public SchoolEntry findById(long id) {
        SchoolEntry foundEntry = null;

        for (int i = 0; i < lessons.size() && foundEntry == null; i++) {
            SchoolEntry entry = lessons.get(i);

            if (entry.getId() == id) {
                foundEntry = entry;
            }
        }

        return foundEntry;
    }
}
