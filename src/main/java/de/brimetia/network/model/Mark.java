package de.brimetia.network.model;

public class Mark {
    private long id;
    private long date;
    private long timestamp;

    private int value;
    private String title;

    private Category category;
    private Course course;

    public Mark(
            long id,
            String title,
            long date,
            int value,
            long timestamp,
            Course course,
            Category category) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.value = value;
        this.timestamp = timestamp;
        this.course = course;
        this.category = category;
    }

    public Mark(long id, String title, long date, int value, Category category) {
        this(id, title, date, value, -1, null, category);
    }

    public Mark(long date, int value, int categoryWeight, int points) {
        this(-1, null, date, points * value, new Category(-1, null, categoryWeight));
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

    public int getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWeightedValue() {
        return getCategoryWeight() * getValue();
    }

    public int getCategoryWeight() {
        return category.getWeight();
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
