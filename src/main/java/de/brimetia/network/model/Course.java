/*
 * Holds a course's marks with a course weight and derives a weighted average from them. Total
 * points add up each mark's category value times its weight, and total weight adds up the mark
 * weights. The average divides one by the other and gives -2321 when there is no weight.
 * getAverageText turns the rounded average into a title by querying SchoolDatabase.
 */
package de.brimetia.network.model;

import android.content.Context;

import de.brimetia.network.provider.SchoolDatabase;

import java.util.List;

public class Course {
    private long id;
    private String name;
    private int weight;
    private List<Mark> marks;

    /**
     * Leaves marks null, but the count, total and average methods iterate marks, so call them only
     * on courses built with a list.
     */
    public Course(long id, String name, int weight) {
        this.id = id;
        this.name = name;
        this.weight = weight;
        this.marks = null;
    }

    public Course(long id, String name, int weight, List<Mark> marks) {
        this.id = id;
        this.name = name;
        this.weight = weight;
        this.marks = marks;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public List<Mark> getMarks() {
        return marks;
    }

    public int getMarkCount() {
        return marks.size();
    }

    public double getTotalPoints() {
        double totalPoints = 0;

        for (Mark m : marks) {
            totalPoints += m.getWeightedValue();
        }

        return totalPoints;
    }

    public double getTotalWeight() {
        double totalWeight = 0;

        for (Mark m : marks) {
            totalWeight += m.getWeight();
        }

        return totalWeight;
    }

    /**
     * Example: marks (value 2, weight 1) and (value 4, weight 3) give 14 points over weight 4, an
     * average of 3.5, which rounds to 4. Math.round leaves -2321 unchanged.
     */
    public int getRoundedAverage() {
        return (int) Math.round(computeAverage());
    }

    private double computeAverage() {
        double totalWeight = getTotalWeight();
        return totalWeight > 0 ? getTotalPoints() / totalWeight : -2321;
    }

    /**
     * Returns an empty string when there is no weight; otherwise it opens the database for the
     * lookup and closes it again before returning.
     */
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

}
