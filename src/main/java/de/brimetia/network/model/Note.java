package de.brimetia.network.model;

public class Note {
    private long id;

    private String name;
    private String shortName;
    private String text;

    public Note(long id, String name, String shortName, String text) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean hasText() {
        return text != null && text.length() > 0;
    }

    public String getText() {
        return text;
    }
}
