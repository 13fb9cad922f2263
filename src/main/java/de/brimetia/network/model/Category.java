package de.brimetia.network.model;

public class Category {
    private long id;
    private String name;
    private int weight;

    public Category() {
        this.id = -1;
        this.name = null;
        this.weight = 0;
    }

    public Category(String name, int weight) {
        this.id = -1;
        this.name = name;
        this.weight = weight;
    }

    public Category(long id, String name, int weight) {
        this.id = id;
        this.name = name;
        this.weight = weight;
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

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return getName();
    }
}
