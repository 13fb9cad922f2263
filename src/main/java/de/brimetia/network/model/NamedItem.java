/*
 * Pairs an id with a short and a long name; toString shows the short name, and describe prints all
 * three fields for TimetableEntry's text.
 */
package de.brimetia.network.model;

public class NamedItem {
    private String shortName;
    private String longName;
    private long id;

    public NamedItem(long id, String shortName, String longName) {
        this.shortName = shortName;
        this.longName = longName;
        this.id = id;
    }

    /**
     * Builds an item with only a short name, id -1 and a null long name.
     */
    public NamedItem(String shortName) {
        this.shortName = shortName;
        this.longName = null;
        this.id = -1;
    }

    public long getId() {
        return id;
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public String describe() {
        return "{ Id: " + id + ", ShortName: " + shortName + ", LongName: " + longName + "}";
    }

    @Override
    public String toString() {
        return getShortName();
    }
}
