/*
 * Holds a named category with an integer value and a store id; Mark reads the value when it
 * computes weighted points for Course averages.
 */
package de.brimetia.network.model;

public class Category {
    private long id;
    private String name;
    private int value;

    /**
     * Both short constructors set the id to -1, and no setter changes the id afterwards.
     */
    public Category() {
        this.id = -1;
        this.name = null;
        this.value = 0;
    }

    public Category(String name, int value) {
        this.id = -1;
        this.name = name;
        this.value = value;
    }

    public Category(long id, String name, int value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * May return null when no name was set.
     */
    @Override
    public String toString() {
        return getName();
    }
}
