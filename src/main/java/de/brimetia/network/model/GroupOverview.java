/*
 * Extends a group with its courses and computes a group-wide average and a flat mark index over
 * them. The marks of all courses are numbered in course order, skipping courses without marks, and
 * getMark maps a flat index back to a course and a position. The average weights each course's
 * points and mark weights by the course weight and gives -2321 when the total weight is zero.
 */
package de.brimetia.network.model;

import android.content.Context;

import de.brimetia.network.provider.SchoolDatabase;

import java.util.List;

public class GroupOverview extends Group {
    private List<Course> courses;

    public GroupOverview(Group group, List<Course> courses) {
        super(group);

        this.courses = courses;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public String getAverageText(Context context) {
        int roundedAverage = getRoundedAverage();
        String averageText = (roundedAverage == -2321) ? "" : null;

        if (roundedAverage != -2321) {
            SchoolDatabase database = new SchoolDatabase(context);

            database.openReadable(false);
            averageText = database.getGradeValueTitle(roundedAverage);
            database.close();
        }

        return averageText;
    }

    /**
     * Returns {course index, mark index}. Example: with courses of 0, 2 and 1 marks and markIndex
     * 2, the start skips course 0 to reach {1,0}, step one moves to {1,1}, and step two finds
     * course 1 used up and moves to {2,0}. Callers must keep markIndex below getMarkCount, as
     * getMark does.
     */
    public int[] getCourseIndices(int markIndex) {
        int i = 0;
        int[] current = new int[] {0, 0};
        // a course without marks holds no mark index
        while (current[0] < courses.size() && courses.get(current[0]).getMarks().isEmpty()) current[0]++;

        for (; i < markIndex; i++) {
            if (courses.get(current[0]).getMarks().size() > current[1] + 1) {
                current[1] = current[1] + 1;
            } else {
                do {
                    current[0] = current[0] + 1;
                } while (current[0] < courses.size() && courses.get(current[0]).getMarks().isEmpty());
                current[1] = 0;
            }
        }

        return current;
    }

    public int getMarkCount() {
        int totalMarks = 0;

        for (Course course : courses) {
            totalMarks += course.getMarkCount();
        }

        return totalMarks;
    }

    public Mark getMark(int index) {
        Mark selected = null;

        if (index >= 0 && index < getMarkCount()) {
            int[] selection = getCourseIndices(index);
            int courseSelection = selection[0], markSelection = selection[1];
            selected = courses.get(courseSelection).getMarks().get(markSelection);
        }

        return selected;
    }

    /**
     * Example: course A (weight 2, 14 points over mark weight 4) and course B (weight 1, 6 points
     * over mark weight 3) give 34 over 11, about 3.09, which rounds to 3.
     */
    public double getAverage() {
        double totalPoints = 0, totalWeight = 0;

        for (Course course : courses) {
            totalPoints += course.getTotalPoints() * course.getWeight();
            totalWeight += course.getTotalWeight() * course.getWeight();
        }

        return totalWeight > 0 ? totalPoints / totalWeight : -2321;
    }

    public int getRoundedAverage() {
        return (int) Math.round(getAverage());
    }
}
