/*
 * Holds a scheduled time with its id, an int type, the linked item's id and an alerted flag.
 */
package de.brimetia.network.model;

public class Period {
    private long id;
    private long time;

    private int type;

    /**
     * The only constructor overwrites this initial false.
     */
    private boolean alerted = false;

    private long itemId;

    public Period(long id, long time, boolean alerted, int type, long itemId) {
        this.id = id;
        this.time = time;
        this.alerted = alerted;
        this.type = type;
        this.itemId = itemId;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public long getItemId() {
        return itemId;
    }
}
