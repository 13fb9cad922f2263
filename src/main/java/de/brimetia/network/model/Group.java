/*
 * Holds a subject group's id, names, color and hidden and selected flags. A color comes either as
 * an int or as a decimal string, and a string that fails to parse gives a fixed default color. The
 * copy constructor turns null into an unsaved default group. toString prefers the short name.
 */
package de.brimetia.network.model;

import android.graphics.Color;

public class Group {
    private long id;

    private String name;
    private String shortName;

    private boolean hidden;
    // chosen in the subject picker (SubjectNameAdapter)
    private boolean selected;

    private int color;

    /**
     * With null, builds id -1, no names, the default color and not hidden; otherwise copies id,
     * names, color and hidden. The selected flag is never copied and starts false.
     */
    public Group(Group group) {
        if (group == null) {
            this.id = -1;

            this.name = null;
            this.shortName = null;

            this.color = Color.parseColor("#009688");

            this.hidden = false;
        } else {
            this.id = group.getId();

            this.name = group.getName();
            this.shortName = group.getShortName();

            this.color = group.getColor();
            this.hidden = group.isHidden();
        }
    }

    public Group(long id, String name, String shortName, String color) {
        this(id, name, shortName, color, false);
    }

    /**
     * Passes -1 as a temporary color, then parses the string as a decimal int; any exception,
     * including one for a null or '#'-prefixed string, leaves the fallback color.
     */
    public Group(long id, String name, String shortName, String color, boolean hidden) {
        this(id, name, shortName, -1, hidden);

        try {
            this.color = Integer.parseInt(color);
        } catch (Exception e) {
            this.color = Color.parseColor("#009688");
        }
    }

    public Group(long id, String name, String shortName, int color, boolean hidden) {
        this.id = id;

        this.name = name;
        this.shortName = shortName;

        this.color = color;

        this.hidden = hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public int getColor() {
        return color;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Short name when it is non-empty, else the full name, which may be null.
     */
    @Override
    public String toString() {
        return (shortName != null && shortName.length() > 0) ? shortName : name;
    }
}
