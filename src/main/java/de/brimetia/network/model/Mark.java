/*
 * Holds one mark with its weight, date and category; the category's value times the weight gives
 * the points that Course adds up into averages.
 */
package de.brimetia.network.model;

public class Mark {
    private long id;
    private long date;
    private long subjectId;

    private int weight;
    private String title;

    private Category category;
    private Course course;

    public Mark(
            long id,
            String title,
            long date,
            int weight,
            long subjectId,
            Course course,
            Category category) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.weight = weight;
        this.subjectId = subjectId;
        this.course = course;
        this.category = category;
    }

    /**
     * Sets subject id to -1 and course to null.
     */
    public Mark(long id, String title, long date, int weight, Category category) {
        this(id, title, date, weight, -1, null, category);
    }

    /**
     * Builds an unsaved mark whose weight already includes the course weight: weight 2 with course
     * weight 3 stores 6. The category gets id -1, no name and the given value; id, subject id,
     * course and title stay unset.
     */
    public Mark(long date, int weight, int categoryValue, int courseWeight) {
        this(-1, null, date, courseWeight * weight, new Category(-1, null, categoryValue));
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getDate() {
        return date;
    }

    public int getWeight() {
        return weight;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public int getWeightedValue() {
        return getCategoryValue() * getWeight();
    }

    /**
     * Needs a non-null category.
     */
    public int getCategoryValue() {
        return category.getValue();
    }

    public Course getCourse() {
        return course;
    }

    public Category getCategory() {
        return category;
    }

    public String getCategoryName() {
        return category.getName();
    }
}
