/*
 * Merges homework and lessons into one list sorted by date, so callers can ask which kind comes
 * first and what the earliest date is.
 */
package de.brimetia.network.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntryList {
    private List<ScheduleEntry> entries;

    /**
     * Copies into a new list, so the sort in the constructor does not reorder the caller's list.
     */
    public static EntryList fromHomework(List<Homework> homework) {
        List<ScheduleEntry> list = new ArrayList<>();
        list.addAll(homework);

        return new EntryList(list);
    }

    public static EntryList fromLessons(List<Lesson> lessons) {
        List<ScheduleEntry> list = new ArrayList<>();
        list.addAll(lessons);

        return new EntryList(list);
    }

    public EntryList(List<ScheduleEntry> entries) {
        this.entries = entries;

        // Sorts the given list in place. Dates are compared in whole seconds (the difference
        // divided by 1000, truncated), so entries less than a second apart compare equal and keep
        // their input order, because Collections.sort is stable.
        Collections.sort(this.entries, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDate((ScheduleEntry) o1, (ScheduleEntry) o2);
            }

            public int compareByDate(ScheduleEntry left, ScheduleEntry right) {
                return (int) ((left.getDate() - right.getDate()) / 1000l);
            }
        });
    }

    public boolean startsWithHomework() {
        return entries.size() > 0 && entries.get(0) instanceof Homework;
    }

    public List<ScheduleEntry> getEntries() {
        return entries;
    }

    public ScheduleEntry getEntry(int position) {
        return entries.get(position);
    }

    /**
     * Returns -1 when the list is empty.
     */
    public long getFirstDate() {
        return entries.size() > 0 ? entries.get(0).getDate() : -1;
    }
}
