/*
 * Bundles a semester with its group overviews, homework and lessons; the lists start empty, and
 * the setters replace them with the lists passed in.
 */
package de.brimetia.network.model;

import java.util.ArrayList;
import java.util.List;

public class SemesterData {
    private Semester semester;

    private List<GroupOverview> overviews;

    private List<Homework> homework;
    private List<Lesson> lessons;

    /**
     * The semester may be null, and isCurrent then returns false.
     */
    public SemesterData(Semester semester) {
        this.semester = semester;

        this.overviews = new ArrayList<>();
        this.homework = new ArrayList<>();
        this.lessons = new ArrayList<>();
    }

    public Semester getSemester() {
        return semester;
    }

    /**
     * True only for a non-null semester whose end date is -1.
     */
    public boolean isCurrent() {
        return getSemester() != null && getSemester().isOpenEnded();
    }

    public void setOverviews(List<GroupOverview> overviews) {
        this.overviews = overviews;
    }

    public List<GroupOverview> getOverviews() {
        return overviews;
    }

    public void setHomework(List<Homework> homework) {
        this.homework = homework;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }
}
